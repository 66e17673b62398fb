/*
 * Shows download progress for a video whose URL arrives in the "url" extra. A VideoDownRequest is
 * given this activity and started with null params. The progress bar runs from 0 to 100, and
 * pressing back cancels the request before closing.
 */
package com.taobao.hupan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;

import unnamed.RequestParams;
import unnamed.VideoDownRequest;

public class VideoDownActivity extends BaseActivity{

	public ProgressBar mProgress;
	public TextView mPercent;
	public String mVideoUrl;
	public VideoDownRequest mDownJson;

	@Override
	public void onBackPressed() {
		// Cancels the running download so it does not continue after the screen closes.
		if(mDownJson!=null){
			mDownJson.cancel();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_download);
		mProgress = (ProgressBar)findViewById(R.id.video_down_pregress);
		mPercent = (TextView)findViewById(R.id.video_down_percent);
		mProgress.setMax(100);
		
		String url = getIntent().getStringExtra("url");
		// A missing or empty URL closes the screen without starting a download.
		if(!TextUtils.isEmpty(url)){
			mVideoUrl = url;
			mDownJson = new VideoDownRequest(this, this);
			mDownJson.start((RequestParams) null);
		}
		else{
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
