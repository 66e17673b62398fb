/*
 * Toggles a per-user boolean "has_lock" in SharedPreferences named "user_" plus the current user's
 * id, and shows the row that opens SetLockActivity only while the toggle is on. The toggle's
 * background image follows its checked state.
 */
package com.taobao.hupan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.lock.SetLockActivity;

/**
 * 手势密码类
 */
public class LockscreenSettingActivity extends BaseActivity implements
		OnClickListener {

	private ToggleButton mBtnLockscreenOpen;	// 开启屏蔽
	private LinearLayout mLltLockscreenSet;		// 设置手势密码
	private SharedPreferences mSp;				// 共享文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lockscreen_setting); 
		
		mBtnLockscreenOpen = (ToggleButton) findViewById(R.id.btn_open_lockscreen);
		mBtnLockscreenOpen.setOnClickListener(this);

		mLltLockscreenSet = (LinearLayout) findViewById(R.id.set_lockscreen_item);
		mLltLockscreenSet.setOnClickListener(this);

		ImageButton mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		// Requires a logged-in user; the preferences file is separate for each user id.
		mSp = getSharedPreferences("user_" + HupanApplication.getInstance().getCurrentUser().getUserId(), android.content.Context.MODE_PRIVATE);
		
		Boolean hasLock = mSp.getBoolean("has_lock", false);
		mBtnLockscreenOpen.setChecked(hasLock);
		// Applies the saved state to the row and button background when the screen opens.
		changeLockscreenStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open_lockscreen:
			// ToggleButton flips its checked state before onClick runs, so the UI and the saved
			// value both use the new state; commit writes it synchronously.
			changeLockscreenStatus();
			mSp.edit().putBoolean("has_lock", mBtnLockscreenOpen.isChecked()).commit();
			break;
		case R.id.set_lockscreen_item:
			Intent intent = new Intent(this, SetLockActivity.class);
			startActivity(intent);
			break;
		case R.id.back_btn:
			finish();
			break;
		}

	}

	/**
	 * 是否启用手势密码界面切换 点击仅出现“设置手势密码”
	 */
	private void changeLockscreenStatus() {
		if (mBtnLockscreenOpen.isChecked()) {
			mLltLockscreenSet.setVisibility(View.VISIBLE);
			// 设置按钮背景为开
			mBtnLockscreenOpen.setBackgroundResource(R.drawable.toggle_open);
		} else {
			mLltLockscreenSet.setVisibility(View.GONE);
			// 设置按钮背景为关
			mBtnLockscreenOpen.setBackgroundResource(R.drawable.toggle_close); 
		}
	}

}
