/*
 * Sets up a phone-verification screen: initViews wires the get-code button, which starts disabled,
 * and the phone field, whose text watcher turns the button on and off. onCreate doesn't call
 * initViews, so it has to run after a layout holding these views is set. The handler is a
 * CodeTimerHandler built with this activity, and shake plays a shake animation on any view.
 */
package com.taobao.hupan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;

import unnamed.CodeTimerHandler;

public class ValidatePhonenumActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	public static final int AGAIN_NUM = 60;
	public static final int AGAIN_SEND = 3;
	public static final int SENDING_CODE = 2;
	public static final int SEND_CODE = 1;
	protected static final int GET_FAILED = 0;
	
	protected EditText mPhoneNumberEdit;
	
	public Button mGetCodeBtn;
	public EditText mCodeEdit;
	public String phoneNumber;
	public boolean isSending;
	public int mGetState;
	public int mUpdateCode;
	
	/**
	 * Created when the activity is constructed, with this activity passed in.
	 */
	public Handler handler = new CodeTimerHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void initViews() {
		mGetCodeBtn = (Button) findViewById(R.id.get_code_btn);
		mGetCodeBtn.setOnClickListener(this);
		// Stays disabled until the phone field holds 11 characters, as afterTextChanged decides.
		mGetCodeBtn.setEnabled(false);
		
		mPhoneNumberEdit = (EditText) findViewById(R.id.phone_number);
		mPhoneNumberEdit.addTextChangedListener(this);
		
		mCodeEdit = (EditText) findViewById(R.id.auth_code);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// At 11 or more characters the button enables, unless a send is in progress. Below 11
		// it disables.
		if (s != null && s.toString().length() >= 11) {
			if (!isSending) {
				mGetCodeBtn.setEnabled(true);
				mGetCodeBtn.setTextColor(getResources().getColor(R.color.navi_text_color));
			}
		} else if (s != null) {
			mGetCodeBtn.setEnabled(false);
			mGetCodeBtn.setTextColor(getResources().getColor(R.color.register_code_undo));
		}

	}
	
	protected void shake(View view) {
		// The animation is loaded again on each call and runs on whichever view is passed.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
		view.startAnimation(anim);
	}
}
