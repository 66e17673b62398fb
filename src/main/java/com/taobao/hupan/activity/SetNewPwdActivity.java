/*
 * Finishes a phone password reset: it takes the phone number and verification code from the
 * launching intent, checks the new password entered twice, and sends all three through
 * SetNewPasswordCallback. Back, by button or key, hides the keyboard and returns to
 * ForgetPwdActivity with the phone number.
 */
package com.taobao.hupan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;

import unnamed.RequestParams;
import unnamed.SetNewPasswordCallback;

public class SetNewPwdActivity extends BaseActivity implements View.OnClickListener{
	private EditText mNewPwd;
    private EditText mAgainNewPwd;
    private ImageButton mBackBtn;
    private Button mOkBtn;
    private Context mContext;
    /**
     * Set each time modifyPwd runs, holding the untrimmed first entry.
     */
    private String inputNewPwd;
    /**
     * Both extras are only forwarded: the code is sent unchanged as check_code, and the number is
     * also passed back to ForgetPwdActivity.
     */
    private String phoneNumber;
    private String check_code;
    private InputMethodManager mImm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_password);
		mContext = this;//保存当前上下文
		
		mBackBtn = (ImageButton)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mOkBtn = (Button)findViewById(R.id.btn_ok);
		mOkBtn.setOnClickListener(this);
		
		mNewPwd = (EditText)findViewById(R.id.input_new);
		mAgainNewPwd = (EditText)findViewById(R.id.again_input_pwd);
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		check_code = getIntent().getStringExtra("check_code");
		mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			//进行密码修改的服务器保存操作
			modifyPwd();
			break;
		case R.id.back_btn:
			// The keyboard is hidden for both fields before leaving, since either may hold focus.
			mImm.hideSoftInputFromWindow(mNewPwd.getWindowToken(), 0); 
			mImm.hideSoftInputFromWindow(mAgainNewPwd.getWindowToken(), 0); 
			Intent intent = new Intent(mContext, ForgetPwdActivity.class);
			intent.putExtra("phoneNumber", phoneNumber);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows one message per tap, checked in order: any empty field, then a length of 6 to 18
	 * untrimmed characters on the first entry, then equality; "12345" twice gets the length
	 * message, while "123456" with "123457" gets the mismatch message.
	 */
	private void modifyPwd() {
		inputNewPwd = mNewPwd.getText().toString();
		String againPwd = mAgainNewPwd.getText().toString();
		
        if (("".equals(inputNewPwd)) || ("".equals(againPwd))) {
        	Toast.makeText(this, getString(R.string.input_passwrod_not_null), Toast.LENGTH_SHORT).show();
        
        } else if (inputNewPwd.length() < 6 || inputNewPwd.length() > 18) {
        	Toast.makeText(this, getString(R.string.input_passwrod_limit), Toast.LENGTH_SHORT).show();	
        
        } else if(!inputNewPwd.equals(againPwd)){
        	Toast.makeText(this, getString(R.string.input_passwrod_inconsistent_eror), Toast.LENGTH_SHORT).show();
        	
        } else {
            RequestParams params = new RequestParams();
            params.put("phone_num", phoneNumber);
            params.put("check_code", check_code);
            params.put("password", inputNewPwd);
            new SetNewPasswordCallback(this, mContext).sendForm(params);
        }
	}
	
	
    /**
     * Takes the same path as the back button, so the key opens ForgetPwdActivity again instead of
     * only closing this screen.
     */
    @Override
    public void onBackPressed() {
        mImm.hideSoftInputFromWindow(mNewPwd.getWindowToken(), 0); 
        mImm.hideSoftInputFromWindow(mAgainNewPwd.getWindowToken(), 0); 
        Intent intent = new Intent(mContext, ForgetPwdActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        startActivity(intent);
        finish();
    }
}
