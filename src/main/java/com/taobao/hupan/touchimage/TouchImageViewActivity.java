/*
 * Shows one zoomable image from the "url" extra: http URLs load a sized variant built by
 * TopicUtils with the original URL in a list, other values load as given. A single tap closes the
 * activity. A long press opens a save dialog whose listeners receive this activity and the touched
 * view.
 */
package com.taobao.hupan.touchimage;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogCancelListener;
import unnamed.OnImageTouchListener;
import unnamed.SaveDialogCancelListener;
import unnamed.SaveImageClickListener;
import unnamed.TopicUtils;

/**
 * 用于可以缩放的图片浏览显示
 */
public class TouchImageViewActivity extends BaseActivity implements OnImageTouchListener
{
	private TouchImageView mImageView;
	private ProgressBar progressBar;
	/**
	 * Public so the dialog listeners can reach them; the bitmap, when set, is recycled in
	 * onDestroy.
	 */
	public Bitmap bitmap;
	public Context mContext;
	private String mImageUrl;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_fragment); 
        mContext = TouchImageViewActivity.this;

		mImageView = (TouchImageView) findViewById(R.id.image_detail_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mImageUrl = getIntent().getStringExtra("url");
		try {
			// Any exception here, including one from a missing "url" extra, is caught and ignored;
			// the touch listener is still attached afterwards.
			if (mImageUrl.startsWith("http")) {
				String mImageBigUrl = TopicUtils.toSizedImageUrl(mImageUrl, true);
				List<String> mImageUrls = new ArrayList<String>();
				mImageUrls.add(mImageUrl);
				mImageView.loadImageWithUrls(mImageBigUrl, mImageUrls, null, null);
			} else {
				mImageView.loadImageWithUrls(mImageUrl, null, null, null);
			}
		} catch (Exception e) {
		}
		mImageView.setOnImageTouchListener(this);
	}
	
	@Override
	protected void onStop() {
	    // Hides the progress bar whenever the activity stops.
	    progressBar.setVisibility(View.INVISIBLE);
		super.onStop();
	}
	
	@Override
    protected void onDestroy() {
        if(null != bitmap) {
            bitmap.recycle(); //回收保存的图片
        }
        super.onDestroy();
    }

	@Override
	public void onLongTouch(TouchImageView view) {
		// The dialog uses mContext, which is this activity, and cancel, OK and Cancel each go to a
		// separate listener.
		new AlertDialog.Builder(mContext)
        .setTitle(getString(R.string.image_save_title))
        .setMessage(getString(R.string.image_save_msg))
        .setOnCancelListener(new DialogCancelListener(this))
        .setPositiveButton(R.string.ok_btn, new SaveImageClickListener(this, view))
        .setNegativeButton(R.string.cancel_btn, new SaveDialogCancelListener(this))
        .show();
	}

    @Override
    public void onSingleTouch() {
    	finish();
    }
}
