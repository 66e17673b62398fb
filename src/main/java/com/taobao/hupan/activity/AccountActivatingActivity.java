/*
 * Screen that activates an account by phone number and SMS code, using the phone and code fields,
 * the phoneNumber field, handler and shake inherited from ValidatePhonenumActivity. getCode checks
 * the typed number and sends it to request a code; validateCode then sends that stored number with
 * the typed code. The "Mode" intent extra only changes the title.
 */
package com.taobao.hupan.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.hupan.R;

import unnamed.AccountActivatingCallback;
import unnamed.AccountCheckCodeCallback;
import unnamed.RequestParams;
import unnamed.StringUtils;

public class AccountActivatingActivity extends ValidatePhonenumActivity implements
View.OnClickListener{
    private TextView  mTitle;

	private ImageButton mBackBtn;
	private Button mNextBtn;
	private InputMethodManager mImm;
	
	/**
	 * Read from the "Mode" extra; only "Modify" has an effect.
	 */
	private String mode;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The number field is emptied whenever the screen comes back into view, so a new code
		// request needs the number typed again.
		mPhoneNumberEdit.setText("");
	}
	
	@Override
	public void onClick(View v) {
	    // The parent handles the click first, then the ids below.
	    super.onClick(v);  //调用父类click
		switch(v.getId()){
		case R.id.back_btn:{
			// The keyboard is dismissed through the number field's window token before the screen
			// closes.
			mImm.hideSoftInputFromWindow(mPhoneNumberEdit.getWindowToken(), 0);
			finish();
			break;
		}
		case R.id.next_btn:{
			validateCode();
			break;
		}
		case R.id.get_code_btn:{
			getCode();
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activating);
		initViews();
		
		mTitle = (TextView)findViewById(R.id.title);
		
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mNextBtn = (Button) findViewById(R.id.next_btn);
		mNextBtn.setOnClickListener(this);
		
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mode = getIntent().getStringExtra("Mode");
		if(!TextUtils.isEmpty(mode)){
			if("Modify".equals(mode)){
				mTitle.setText(R.string.modify_account);
			}
		}
	}
	
	private void getCode() {
		// Stored in the inherited field so that validateCode later sends this same number.
		phoneNumber = mPhoneNumberEdit.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			shake(mPhoneNumberEdit);
		} else {
			if(!StringUtils.isMobileNumber(phoneNumber)){  //手机号非法
				Toast.makeText(this, getString(R.string.input_real_mobile_number),Toast.LENGTH_SHORT).show();
			}else{
				RequestParams params = new RequestParams();
				params.put("phoneNum", phoneNumber);
				params.put("PUT", "");
				new AccountCheckCodeCallback(this).sendForm(params);
				
				// The SEND_CODE message is posted as soon as the form is sent, without waiting for
				// the server's reply.
				handler.sendEmptyMessage(SEND_CODE);
			}
		}
	}

	private void validateCode() {
		// Trimmed, so a code of only spaces counts as empty.
		String code = mCodeEdit.getText().toString().trim();
		if("".equals(code)){
			Toast.makeText(this, getString(R.string.input_validate_code_hint), Toast.LENGTH_SHORT).show();
		}else{
			RequestParams params = new RequestParams();
			// This is the number saved by the last getCode call, not the field's current text, so
			// editing the field after requesting a code does not change what is sent.
			params.put("phoneNum", phoneNumber);
			params.put("checkCode", code);
			params.put("PUT", "");
			new AccountActivatingCallback(this).sendForm(params);
		}
	}
}
