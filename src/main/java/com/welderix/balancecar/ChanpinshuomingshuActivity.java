/*
 * Shows the product manual in a web view and picks the page by device language. An English locale
 * gets one page and every other language gets the other. A click on a view that uses this listener
 * closes the screen through AppManager.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welderix.balancecar.manager.AppManager;

import java.util.Locale;

public class ChanpinshuomingshuActivity extends Activity implements OnClickListener {

	private WebView iv_chanpinshuoming;
	private ImageView iv_chanpinshuoming_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chanpinshuoming);
		AppManager.getAppManager().addActivity(this);
		initViews();
		
		
	}

	private void initViews() {
		iv_chanpinshuoming_back = (ImageView) findViewById(R.id.iv_chanpinshuoming_back);
		iv_chanpinshuoming = (WebView) findViewById(R.id.iv_chanpinshuoming);
		
		WebSettings webSettings = iv_chanpinshuoming.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		// Blocks file URLs in this web view.
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		Locale locale = Locale.getDefault();
		// getLanguage gives the bare language code, so en_US and en_GB both get the English page.
		if(locale.getLanguage().equals("en")){
			iv_chanpinshuoming.loadUrl("http://www.vendor.example/m/specification_in.html");
		}else{
			iv_chanpinshuoming.loadUrl("http://www.vendor.example/m/specification.html");
		}
		iv_chanpinshuoming_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// No view id is checked, so any view using this listener closes the screen; initViews
		// attaches it to the back image only.
		AppManager.getAppManager().finishActivity(this);
	}

}
