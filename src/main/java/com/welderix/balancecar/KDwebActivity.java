/*
 * Shows the vendor website full screen in a WebView with JavaScript, file access and zoom enabled.
 * The back key walks back through page history and, once none is left, finishes the activity
 * through AppManager.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welderix.balancecar.manager.AppManager;

public class KDwebActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kdweb);
		AppManager.getAppManager().addActivity(this);

		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		webView.loadUrl("http://www.vendor.example/");
		// Having a WebViewClient whose override defers to the default keeps followed links loading
		// inside this WebView.
		webView.setWebViewClient(new webViewClient());
	}

	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity(this);
		}
		// Back is not reported as consumed after finishing, and every other key is passed on as
		// well.
		return false;
	}
}
