/*
 * Shows the page given in the "url" extra in a full-screen WebView with the action bar hidden. The
 * screen is locked to landscape unless the "flag" extra is false.
 */
package com.talbemex.scanpdf2mail;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpVideoContainer extends AppCompatActivity {

	private WebView webView;
	private boolean flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		//URL for demo videos
		String paramUrl=getIntent().getExtras().get("url").toString();
		// When the flag is absent it defaults to true, which means landscape.
		flag=getIntent().getExtras().getBoolean("flag", true);
		if(flag)
			//Lock the landscape mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	
		// Hide the action bar
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().hide();
		//setting the webview layout
		setContentView(R.layout.activity_dash_board);
		webView=(WebView)findViewById(R.id.webViewURL);
		// Scale 1 together with overview mode and a wide viewport makes the whole page fit the
		// screen width.
		webView.setInitialScale(1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.setWebChromeClient(new WebChromeClient() 
		{
			
		});
		// A plain WebViewClient keeps link navigation inside this WebView instead of opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getTouchables();
		//loads the provided URL
		webView.loadUrl(paramUrl);
	}

	@Override
	public void onBackPressed()
	{
		finish();
		// Loading a blank page stops any media still playing before the activity closes.
		webView.loadUrl("about:blank");
		super.onBackPressed();
		
	}
	
	
}
