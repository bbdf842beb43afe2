/*
 * Sends one request datagram per call on a new background thread and waits for a single reply. The
 * host and port come from app resources. The outcome is posted to the main thread, where the first
 * reply line decides between Onsucess and OnFail. No reply at all means TimeOut.
 */
package com.welderix.balancecar.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welderix.balancecar.R;
import com.welderix.balancecar.application.segway_application;

/**
 * 向服务器发送一个UDP请求(KDparams生成), 在子线程中等待应答, 在主线程回调:
 * 应答第一行状态为0时Onsucess, 其他状态OnFail, 超时无应答TimeOut。
 */
public class UdpParamsUtil {
	private static final String TAG = "UdpParamsUtil";
	/**
	 * Applies to the receive only, so each request waits at most 4 seconds and is not retried.
	 */
	private static final int TIMEOUT = 4000;// 毫秒
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface UdpCallback {
		void TimeOut();

		void Onsucess(byte[] result);

		void OnFail(byte[] result);
	}

	public void UdpRequest(final byte[] request, final UdpCallback cb) {
		Context app = segway_application.getInstance();
		final String host = app.getString(R.string.udp_host);
		final int port = app.getResources().getInteger(R.integer.udp_port);
		new Thread() {
			@Override
			public void run() {
				byte[] reply = null;
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.setSoTimeout(TIMEOUT);
					socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), port));
					// 65507 bytes is the largest UDP payload over IPv4, so any reply fits. The
					// copy below trims it to the received length.
					DatagramPacket packet = new DatagramPacket(new byte[65507], 65507);
					socket.receive(packet);
					reply = Arrays.copyOf(packet.getData(), packet.getLength());
				} catch (IOException e) {
					Log.i(TAG, "服务器无应答:" + e);
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
				final byte[] result = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							cb.TimeOut();
						} else if (new String(result, KDparams.UTF8).split("\n", 2)[0].equals("0")) {
							cb.Onsucess(result);
						} else {
							cb.OnFail(result);
						}
					}
				});
			}
		}.start();
	}
}
