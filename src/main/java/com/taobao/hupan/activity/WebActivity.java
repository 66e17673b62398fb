package com.taobao.hupan.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;

import unnamed.WebClient;
import unnamed.WebCloseListener;

public class WebActivity extends BaseActivity{

	private ImageView backBtn;
	
	private WebView webview;
	
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_web_layout);
		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new WebCloseListener(this));
		
		webview = (WebView) findViewById(R.id.my_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		url = getIntent().getStringExtra("url");
		if(!url.startsWith("http:") && !url.startsWith("https:")){
			url = "http://" + url;
		}
		webview.loadUrl(url);
		// A WebClient is attached after loadUrl and handles the page's later navigation.
		webview.setWebViewClient(new WebClient(this,null));
	}
	
	
}
