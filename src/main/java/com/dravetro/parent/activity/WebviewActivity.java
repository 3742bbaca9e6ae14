/*
 * Shows a web page in an embedded WebView with JavaScript on, using the "title" and "url" intent
 * extras; the plain WebViewClient keeps followed links inside this view instead of handing them to
 * a browser.
 */
package com.dravetro.parent.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;

/**
 * 网页界面：额外参数title为标题，url为要打开的地址
 */
public class WebviewActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initTitle(getIntent().getStringExtra("title"));
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面内打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
