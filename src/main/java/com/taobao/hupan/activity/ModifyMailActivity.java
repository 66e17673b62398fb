/*
 * Lets the current user change their email. onCreate fills the field from the current user and
 * sets the status bar text from the mail-check flag. next trims the input, checks it with
 * TopicUtils.isEmail, and either shakes the field with a toast or sends an email PUT through
 * MailModifyCallback. isClick blocks repeat submits; this class sets it true but never clears it.
 */
package com.taobao.hupan.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import unnamed.MailModifyCallback;
import unnamed.MailTouchListener;
import unnamed.RequestParams;
import unnamed.TopicUtils;

public class ModifyMailActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	private InputMethodManager mImm;
	private EditText mailEdit;

	public Button okBtn;
	private Button validateBar;
	public String mailStr;
	private ImageButton backBtn;
	/**
	 * Once true, next-button clicks are ignored; it is public and this class never resets it.
	 */
	public boolean isClick;

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * When this watcher is attached, the start of any edit reveals okBtn.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		okBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			if (!isClick) {
				next();
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}

	}

	private void next() {
		mailStr = mailEdit.getText().toString().trim();
		// An empty string is rejected here before isEmail is consulted; both cases get the same
		// shake and toast.
		if ("".equals(mailStr) || !TopicUtils.isEmail(mailStr)) {
			shake(mailEdit);
			Toast.makeText(this, getString(R.string.register_illegal_mail),
					Toast.LENGTH_SHORT).show();
		} else {
			// Set before the request starts, so taps during the request do nothing.
			isClick = true;
			RequestParams params = new RequestParams();
			params.put("email", mailStr);
			params.put("PUT", "");
			MailModifyCallback callBack = new MailModifyCallback(this);
			callBack.execute(params);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_mail);
		mImm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		okBtn = (Button) this.findViewById(R.id.next_btn);
		okBtn.setOnClickListener(this);

		// 返回按钮
		backBtn = (ImageButton) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		validateBar = (Button) findViewById(R.id.validate_bar);

		// 邮箱输入框
		mailEdit = (EditText) this.findViewById(R.id.mail);

		// 设置OnTouchListener
		mailEdit.setOnTouchListener(new MailTouchListener(this));

		// getCurrentUser is assumed non-null here, with no check.
		User user = HupanApplication.getInstance().getCurrentUser();

		boolean isChecked = user.isMailCheck();

		String emailstr = user.getEmail();
		mailEdit.setText(emailstr);

		// This branch matters only for okBtn visibility, because the block below always overwrites
		// validateBar's text.
		if (isChecked && !TextUtils.isEmpty(emailstr)) {
			validateBar.setText(getString(R.string.validate_text));
			okBtn.setVisibility(View.VISIBLE);
		} else {
			validateBar.setText(getString(R.string.no_validate_text));
		}

		if (TextUtils.isEmpty(emailstr)) {
			validateBar.setText(R.string.email_input);
		} else {
			if (!isChecked) {
				validateBar.setText(R.string.email_valided);
			} else {
				validateBar.setText(R.string.email_no_valide);
			}
		}

	}

	@Override
	protected void onPause() {
		// The keyboard is hidden using the field's window token before the activity pauses.
		mImm.hideSoftInputFromWindow(mailEdit.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void shake(final View view) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		view.startAnimation(shake);
	}

}
