/*
 * Transcodes a video through the Avprocess singleton while showing progress. The input comes from
 * one of two places: a content Uri in EXTRA_STREAM, resolved to an absolute path with a new ".mp4"
 * output path, or explicit input and output paths plus a crowd type from the extras.
 * TranscodeListener is registered on Avprocess before the extension check and probe. Pressing back
 * calls av_exit and deletes any partial output.
 */
package com.taobao.hupan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;
import com.taobao.video.Avprocess;
import com.taobao.video.Avprocess.IVideoTrancode;

import java.io.File;

import unnamed.DataDirectory;
import unnamed.TranscodeListener;

/**
 * 视频转码
 */
public class VideoEncodeActivity extends BaseActivity{

	public ProgressBar mProgress;
	public TextView mPercent;
	public String mVideoOutputPath;
	private String mVideoinputPath;
	private IVideoTrancode mIVideoTrancode = new TranscodeListener(this);
	/**圈子类型*/
	public int mCrowdType;
	
	@Override
	public void onBackPressed() {
		Avprocess.getInstance(this).av_exit();
		// Removes the partially written output; an absent file is left alone.
		File f = new File(mVideoOutputPath);
		if(f.exists()){
			f.delete();
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_encode);
		mProgress = (ProgressBar)findViewById(R.id.video_down_pregress);
		mPercent = (TextView)findViewById(R.id.video_down_percent);
		
		// A non-null Uri takes the first path, and mCrowdType then stays 0.
		Uri uri = getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
		if (uri != null) {
			mVideoinputPath = Avprocess.getInstance(this).getAbsoluteVidoPath(this, uri);
			// A null path means the format is unsupported; the early return skips the transcoding
			// setup.
			if(mVideoinputPath == null){
				Toast.makeText(this, getString(R.string.video_ext_no_support), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			mVideoOutputPath = DataDirectory.createFilePath(".mp4");
		}
		else{
			mCrowdType = getIntent().getIntExtra("crowd_type", 0);
			mVideoinputPath = getIntent().getStringExtra("video_input_path");
			mVideoOutputPath = getIntent().getStringExtra("video_output_path");
		}
		if(!TextUtils.isEmpty(mVideoinputPath)){
			Avprocess avprocess = Avprocess.getInstance(this);
			// The listener is set before av_checkExtension and av_probe, so their callbacks can
			// reach this activity.
			avprocess.setIVideoTrancode(mIVideoTrancode);
			
			avprocess.av_checkExtension(mVideoinputPath);
			// When the probe returns false, a toast is shown and the activity closes.
			if(!avprocess.av_probe(mVideoOutputPath)){
				Toast.makeText(this, getString(R.string.video_transcode_delay), Toast.LENGTH_SHORT).show();
				finish();
			}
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
