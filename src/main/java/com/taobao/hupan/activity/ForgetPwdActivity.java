/*
 * Lets a user recover a password by phone or by email, switched by a radio group that sets type
 * through showLayout. In phone mode getCode sends the number to SetPasswordCallback and posts
 * SEND_CODE to the inherited handler, and the next button sends number and code to
 * ResetPasswordCodeCallback. In mail mode the next button sends the address as username to
 * FindPasswordCallback. Each next-button request sets isRequesting to block repeated taps until it
 * is cleared, and onStop clears it together with the inherited isSending.
 */
package com.taobao.hupan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

import unnamed.FindPasswordCallback;
import unnamed.RequestParams;
import unnamed.ResetPasswordCodeCallback;
import unnamed.SetPasswordCallback;
import unnamed.StringUtils;
import unnamed.TopicUtils;

/**
 * 忘记密码 Activity
 * 
 */
public class ForgetPwdActivity extends ValidatePhonenumActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private ImageView mBackBtn;
	private Button mNextBtn;

	private String code;
	/**
	 * 0 selects the phone form, any other value the mail form; only showLayout changes it.
	 */
	private int type = 0;
	private ViewGroup phoneLayout, mailLayout;
	private EditText mailEdit;
	private String mailStr;

	private RadioGroup radioGroup;
	private Button phoneBtn;
	private Button mailBtn;

	/**
	 * When true, taps on next are ignored. It is set when a reset request is sent and cleared when
	 * it finishes or in onStop.
	 */
	public boolean isRequesting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		initViews();
		mNextBtn = (Button) findViewById(R.id.next_btn);
		mNextBtn.setOnClickListener(this);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		// Fills the phone field only when the starting intent carries a "phoneNumber" extra.
		String string = getIntent().getStringExtra("phoneNumber");
		if (string != null) {
			mPhoneNumberEdit.setText(string);
		}

		phoneLayout = (ViewGroup) findViewById(R.id.phone_layout);
		mailLayout = (ViewGroup) findViewById(R.id.mail_layout);
		radioGroup = (RadioGroup) findViewById(R.id.gender_group);
		phoneBtn = (Button) findViewById(R.id.phone_btn);
		mailBtn = (Button) findViewById(R.id.mail_btn);
		radioGroup.setOnCheckedChangeListener(this);
		mailEdit = (EditText) findViewById(R.id.mail);
	}

	private void nextStep() {
		if (type == 0) {
			// The trimmed number is stored in the inherited phoneNumber field before being
			// checked.
			phoneNumber = mPhoneNumberEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber)) {
				shake(mPhoneNumberEdit);
			} else if (!TopicUtils.isMobileNumber(phoneNumber)) {
				Toast.makeText(ForgetPwdActivity.this,
						getString(R.string.input_real_mobile_number),
						Toast.LENGTH_SHORT).show();
			} else {
				code = mCodeEdit.getText().toString().trim();
				// An empty code after trimming stops here with a hint and no request.
				if ("".equals(code)) {
					Toast.makeText(ForgetPwdActivity.this,
							getString(R.string.input_validate_code_hint),
							Toast.LENGTH_SHORT).show();
				} else {
					// Set before the request is sent so taps during the request are ignored in
					// onClick.
					isRequesting = true;
					RequestParams params = new RequestParams();
					params.put("phone_num", phoneNumber);
					params.put("check_code", code);
					ResetPasswordCodeCallback callback = new ResetPasswordCodeCallback(
							ForgetPwdActivity.this, ForgetPwdActivity.this);
					callback.sendForm(params);
				}
			}
		} else {
			mailStr = mailEdit.getText().toString().trim();
			// An empty or malformed address calls shake on the field and shows a toast together.
			if ("".equals(mailStr) || !TopicUtils.isEmail(mailStr)) {
				shake(mailEdit);
				Toast.makeText(ForgetPwdActivity.this,
						getString(R.string.register_illegal_mail),
						Toast.LENGTH_SHORT).show();
			} else {
				isRequesting = true;
				RequestParams params = new RequestParams();
				params.put("username", mailStr);
				FindPasswordCallback callback2 = new FindPasswordCallback(
						ForgetPwdActivity.this, ForgetPwdActivity.this);
				callback2.execute(params);
			}
		}
	}

	/**
	 * Stores the mode, highlights the chosen button's text and shows only that mode's layout.
	 */
	private void showLayout(int type) {
		this.type = type;
		if (type == 0) {
			phoneBtn.setTextColor(getResources().getColor(
					R.color.register_choosed));
			mailBtn.setTextColor(getResources().getColor(
					R.color.create_share_hint));
			phoneLayout.setVisibility(View.VISIBLE);
			mailLayout.setVisibility(View.GONE);
		} else {
			phoneBtn.setTextColor(getResources().getColor(
					R.color.create_share_hint));
			mailBtn.setTextColor(getResources().getColor(
					R.color.register_choosed));
			phoneLayout.setVisibility(View.GONE);
			mailLayout.setVisibility(View.VISIBLE);
			mailEdit.requestFocus();
		}
	}

	protected void getCode() {
		// Unlike nextStep, this number is not trimmed and is checked with
		// StringUtils.isMobileNumber.
		phoneNumber = mPhoneNumberEdit.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			shake(mPhoneNumberEdit);
		} else if (!StringUtils.isMobileNumber(phoneNumber)) {
			Toast.makeText(ForgetPwdActivity.this,
					getString(R.string.input_real_mobile_number),
					Toast.LENGTH_SHORT).show();
		} else {
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_AuthCode),
					this);
			RequestParams params = new RequestParams();
			params.put("phone_num", phoneNumber);
			SetPasswordCallback callback = new SetPasswordCallback(this, this);
			callback.sendForm(params);
			// SEND_CODE is posted only after the code request has been handed to the callback.
			handler.sendEmptyMessage(SEND_CODE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The radio group and the two buttons both route into showLayout, so either keeps type and
		// layout in step.
		switch (checkedId) {
		case R.id.phone_btn:
			showLayout(0);
			break;
		case R.id.mail_btn:
			showLayout(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The superclass handles its own view ids before this switch runs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.next_btn:
			if (!isRequesting) {
				nextStep();
			}
			break;
		case R.id.phone_btn:
			showLayout(0);
			break;
		case R.id.mail_btn:
			showLayout(1);
			break;
		case R.id.get_code_btn:
			getCode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Clearing both flags here lets the user send again after leaving and returning to the
		// screen.
		isRequesting = false;
		isSending = false;
		super.onStop();
	}
}
