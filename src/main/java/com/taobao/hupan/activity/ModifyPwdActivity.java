/*
 * A change-password form. The three fields are checked in order: all non-empty, new password 6 to
 * 18 characters inclusive, then confirmation equal to it. The first failure shows a toast and
 * stops. Only a passing form sends old_password and password as a PUT through
 * PasswordModifyCallback. Back hides the keyboard for each field, then finishes.
 */
package com.taobao.hupan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;

import unnamed.PasswordModifyCallback;
import unnamed.RequestParams;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBackBtn;

	private TextView mOkBtn;

	public EditText mOldPwd;

	public EditText mNewPwd;

	public EditText mAgainNewPwd;

	public InputMethodManager mImm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);

		mBackBtn = (ImageButton) this.findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mOkBtn = (TextView) this.findViewById(R.id.btn_ok);
		mOkBtn.setOnClickListener(this);

		mOldPwd = (EditText) this.findViewById(R.id.input_old);
		mNewPwd = (EditText) this.findViewById(R.id.input_new);
		mAgainNewPwd = (EditText) this.findViewById(R.id.again_input_pwd);
		mImm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Each field has its own hide call, so the keyboard closes whichever field had focus.
			mImm.hideSoftInputFromWindow(mOldPwd.getWindowToken(), 0);
			mImm.hideSoftInputFromWindow(mNewPwd.getWindowToken(), 0);
			mImm.hideSoftInputFromWindow(mAgainNewPwd.getWindowToken(), 0);
			finish();
			break;
		case R.id.btn_ok:
			modifyPwd();
			break;
		default:
			break;

		}
	}

	private void modifyPwd() {
		String old = mOldPwd.getText().toString();
		String newPwd = mNewPwd.getText().toString();
		String againPwd = mAgainNewPwd.getText().toString();
		// Fields are not trimmed, so input made only of spaces passes this check.
		if ("".equals(old) || "".equals(newPwd) || "".equals(againPwd)) {
			Toast.makeText(this, getString(R.string.input_passwrod_not_null), Toast.LENGTH_SHORT).show();
		} else if ((newPwd.length() < 6) || newPwd.length() > 18) {
			Toast.makeText(this, getString(R.string.input_passwrod_limit), Toast.LENGTH_SHORT).show();
		} else if (!newPwd.equals(againPwd)) {
			Toast.makeText(this, getString(R.string.input_passwrod_inconsistent_eror), Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("old_password", old);
			params.put("password", newPwd);
			params.put("PUT", "");
			PasswordModifyCallback callBack = new PasswordModifyCallback(ModifyPwdActivity.this);
			callBack.execute(params);
		}

	}
}
