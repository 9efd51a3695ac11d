/*
 * Shows one history entry's page by loading the URL from the starting intent's Main.LINK extra
 * into the layout's WebView.
 */
package com.xg.todaysday;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 显示一条历史记录的网页
 */
public class DetailActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(getIntent().getStringExtra(Main.LINK));
	}
}
