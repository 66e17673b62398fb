/*
 * Checks an account and password and sends a login form. Type 0 sends the password as an MD5 hex
 * string; types 1 and 2 send it as typed, and type 2 also sends sessionId and the check code.
 * login sets isRequesting to block repeat taps, shows a cancelable progress dialog, and posts a
 * NetworkErrorRunnable after DELAYTIME. The callback objects get this activity, which exposes its
 * fields and preLoadDatas publicly. Tapping the code image switches to type 2 and reloads the code
 * image.
 */
package com.taobao.hupan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;

import unnamed.HupanLoginCallback;
import unnamed.Md5Utils;
import unnamed.NetworkErrorRunnable;
import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.TaobaoLoginCallback;
import unnamed.UploadLocalContactsTask;
import unnamed.UserDataLoader;

public class LoginActivity extends BaseActivity implements OnClickListener {

	private ImageButton mBackBtn;
	private TextView mForgetPwd;
	private Button mLoginBtn;
	public EditText mAccount;
	public EditText mPassword;
	public Context mContext;
	/**
	 * Static, so the last trimmed account stays across instances of this activity.
	 */
	private static String account;
	private String password;
	
	public ProgressDialog mProgressDialog;
	
	public InputMethodManager mImm;
	/**
	 * Set when a login is sent and cleared in onPause, so the button works again after the user
	 * leaves and comes back.
	 */
	public boolean isRequesting;
	/**
	 * Milliseconds before NetworkErrorRunnable runs, i.e. 8 seconds.
	 */
	private final int DELAYTIME = 8000;
	private Handler handler = new Handler();
	
	/**
	 * 卧谈登录为0，淘宝登录为1、2
	 */
	public int loginType; 
	private String checkCode;
	private RelativeLayout code_layout;
	private EditText checkCodeEdit;
	private ImageViewEx codeImage;
	/**
	 * 验证码接口地址
	 */
	public String checkcodeUrl;
	public String sessionId;
	public boolean isFirst;
	
	@Override
	public void onBackPressed() {
		backAction();
		super.onBackPressed();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		mContext = this;
		initView();
		setupListeners();
		
		// Defaults to 0; only type 0 shows the forgotten-password link, and other types change the
		// account hint.
		loginType = this.getIntent().getIntExtra("login_type", 0);
		if (loginType == 0) {
			mForgetPwd.setVisibility(View.VISIBLE);
		} else {
			mAccount.setHint(getString(R.string.tblogin_account_hint));
		}
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mForgetPwd = (TextView) findViewById(R.id.login_forget_password);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mAccount = (EditText) findViewById(R.id.login_account_edittext);
		mPassword = (EditText) findViewById(R.id.login_password_edittext);
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		codeImage = (ImageViewEx) findViewById(R.id.code_image);
		checkCodeEdit = (EditText) findViewById(R.id.check_code);
		code_layout = (RelativeLayout) findViewById(R.id.code_layout);
	}

	private void setupListeners() {
		mBackBtn.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		codeImage.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		isRequesting = false;
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// Drops the pending NetworkErrorRunnable so it cannot run after the screen stops, then
		// closes any open progress dialog.
		handler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAction();
			break;
		case R.id.login_forget_password:
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.login_btn:
			if (!isRequesting) { 
				login();
			}
			break;
		case R.id.code_image:
			getCode();
			break;
		default:
			break;
		}
	}
	
	private void backAction () {
		// Hides the keyboard for both fields before going back to EntryActivity.
		mImm.hideSoftInputFromWindow(mAccount.getWindowToken(), 0);
		mImm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
		Intent intent = new Intent(this, EntryActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private void login() {
		account = mAccount.getText().toString().trim();
		password = mPassword.getText().toString().trim();
		// Checks run in order: empty account, empty password, password shorter than 6 after
		// trimming, then no network. For example, " abc12 " trims to 5 characters and is rejected.
		if ("".equals(account)) {
			Toast.makeText(this, getString(R.string.input_account_not_null), Toast.LENGTH_SHORT).show();
			return;
		} else if ("".equals(password)) {
			Toast.makeText(this, getString(R.string.input_passwrod_not_null), Toast.LENGTH_SHORT).show();
			return;
		} else if (password.length() < 6) {
			Toast.makeText(this, getString(R.string.input_passwrod_limit), Toast.LENGTH_SHORT).show();
			return;
		} else if (!NetworkUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(this, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the branches, so the check-code branch below must clear it again when it
		// returns early.
		isRequesting = true;
		if (loginType == 0) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("username", account);
			requestParams.put("md5pass", Md5Utils.md5Hex(password));
			requestParams.put("PUT", "TRUE");
			new HupanLoginCallback(this, mContext).sendForm(requestParams);
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.put("username", account);
			requestParams.put("password", password);
			// Only type 2 needs a check code, and it reaches that type only through getCode.
			if (loginType == 2) {
				checkCode = checkCodeEdit.getText().toString().trim();
				if ("".equals(checkCode)) {
					Toast.makeText(this, getString(R.string.tblogin_code_empty), Toast.LENGTH_SHORT).show();
					// 未发起登录，允许再次点击
					isRequesting = false;
					return;
				} else {
					requestParams.put("session_id", sessionId);
					requestParams.put("checkcode", checkCode);
				}
			}
			new TaobaoLoginCallback(this, mContext).sendForm(requestParams);
		}
		// Cancelable, so the user can close it while the request is still pending.
		mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.login_progress_text), true, true);
		// Times out the request after DELAYTIME unless onStop removes it first.
		handler.postDelayed(new NetworkErrorRunnable(this, null), DELAYTIME);
	}

	/**
	 * Loads friends with the application context and starts an UploadLocalContactsTask.
	 */
	public final void preLoadDatas() {
		UserDataLoader.loadFriends(getApplicationContext());
		UploadLocalContactsTask uploadContactsTask = new UploadLocalContactsTask(this);
		uploadContactsTask.execute();
	}
	
	/**
	 * 验证码获取
	 */
	public final void getCode(){
		// Shows the code row and loads checkcodeUrl + "=" + sessionId without the cache, so each
		// tap fetches a new image. Setting loginType to 2 makes the next login send sessionId and
		// the entered code.
		checkCodeEdit.requestFocus();
		code_layout.setVisibility(View.VISIBLE);
		codeImage.loadImageNoCache(checkcodeUrl+"="+sessionId);
		loginType = 2;
	}
}
