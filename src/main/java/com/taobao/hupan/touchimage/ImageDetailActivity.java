/*
 * Full-screen pager for the image URLs passed in the intent, opened at a given position, with a
 * header holding back and save buttons and a page counter. A single tap on an image toggles the
 * header with in and out animations. Save takes the bitmap from the current page's image view and
 * inserts it into the media store. Page changes go to an ImageDetailPageListener built with this
 * activity, and the public fields mCurrPageIndex, mTxtImagePage and mMapFragment are state it can
 * reach. onCreate builds the pager, header and map that the click and touch callbacks rely on.
 */
package com.taobao.hupan.touchimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ImageDetailFragment;
import unnamed.ImageDetailPageListener;
import unnamed.ImagePagerAdapter;
import unnamed.LogUtils;
import unnamed.OnImageTouchListener;

/**
 * 放大浏览图片
 */
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener, OnImageTouchListener  {
	
    private ViewPager mPager;
    public String[] imageUrls;
    private ImagePagerAdapter mAdapter;

    private Button mBtnImageBack;        //返回
    private Button mBtnImageSave;        //保存
    public TextView mTxtImagePage;       //显示页数
    
    private RelativeLayout mRltImageDetailHead;   //标题区头部

    /**
     * Keyed by page index; created empty in onCreate, and save looks here first before falling
     * back to the adapter.
     */
    public Map<Integer,ImageDetailFragment> mMapFragment;  //当前浏览缓存区
    public int mCurrPageIndex = 0;      //当前所在页

    private Animation mAnimationIn;      //动画降显示
    private Animation mAnimationOut;     //动画降隐藏
    
    /**
     * Last bitmap taken for saving; it is kept after the save and recycled in onDestroy.
     */
    private Bitmap bitmap;            //保存的图片对象
    /**
     * Set only at the very end of onDestroy, after the base teardown, so isActivityDestroyed stays
     * false while teardown is running.
     */
    private boolean bFinished;
    
    public boolean isActivityDestroyed()
    {
        return bFinished;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back_btn: {
                finish();
            }
                break;
            case R.id.image_save_btn: {
                ImageDetailFragment fragment = mMapFragment.get(mCurrPageIndex);
                
                if(fragment == null)
                {
                    // When the cache has no entry for the current index, the adapter is asked for
                    // the fragment at that same index.
                    fragment = (ImageDetailFragment) mAdapter.getItem(mCurrPageIndex);
                }
                
                if(fragment != null && fragment.getImageView() != null)
                {
                    TouchImageView imageView = fragment.getImageView();
                    Drawable drawable = imageView.getDrawable();
                   
                    if(drawable != null)
                    {
	                   if(drawable instanceof BitmapDrawable)
	                   {
	                       bitmap = ((BitmapDrawable)drawable).getBitmap();
	                   }
                    }

                    // insertImage returns the new entry's URI as a string, or null when the insert
                    // fails, and that result alone picks the success or error toast.
                    String fileName = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                    if(fileName != null){
                            // Below KitKat, a media-mounted broadcast for the external storage
                            // root prompts the gallery to rescan; from KitKat on, only the toast
                            // follows.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));// 通知图库更新                   
                            }
                            Toast.makeText(ImageDetailActivity.this, getString(R.string.image_save_success), Toast.LENGTH_SHORT).show();
                    }else{
                            Toast.makeText(ImageDetailActivity.this, getString(R.string.image_save_error), Toast.LENGTH_SHORT).show();
                    }
                }
                
            }
                break;
        }
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        BaseActivity.baseOnCreate(ImageDetailActivity.this);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        setContentView(R.layout.image_detail_pager);

        //显示页
        imageUrls = getIntent().getStringArrayExtra("urls");
        // A missing "position" extra opens the first page.
        int pagerPosition = getIntent().getIntExtra("position", 0);
        // Without a "urls" extra the activity finishes and returns before the pager, header and
        // cache map exist.
        if (null == imageUrls) {
            finish();
            return;
        }
        mAdapter = new ImagePagerAdapter(this, getSupportFragmentManager(),imageUrls.length);
        mPager = (ViewPager) findViewById(R.id.pager);
        
        //缓存页面数设置成2
        
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // Keeps two pages on each side of the current one alive, so nearby fragments are not
        // rebuilt on every swipe.
        mPager.setOffscreenPageLimit(2);
        mPager.setCurrentItem(pagerPosition);

        //标题头
        mRltImageDetailHead = (RelativeLayout)findViewById(R.id.image_detail_head);
        mRltImageDetailHead.setVisibility(View.VISIBLE);
        mBtnImageBack = (Button) findViewById(R.id.image_back_btn);
        mTxtImagePage = (TextView) findViewById(R.id.image_page_txt);
        mBtnImageSave = (Button) findViewById(R.id.image_save_btn);
        
        mBtnImageBack.setOnClickListener(this);
        mBtnImageSave.setOnClickListener(this);
        
        // The counter is 1-based: opening at position 0 of 5 URLs formats 1 and 5 into the
        // image_brower string.
        mTxtImagePage.setText(String.format(getResources().getString(R.string.image_brower),(pagerPosition +1),imageUrls.length));
        
        mPager.setOnPageChangeListener(new ImageDetailPageListener(this));

        //动画设置
        mAnimationIn = AnimationUtils.loadAnimation(this,R.anim.image_detail_in);
        mAnimationOut = AnimationUtils.loadAnimation(this,R.anim.image_detail_out);
        
        //初始缓存表
        mMapFragment = new HashMap<Integer,ImageDetailFragment>();
        
    }

    @Override
    public void onLongTouch(TouchImageView view) {
    }
    
    @Override
    public void onSingleTouch() {
        // Visibility is set right after the animation starts, so the header is already GONE while
        // the out animation plays.
        if(mRltImageDetailHead.getVisibility()  == View.VISIBLE)
        {
            mRltImageDetailHead.startAnimation(mAnimationOut);
            mRltImageDetailHead.setVisibility(View.GONE);
        }else
        {
            mRltImageDetailHead.startAnimation(mAnimationIn);
            mRltImageDetailHead.setVisibility(View.VISIBLE);
        }
    	
    }

    
    @Override
    protected void onDestroy() {
    	// The bitmap is recycled at most once, and only when a save has stored one, before the
    	// shared base teardown runs.
    	if(null != bitmap && false == bitmap.isRecycled()) {
    		bitmap.recycle(); //回收保存的图片
    	}
    	BaseActivity.baseOnDestroy(ImageDetailActivity.this);
    	super.onDestroy();
        bFinished = true;
    }
    
    @Override
    protected void onPause() {
            super.onPause();
            BaseActivity.baseOnPause(ImageDetailActivity.this);
    }
    
    @Override
    protected void onResume() {
            super.onResume();
            BaseActivity.baseOnResume(ImageDetailActivity.this);
    }
    
    @Override
    protected void onRestart() {
            super.onRestart();
            LogUtils.logError("activity", getClass().getName() + "  onRestart");
            // Pairs with onStop: images under the content root recycled on stop are reloaded here
            // when the activity comes back.
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            BaseActivity.reloadViewGroupImage(viewGroup);
    }
    
    @Override
    protected void onStop() {
            super.onStop();
            BaseActivity.baseOnStop(ImageDetailActivity.this);
            LogUtils.logError("activity", getClass().getName() + "  onStop");
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            // Recycles image views under the content root on each stop to free bitmaps while the
            // activity is hidden.
            BaseActivity.recycleImageViewEx(viewGroup);
    }

}
