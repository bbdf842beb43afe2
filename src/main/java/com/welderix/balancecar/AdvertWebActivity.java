/*
 * Shows a fixed web page in a WebView with JavaScript, file access and zoom controls, and handles
 * the back key: it steps back through the page history while there is one, otherwise it opens
 * loginActivity with a slide animation and finishes this screen through AppManager.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welderix.balancecar.manager.AppManager;

public class AdvertWebActivity extends Activity {
	public static final String TAG = "AdvertWebActivity"; 
	private WebView advertweb_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advertweb);
		AppManager.getAppManager().addActivity(this);
		
		advertweb_webview=(WebView) findViewById(R.id.advertweb_webview);
		 WebSettings webSettings = advertweb_webview.getSettings();     
		 webSettings.setJavaScriptEnabled(true);              
		 webSettings.setAllowFileAccess(true);    
		 webSettings.setBuiltInZoomControls(true); 
		 advertweb_webview.loadUrl("http://advert.example/h");
		 advertweb_webview.setWebViewClient(new webViewClient());  
	}
	
	@Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
       // With history, back goes one page back and the key is consumed.
       if ((keyCode == KeyEvent.KEYCODE_BACK) && advertweb_webview.canGoBack()) {
               advertweb_webview.goBack();
               return true;    
        }else if((keyCode == KeyEvent.KEYCODE_BACK) && !advertweb_webview.canGoBack()){
        	startActivity(new Intent().setClass(getApplicationContext(), loginActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			AppManager.getAppManager().finishActivity(this);
        }
       // Other keys and the back-to-login case return false, leaving the event unhandled.
       return false;    
           
    }    
	
    /**
     * Setting any WebViewClient keeps link navigation inside this WebView instead of passing it to
     * another app.
     */
    private class webViewClient extends WebViewClient {      
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {      
           return super.shouldOverrideUrlLoading(view, url);     
        }     
    }     
}
