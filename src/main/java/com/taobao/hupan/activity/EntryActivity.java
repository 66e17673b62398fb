/*
 * Runs the entry screen: buttons for register, password login, Taobao login, and QQ or Weibo
 * sign-in, with a topic list shown under a header. loadTopic fills the list from a cached JSON
 * string in preferences, falling back to a raw resource, and then asks the server for newer topics
 * when a network is present. QQ sign-in returns to this activity with a token in its intent, and
 * onCreate hands that token to ThirdPartyLoginHelper. In debug mode, tapping the header opens a
 * server picker and tapping the login area offers to turn on log tracking. bShouldUninitTBS
 * records whether this screen was left for another screen, which decides what onDestroy does.
 */
package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.NaviShareAdapter;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.Topic;
import com.tencent.tauth.TAuthView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ApiRequest;
import unnamed.LogUtils;
import unnamed.ModelJsonParser;
import unnamed.NavTopicRequest;
import unnamed.NetworkUtil;
import unnamed.OauthInfoRequest;
import unnamed.QQAuthReceiver;
import unnamed.RequestParams;
import unnamed.ServerSwitchListener;
import unnamed.ThirdPartyLoginHelper;
import unnamed.UserTrackDisableListener;
import unnamed.UserTrackEnableListener;

public class EntryActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	public NaviShareAdapter mAdapter;
	public Context mContext;

	public String secretKey;
	private ViewGroup turnOnLogStatButton;
	private View headLayout;

	private ThirdPartyLoginHelper thirdLoginUtils;
	public ArrayList<Topic> mTopicList = new ArrayList<Topic>();
	/**
	 * Comma-separated permission list sent as the scope extra to the QQ auth view.
	 */
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	private Button mRegisterBtn;
	private Button mLoginBtn;
	private Button tbLoginBtn;
	private Button qqLoginBtn;
	private Button weiboLoginBtn;
	/**
	 * Stays true unless the user leaves through register, login or QQ auth; only then does
	 * onDestroy skip turning user tracking back on.
	 */
	public boolean bShouldUninitTBS = true;

	/**
	 * Opens the QQ auth view with the client id, scope and target, then finishes this activity.
	 */
	public final void auth(String client_id, String target) {
		Intent intent = new Intent(mContext, TAuthView.class);
		intent.putExtra("client_id", client_id);
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		// The receiver is registered on the application context, so it stays registered after this
		// activity finishes on the next lines.
		getApplicationContext().registerReceiver(new QQAuthReceiver(), new IntentFilter(TAuthView.AUTH_BROADCAST));
		startActivity(intent);
		bShouldUninitTBS = false;
		finish();
	}

	/**
	 * The header and login area get click listeners only in debug mode, so the matching onClick
	 * cases cannot fire otherwise.
	 */
	private void initTurnOnLogStat() {
		if (ApiRequest.debugMode) {
			headLayout = findViewById(R.id.head_layout);
			headLayout.setOnClickListener(this);
			turnOnLogStatButton = (ViewGroup) findViewById(R.id.hupan_login_register_layout);
			turnOnLogStatButton.setOnClickListener(this);
		}
	}

	private void initViews() {
		mRegisterBtn = (Button) findViewById(R.id.register_button);
		mRegisterBtn.setOnClickListener(this);
		mLoginBtn = (Button) findViewById(R.id.login_button);
		mLoginBtn.setOnClickListener(this);
		tbLoginBtn = (Button) findViewById(R.id.tb_login_button);
		tbLoginBtn.setOnClickListener(this);
		qqLoginBtn = (Button) findViewById(R.id.qq_login_button);
		qqLoginBtn.setOnClickListener(this);
		weiboLoginBtn = (Button) findViewById(R.id.weibo_login_button);
		weiboLoginBtn.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.entry_listView);
		View head = getLayoutInflater().inflate(R.layout.entry_list_head, null);
		// The header is added before setAdapter; the adapter holds mTopicList itself, so later
		// changes to that list appear after notifyDataSetChanged.
		mListView.addHeaderView(head);
		mAdapter = new NaviShareAdapter(this, mTopicList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Shows cached topics at once, then requests fresher ones. Both the raw-resource read and JSON
	 * parse failures leave the current list untouched.
	 */
	private void loadTopic() {
		ArrayList<Topic> topicList = null;
		SharedPreferences pref = getSharedPreferences("hupan",
				Context.MODE_PRIVATE);
		// An empty string here means nothing is cached yet, so the bundled entry_topic resource is
		// read instead.
		String json = pref.getString("navi_topic", "");
		if (TextUtils.isEmpty(json)) {
			StringBuilder sb = new StringBuilder();
			InputStream is = null;
			BufferedReader reader = null;
			try {
				is = getResources().openRawResource(R.raw.entry_topic);
				reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				while (true) {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					// Lines are joined without newlines, which still gives valid JSON since line
					// breaks in JSON are only whitespace.
					sb.append(line);
				}
				json = sb.toString();

				// The resource text is cached so later launches skip the raw read; commit writes
				// it synchronously.
				pref.edit().putString("navi_topic", sb.toString()).commit();
			} catch (Exception e) {
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (reader != null) {
						reader.close();
					}
				} catch (Exception e) {

				}
			}
		}

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				topicList = new ArrayList<Topic>();
				ModelJsonParser.parseTopicList(jsonObject, topicList, 0);
			} catch (Exception e) {
				LogUtils.logError(e.getClass().toString(), e.getMessage());
			}
		}

		// The visible list is replaced only when parsing produced at least one topic, so a bad or
		// empty cache keeps what is shown.
		if (topicList != null && topicList.size() > 0) {
			mTopicList.clear();
			mTopicList.addAll(topicList);
			mAdapter.notifyDataSetChanged();
		}

		if (NetworkUtil.isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			// With topics present, the first topic's id is sent as start_id; with none, the
			// request goes without it.
			if (mTopicList.size() > 0) {
				params.put("start_id", mTopicList.get(0).getTopicId());
			}
			new NavTopicRequest(this, this).sendForm(params);
		}
	}

	/**
	 * Sends the provider name, "qq" or "weibo", to OauthInfoRequest, which also gets this activity
	 * and the type.
	 */
	private void oauthInfo(String type) {
		RequestParams params = new RequestParams();
		params.put("provider", type);
		new OauthInfoRequest(this, mContext, type).sendForm(params);
	}

	private void setTurnOnLogStat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.toast_title))
				.setMessage(mContext.getString(R.string.turn_on_file_log))
				.setPositiveButton(R.string.ok_btn,
						new UserTrackEnableListener(this))
				.setNegativeButton(R.string.cancel_btn,
						new UserTrackDisableListener(this)).show();
	}

	private void switchUrl() {
		// Six server choices; ServerSwitchListener handles the tapped item.
		final CharSequence[] items = {
				getString(R.string.url_hupan_publish),
				getString(R.string.url_hupan_test1),
				getString(R.string.url_hupan_test2),
				getString(R.string.url_hupan_test3),
				getString(R.string.url_hupan_test4),
				getString(R.string.url_hupan_test5) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.let_us_do_better));
		builder.setItems(items, new ServerSwitchListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_button:
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_Register),
					mContext);
			startActivity(new Intent(this, RegisterStepOneActivity.class));
			bShouldUninitTBS = false;
			finish();
			break;
		case R.id.login_button:
			HupanUserLogTrack
					.recordEvent(getString(R.string.LogStat_Login), mContext);
			Intent intent = new Intent(this, LoginActivity.class);
			// login_type 0 opens LoginActivity for password login and 1 for Taobao login; any
			// from_lock value from the incoming intent, even null, is passed on.
			intent.putExtra("login_type", 0);
			intent.putExtra("from_lock", getIntent().getStringExtra("from_lock"));
			startActivity(intent);
			bShouldUninitTBS = false;
			finish();
			break;
		case R.id.tb_login_button:
			HupanUserLogTrack.recordEvent(
					getString(R.string.LogStat_TBLogin), mContext);
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("login_type", 1);
			intent.putExtra("from_lock", getIntent().getStringExtra("from_lock"));
			startActivity(intent);
			bShouldUninitTBS = false;
			finish();
			break;
		case R.id.qq_login_button:
			HupanUserLogTrack
					.recordEvent(getString(R.string.LogStat_QQLogin), mContext);
			// QQ and Weibo only start the OAuth info request here, so this activity stays open and
			// bShouldUninitTBS is unchanged.
			oauthInfo("qq");
			break;
		case R.id.weibo_login_button:
			HupanUserLogTrack
					.recordEvent(getString(R.string.LogStat_WBLogin), mContext);
			oauthInfo("weibo");
			break;
		case R.id.head_layout:
			if (ApiRequest.debugMode) {
				switchUrl();
			}
			break;
		case R.id.hupan_login_register_layout:
			// No debug check here because the listener for this id is attached only in debug mode.
			setTurnOnLogStat();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		// mContext is set first because auth, the dialogs and the adapter's callbacks use it.
		mContext = this;
		thirdLoginUtils = new ThirdPartyLoginHelper(this);
		// back from the QQ sign-in screen with its token (QQAuthReceiver)
		String qqToken = getIntent().getStringExtra(TAuthView.ACCESS_TOKEN);
		if (qqToken != null) {
			// The QQ token and open id arrive as extras when this activity is relaunched after QQ
			// sign-in.
			thirdLoginUtils.loginWithThirdParty("qq", qqToken, getIntent().getStringExtra(TAuthView.OPENID));
		}
		// initViews must come before loadTopic, which calls notifyDataSetChanged on the adapter
		// created there.
		initViews();
		initTurnOnLogStat();
		loadTopic();
	}

	@Override
	protected void onDestroy() {
		//restore the enable status of uploading user tracker
		if (bShouldUninitTBS) {
			HupanUserLogTrack.setEnabled(true);
		}
		super.onDestroy();
	}

}
