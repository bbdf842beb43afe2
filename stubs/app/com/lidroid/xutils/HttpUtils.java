// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (not served by any registry): GET requests and file
// downloads over HttpURLConnection on a worker thread, with the callbacks on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing here, whereas xUtils 2's send and download return an HttpHandler through
	 * which the request can be cancelled.
	 */
	public void send(final HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		run(method, url, null, callBack);
	}

	public void download(String url, String target, RequestCallBack<File> callBack) {
		run(HttpMethod.GET, url, new File(target), callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void run(final HttpMethod method, final String url, final File target, final RequestCallBack<T> callBack) {
		new Thread() {
			@Override
			public void run() {
				Object result = null;
				HttpException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					// Only status 200 counts as success in this stub, while xUtils 2 treats any
					// status below 300 as success.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new HttpException(conn.getResponseCode() + " " + conn.getResponseMessage());
					}
					InputStream in = conn.getInputStream();
					OutputStream out = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					in.close();
					out.close();
					result = target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : target;
				} catch (Exception e) {
					error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString());
				}
				final Object res = result;
				final HttpException err = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (err != null) {
							callBack.onFailure(err, err.getMessage());
						} else {
							callBack.onSuccess(new ResponseInfo<T>((T) res));
						}
					}
				});
			}
		}.start();
	}
}
