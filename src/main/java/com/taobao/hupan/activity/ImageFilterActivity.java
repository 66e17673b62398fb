/*
 * Shows a photo, lets the user apply the numbered effect tiles to it, and passes the result on to
 * ShareActivity. onCreate picks the source (an "image_path" file, a shared ACTION_SEND stream, or
 * a "uri" extra), loads it into mBitmap, and copies it into the mutable mBmpEffect. Tapping a tile
 * moves the single image_frame marker onto that tile and starts an ImageFilterTask with the tile's
 * numeric tag; the original tile rebuilds mBmpEffect from mBitmap instead. OK writes mBmpEffect to
 * mImagePath and forwards that path with the type, crowd and topic extras, while cancel and back
 * both go through a confirmation dialog.
 */
package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.image.ImageUtil;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;

import unnamed.DataDirectory;
import unnamed.FinishOnClickListener;
import unnamed.ImageFilterTask;

public class ImageFilterActivity extends BaseActivity implements OnClickListener {

	private ImageButton mCancelBtn;
	private ImageButton mOkBtn;
	public ImageView photoView;
	public ProgressBar progressBar; 
	/**
	 * Source image as loaded and rotated in onCreate; effects never draw into it, so it is what
	 * the original tile shows again.
	 */
	private Bitmap mBitmap = null;
	
	/**
	 * Working ARGB_8888 copy of mBitmap, rebuilt by resetEffect and written to mImagePath when OK
	 * is tapped.
	 */
	public Bitmap mBmpEffect = null;
	private String mImagePath;
	/**
	 * Passed to ImageUtil when loading; for a path source a value of 0 or less skips rotation.
	 */
	private int mOrientation = 0;
	private int mCrowdType = 0;
	private long mTopicId = 0;
	private int mType = 0;
	
	private RelativeLayout image_original_layout;
	private RelativeLayout image_effect1_layout;
	private RelativeLayout image_effect2_layout;
	private RelativeLayout image_effect3_layout;
	private RelativeLayout image_effect4_layout;
	private RelativeLayout image_effect5_layout;
	private RelativeLayout image_effect6_layout;
	private RelativeLayout image_effect7_layout;
	private RelativeLayout image_effect8_layout;
	private RelativeLayout image_effect9_layout;
	private RelativeLayout image_effect10_layout;
	private RelativeLayout image_effect11_layout;
	private RelativeLayout image_effect12_layout;
	private HorizontalScrollView friendScrollView;
	private Animation animationOut;
	private Animation animationIn;
	/**
	 * Whether the tile strip is shown; flipped by each tap on the photo.
	 */
	private boolean isDisplay = true;
	
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	/**
	 * One marker view that is moved between tile layouts to show the selected tile, so it always
	 * has at most one parent.
	 */
	private ImageView image_frame;

	/**
	 * With no current user this opens StartActivity and finishes; onCreate then returns before any
	 * view is set up.
	 */
	protected boolean checkLogin() {
		if (HupanApplication.getInstance().getCurrentUser() == null) {
			// 判断当前的卧谈登录是否可用
			Intent intent = new Intent(this, StartActivity.class);
			startActivity(intent);
			this.finish();
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back uses the same confirmation as the cancel button instead of closing at once.
		quit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			quit();
			break;
		case R.id.ok_btn:
			Intent intent = new Intent(this, ShareActivity.class);
        	// Overwrites the file at mImagePath with the current effect bitmap, so the shared file
        	// is the edited image; for a path source this replaces the input file itself.
        	ImageUtil.writeBitmap(mImagePath, mBmpEffect);
        	intent.putExtra("image_paths", new String[]{mImagePath});
			intent.putExtra("type", mType);
			intent.putExtra("crowd_type", mCrowdType);
			intent.putExtra("topic_id", mTopicId);
			// Passed through unchanged from the incoming intent, 0 if absent.
			intent.putExtra("offline_id", getIntent().getLongExtra("offline_id", 0));
			
			startActivity(intent);
			finish();
			break;
		case R.id.camera_photo:
			// The strip is set GONE right after its exit animation starts, and made VISIBLE before
			// its entry animation starts.
			if (isDisplay) {
				friendScrollView.startAnimation(animationOut);
				isDisplay = false;
				friendScrollView.setVisibility(View.GONE);
			} else {
				isDisplay = true;
				friendScrollView.setVisibility(View.VISIBLE);
				friendScrollView.startAnimation(animationIn);
			}
			 break;
		case R.id.image_original_layout:
			// Moves the marker here, rebuilds mBmpEffect from mBitmap, and shows the untouched
			// source.
			frameAnimation((ViewGroup)v); 
			resetEffect();
			photoView.setImageBitmap(mBitmap);
			break;
		case R.id.image_effect11_layout:
			// Tile 11 skips resetEffect, so mBmpEffect keeps its previous contents when its task
			// starts; every other tile rebuilds it from mBitmap first.
			dealwithBimap(v,false);
			break;
		case R.id.image_effect1_layout:
		case R.id.image_effect2_layout:
		case R.id.image_effect3_layout:
		case R.id.image_effect4_layout:
		case R.id.image_effect5_layout:
		case R.id.image_effect6_layout:
		case R.id.image_effect7_layout:
		case R.id.image_effect8_layout:
		case R.id.image_effect9_layout:
		case R.id.image_effect10_layout:
		case R.id.image_effect12_layout:
			dealwithBimap(v,true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any running task is cancelled and dropped first, so only the last tapped tile has a live
	 * task. The tile's tag must be a numeric String or the cast and parse throw. mBitmap is shown
	 * right away while the new task runs.
	 */
	private void dealwithBimap(View v,boolean flag){
		frameAnimation((ViewGroup)v); 
		if(flag){
			resetEffect();
		}
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new ImageFilterTask(this, mHandler);
		mTask.execute(Integer.valueOf((String) v.getTag()));
		photoView.setImageBitmap(mBitmap);
	}
	/**
	 * Tag number of the tile holding image_frame; 0 at start, which the switch below maps to the
	 * original tile.
	 */
	private int  checkedNum;
	/**
	 * Takes the marker off the tile numbered checkedNum, adds it to v, and records v's tag. The
	 * removal comes first because Android rejects adding a view that still has a parent. Moving
	 * from tile 3 to tile 7 removes it from image_effect3_layout, adds it to image_effect7_layout,
	 * and sets checkedNum to 7, so each tile's tag must equal its number here.
	 */
	private void frameAnimation(ViewGroup v){ 
		switch (checkedNum) {
		case 0:
			image_original_layout.removeView(image_frame);
			break;
		case 1:
			image_effect1_layout.removeView(image_frame);
			break;
		case 2:
			image_effect2_layout.removeView(image_frame);
			break;
		case 3:
			image_effect3_layout.removeView(image_frame);
			break;
		case 4:
			image_effect4_layout.removeView(image_frame);
			break;
		case 5:
			image_effect5_layout.removeView(image_frame);
			break;
		case 6:
			image_effect6_layout.removeView(image_frame);
			break;
		case 7:
			image_effect7_layout.removeView(image_frame);
			break;
		case 8:
			image_effect8_layout.removeView(image_frame);
			break;
		case 9:
			image_effect9_layout.removeView(image_frame);
			break;
		case 10:
			image_effect10_layout.removeView(image_frame);
			break;
		case 11:
			image_effect11_layout.removeView(image_frame);
			break;
		case 12:
			image_effect12_layout.removeView(image_frame);
			break;
		default:
			break;
		} 
		v.addView(image_frame);
		checkedNum=Integer.valueOf((String) v.getTag());
	}
	/**
	 * The positive button hands this activity to FinishOnClickListener; the negative one has no
	 * listener and only closes the dialog.
	 */
	private void quit() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.share_record_quit))
				.setPositiveButton(R.string.ok_btn, new FinishOnClickListener(this))
				.setNegativeButton(R.string.cancel_btn, null).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops here after checkLogin has already finished the activity.
		if (!checkLogin()) {
			return;
		}
		setContentView(R.layout.image_filter);
		mImagePath = getIntent().getStringExtra("image_path");
		mOrientation = getIntent().getIntExtra("image_orientation", 0);
		mCrowdType = getIntent().getIntExtra("crowd_type", 0);
		mTopicId = getIntent().getLongExtra("topic_id", 0);
		mType = getIntent().getIntExtra("type", 0);
		
        Uri uri = null;
        Intent intent = getIntent();
        // A shared content or file stream gets a fresh .jpg path and forces type 2 and crowd type
        // 0; the stream itself is loaded below through uri.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                String shareType = uri.getScheme();
                if (shareType.equals(ContentResolver.SCHEME_CONTENT) || shareType.equals(ContentResolver.SCHEME_FILE)){
                    if (uri != null) {
                		mImagePath = DataDirectory.createFilePath(".jpg");
                		mType = 2;
                		mCrowdType = 0;
                	}
                }
            }
        } 
		
		mCancelBtn = (ImageButton) findViewById(R.id.cancel_btn);
		mOkBtn = (ImageButton) findViewById(R.id.ok_btn);
		mCancelBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		
		photoView = (ImageView) findViewById(R.id.camera_photo);
		// Exceptions are printed and leave mBitmap null, which the check further down handles.
		if (!TextUtils.isEmpty(mImagePath)) {
			try {
				mBitmap = ImageUtil.decodeFile(mImagePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// With no shared stream, the "uri" extra is used if present.
		if (uri == null) {
			uri = (Uri) getIntent().getParcelableExtra("uri");
		}
		// A uri source always gets a fresh .jpg path, and any bitmap decoded from image_path is
		// recycled and replaced. The thumbnail is bounded by 307 x 427 dp converted to pixels, and
		// mImagePath and mOrientation are passed along with it.
		if (uri != null) {
			mImagePath = DataDirectory.createFilePath(".jpg");
			mOrientation = ImageUtil.getOrientation(null, this, uri);
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			mBitmap = ImageUtil.getImageThumbnail(this, uri, ImageUtil
					.dipToPx(this, 307), ImageUtil.dipToPx(this, 427),
					mImagePath, mOrientation);
		} else {
			if (mOrientation > 0) {
				// The old bitmap is recycled only when a separate rotated bitmap comes back, so
				// mBitmap never points at a recycled bitmap here.
				Bitmap bm = ImageUtil.rotateBitmap(mBitmap, mOrientation);
				if (bm != null && bm != mBitmap) {
					mBitmap.recycle();
					mBitmap = bm;
				}
			}
		}
		
		// Everything after this assumes mBitmap is non-null: if no image could be loaded the
		// screen shows a toast and closes.
		if (mBitmap != null) {
			photoView.setImageBitmap(mBitmap);
		} else {
			Toast.makeText(this, R.string.error_image_path, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// Builds mBmpEffect before any button is wired, so OK always has a bitmap to write.
		resetEffect();
		animationIn = AnimationUtils.loadAnimation(this, R.anim.menu_in); 
		animationOut = AnimationUtils.loadAnimation(this, R.anim.menu_out); 
		  
		friendScrollView = (HorizontalScrollView) findViewById(R.id.images_scrollview);
		 
		// Tapping the photo arrives in onClick as R.id.camera_photo and toggles the tile strip.
		photoView.setOnClickListener(this); 
		
		image_frame=(ImageView)findViewById(R.id.image_frame);
		image_original_layout=(RelativeLayout)findViewById(R.id.image_original_layout);
		image_original_layout.setOnClickListener(this);
		
		image_effect1_layout=(RelativeLayout)findViewById(R.id.image_effect1_layout);
		image_effect1_layout.setOnClickListener(this);
		image_effect2_layout=(RelativeLayout)findViewById(R.id.image_effect2_layout);
		image_effect2_layout.setOnClickListener(this);
		image_effect3_layout=(RelativeLayout)findViewById(R.id.image_effect3_layout);
		image_effect3_layout.setOnClickListener(this);
		image_effect4_layout=(RelativeLayout)findViewById(R.id.image_effect4_layout);
		image_effect4_layout.setOnClickListener(this);
		image_effect5_layout=(RelativeLayout)findViewById(R.id.image_effect5_layout);
		image_effect5_layout.setOnClickListener(this);
		image_effect6_layout=(RelativeLayout)findViewById(R.id.image_effect6_layout);
		image_effect6_layout.setOnClickListener(this);
		image_effect7_layout=(RelativeLayout)findViewById(R.id.image_effect7_layout);
		image_effect7_layout.setOnClickListener(this);
		image_effect8_layout=(RelativeLayout)findViewById(R.id.image_effect8_layout);
		image_effect8_layout.setOnClickListener(this);
		image_effect9_layout=(RelativeLayout)findViewById(R.id.image_effect9_layout);
		image_effect9_layout.setOnClickListener(this);
		image_effect10_layout=(RelativeLayout)findViewById(R.id.image_effect10_layout);
		image_effect10_layout.setOnClickListener(this);
		image_effect11_layout=(RelativeLayout)findViewById(R.id.image_effect11_layout);
		image_effect11_layout.setOnClickListener(this);
		image_effect12_layout=(RelativeLayout)findViewById(R.id.image_effect12_layout);
		image_effect12_layout.setOnClickListener(this);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
	}
	
	/**
	 * 重设滤镜图层
	 */
	private void resetEffect() {
		// The view drops its bitmap before the old effect is recycled, so it never draws a
		// recycled bitmap.
		if (mBmpEffect != null) {
			photoView.setImageBitmap(null);
			mBmpEffect.recycle();
		}
		// Up to four tries (k = 0..3) that catch OutOfMemoryError and any other Throwable,
		// stopping at the first bitmap built.
		for (int k = 0; k <= 3; k++) {
			try {
				int[] pix = ImageUtil.bitmapToIntArray(mBitmap);
				// mutable: the filters change its pixels in place
				mBmpEffect = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				// Stride equals width because the pixel array is the rows of mBitmap packed with
				// no padding.
				mBmpEffect.setPixels(pix, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
				if (mBmpEffect != null) { // 成功后退出
					break;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {// 防止所有错误
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Both bitmaps are recycled here, skipping any already recycled.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle(); 
		}
		if (mBmpEffect != null && !mBmpEffect.isRecycled()) {
			mBmpEffect.recycle(); 
		}
		super.onDestroy();
	}
	
	/**
	 * Created when the activity is constructed and handed to every ImageFilterTask.
	 */
	private Handler mHandler = new Handler();
	private ImageFilterTask mTask = null;

}
