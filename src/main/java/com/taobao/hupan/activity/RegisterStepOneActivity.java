/*
 * Runs the first registration screen, switching between phone and email sign-up with a radio
 * group. In phone mode the number and verification code are checked locally and posted through
 * CheckCodeCallback, while getCode requests a code and posts SEND_CODE to the parent's handler. In
 * email mode the address, name and a 6 to 18 character password are checked and sent through
 * EmailRegisterCallback. The phone fields, shake, handler and phoneNumber belong to the
 * ValidatePhonenumActivity parent, and initViews must run after setContentView. Back, by key or
 * button, returns to EntryActivity.
 */
package com.taobao.hupan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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

import unnamed.CheckCodeCallback;
import unnamed.EmailRegisterCallback;
import unnamed.GetCodeCallback;
import unnamed.RequestParams;
import unnamed.StringUtils;

public class RegisterStepOneActivity extends ValidatePhonenumActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Chooses which branch nextStep validates; it starts as phone, and onCreate never calls
	 * showLayout, so the first visibility comes from the layout until a radio changes.
	 */
	private static final int REG_PHONE = 0;
	private static final int REG_EMAIL = 1;
	private int registerType = REG_PHONE;
	private ViewGroup phoneLayout;
	private ViewGroup mailLayout;
	private Button phoneBtn;
	private Button mailBtn;
	private RadioGroup radioGroup;

	private EditText mailEdit;
	private EditText realNameEdit;
	private EditText passwordEdit;
	private Button mNextBtn;
	/**
	 * Filled only when an email submit is attempted.
	 */
	public String mailStr;
	public String userNameStr;
	private String passwordStr;
	
	private ImageView mBackBtn;
	public ProgressDialog mProgressDialog;

	/**
	 * Starts EntryActivity instead of only finishing, then applies a slide-right animation to this
	 * transition.
	 */
	private void backAction() {
		Intent i = new Intent(this, EntryActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void nextStep() {
        // phone register
		if (registerType == REG_PHONE) {
			// Trimmed here and stored in the inherited phoneNumber field.
			phoneNumber = mPhoneNumberEdit.getText().toString().trim();
			if ("".equals(phoneNumber)) {
				shake(mPhoneNumberEdit);
			} else if (!StringUtils.isMobileNumber(phoneNumber)) {
				Toast.makeText(this, getString(R.string.input_real_mobile_number), Toast.LENGTH_SHORT).show();
			} else {
			   String checkCode = mCodeEdit.getText().toString().trim();
			   if ("".equals(checkCode)) {
			       Toast.makeText(this, getString(R.string.input_validate_code_hint), Toast.LENGTH_SHORT).show();
			   } else {
                   RequestParams params = new RequestParams();
                   params.put("phone_num", phoneNumber);
                   params.put("check_code", checkCode);
                   // Sent with an empty "PUT" entry, as getCode also does.
                   params.put("PUT", "");
                   new CheckCodeCallback(this, this).sendForm(params);
			   }
			}
		} else { // email register
			mailStr = mailEdit.getText().toString().trim();
			userNameStr = realNameEdit.getText().toString().trim();
			passwordStr = passwordEdit.getText().toString().trim();
			// Checks in order: a bad address shakes and toasts, an empty name only shakes, and the
			// password must be 6 to 18 characters after trimming, so "12345" fails and "123456"
			// passes.
			if (("".equals(mailStr)) || (!StringUtils.isEmail(mailStr))) {
				shake(mailEdit);
				Toast.makeText(this, getString(R.string.register_illegal_mail), Toast.LENGTH_SHORT).show();
				return;
			}

			if ("".equals(userNameStr)) {
				shake(realNameEdit);	
				return;			
			}
			
			if(("".equals(passwordStr)) || (passwordStr.trim().length() < 6) || (passwordStr.trim().length() > 18)){
				shake(passwordEdit);
				Toast.makeText(this, getString(R.string.register_illegal_secret), Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams params3 = new RequestParams();
			params3.put("username", userNameStr);
			params3.put("email", mailStr);
			params3.put("password", passwordStr);
			new EmailRegisterCallback(this, this).sendForm(params3);
			return;
		}
	}

	/**
	 * switch register flag, phone or email
	 */
	private void showLayout(int type) {
		// Stored before restyling so a later nextStep validates the visible fields.
		this.registerType = type;
		if (registerType == REG_PHONE) {
			phoneBtn.setTextColor(getResources().getColor(R.color.register_choosed));
			mailBtn.setTextColor(getResources().getColor(R.color.register_unchoosed));
			phoneLayout.setVisibility(View.VISIBLE);
			mailLayout.setVisibility(View.GONE);
		} else {
			phoneBtn.setTextColor(getResources().getColor(R.color.register_unchoosed));
			mailBtn.setTextColor(getResources().getColor(R.color.register_choosed));
			phoneLayout.setVisibility(View.GONE);
			mailLayout.setVisibility(View.VISIBLE);
			// Focus moves to the mail field only when switching to email.
			mailEdit.requestFocus();
		}
	}

	@Override
	public void onBackPressed() {
		backAction();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// The phone and mail buttons are checked by id inside the group, so a tap on either
		// switches layouts.
		case R.id.phone_register_btn:
			showLayout(REG_PHONE);
			break;
		case R.id.mail_register_btn:
			showLayout(REG_EMAIL);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// The parent handles its own clicks first; only the ids below are handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			backAction();
			break;
		case R.id.next_btn:
			nextStep();
			break;
		case R.id.get_code_btn:
			getCode();
			// Logged on every tap, even when getCode rejects the number.
			HupanUserLogTrack.sendLogEvent(this, "checkcode");
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step_first);
		initViews();
		phoneLayout = (ViewGroup) findViewById(R.id.phone_layout);
		mailLayout = (ViewGroup) findViewById(R.id.mail_layout);
		phoneBtn = (Button) findViewById(R.id.phone_register_btn);
		mailBtn = (Button) findViewById(R.id.mail_register_btn);
		radioGroup = (RadioGroup) findViewById(R.id.gender_group);
		radioGroup.setOnCheckedChangeListener(this);
		mailEdit = (EditText) findViewById(R.id.mail);
		realNameEdit = (EditText) findViewById(R.id.real_name);
		passwordEdit = (EditText) findViewById(R.id.password);
		mNextBtn = (Button) findViewById(R.id.next_btn);
		mNextBtn.setOnClickListener(this);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Empty input shakes the field and an invalid number shows a toast; otherwise the request
	 * starts and SEND_CODE is posted at once, without waiting for the server reply.
	 */
	protected void getCode() {
		phoneNumber = mPhoneNumberEdit.getText().toString();		
		if (TextUtils.isEmpty(phoneNumber)) {
			shake(mPhoneNumberEdit);
		} else if (!StringUtils.isMobileNumber(phoneNumber)) {
			Toast.makeText(this, getString(R.string.input_real_mobile_number), Toast.LENGTH_SHORT).show();
		} else {	
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_AuthCode), RegisterStepOneActivity.this);
			RequestParams params = new RequestParams();
			params.put("phone_num", phoneNumber);
			params.put("PUT", "");
			new GetCodeCallback(this, this).execute(params);	
			handler.sendEmptyMessage(SEND_CODE);
		}
	}

}
