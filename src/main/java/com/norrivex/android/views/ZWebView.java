/*
 * Shows a web page inside the app in a WebView that is added to the layout from code. A progress
 * dialog covers each page while it loads. The address comes from the "launchURL" extra, or from a
 * string resource when the extra is absent.
 */
package com.norrivex.android.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.norrivex.android.util.ZCustomProgressDailogue;
import com.norrivex.zervanttracker.R;

public class ZWebView extends ZTBaseActivity {
	private ZCustomProgressDailogue cd;
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_backnav);
		
		Bundle bundle = getIntent().getExtras();
		String launchURL = getResources().getString(R.string.web_link);
		if (bundle!=null && bundle.containsKey("launchURL")) {
			launchURL = bundle.getString("launchURL");
		}
		initBackNav(getResources().getString(R.string.app_name));
		RelativeLayout container = (RelativeLayout) findViewById(R.id.web_frame);
		mWebView = new WebView(this);
		
		container.addView(mWebView, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		
		cd = new ZCustomProgressDailogue(this);
		mWebView.setWebViewClient(new ZWebViewClient());
		mWebView.loadUrl("https://"+launchURL);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the WebView destroyed before super runs.
		cd.dismiss();
		mWebView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public class ZWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			cd.show();
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Dismisses only if the dialog is still showing.
			if (cd.isShowing()) {
				cd.dismiss();
			}
			super.onPageFinished(view, url);
		}
	}
}
