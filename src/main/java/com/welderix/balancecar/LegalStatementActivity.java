/*
 * Shows the privacy statement in a WebView, choosing the English page when the default locale's
 * language is "en" and the other page for any other language. Tapping the back icon closes the
 * screen through AppManager.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welderix.balancecar.manager.AppManager;

import java.util.Locale;

/** 法律声明 **/
public class LegalStatementActivity extends Activity implements
		View.OnClickListener {
	private ImageView iv_falvshengming_back;
	private WebView webview_falvshengming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_legalstatement);
		AppManager.getAppManager().addActivity(this);

		// 找到相应的控件
		iv_falvshengming_back = (ImageView) findViewById(R.id.iv_falvshengming_back);
		webview_falvshengming = (WebView) findViewById(R.id.webview_falvshengming);
		// 给控件添加监听事件
		iv_falvshengming_back.setOnClickListener(this);

		// 按系统语言加载对应的隐私协议网页
		WebView protocol = (WebView) findViewById(R.id.webview_falvshengming);
		// protocol refers to the same view as webview_falvshengming, so both names configure one
		// WebView.
		WebSettings settings = protocol.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		Locale l = Locale.getDefault();  
        String language = l.getLanguage();  
        // Only the exact code "en" matches; e.g. "fr" or "zh" loads privacy.html.
        if(language.equals("en")){
        	protocol.loadUrl("http://www.vendor.example/m/privacy_in.html");
        }else{
        	protocol.loadUrl("http://www.vendor.example/m/privacy.html");
        }
	}

	@Override
	public void onClick(View v) {
		// Only the back icon has this listener, so any click here closes the screen.
		AppManager.getAppManager().finishActivity(this);
	}

}
