package com.taobao.hupan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.User;

import unnamed.PushBroadcastReceiver;
import unnamed.StringConstants;

/**
 * Side navigation screen. Each row opens another screen, and the "new" markers on rows come from
 * flags in the private "hupan" preferences file.
 */
public class NavigationActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout rootLayout;
	private RelativeLayout livingItem;// 我的生活
	private RelativeLayout familyItem;// 家人听
	private RelativeLayout loverItem;// 恋人听
	private RelativeLayout recordItem;// 我的记录
	private RelativeLayout favoriteItem;// 我的收藏
	private RelativeLayout messageItem;// 消息
	private RelativeLayout settingItem;// 设置
	private RelativeLayout adviceItem; // 客服与帮助
	private TextView nameView;
	private TextView mTxtSettingNewFunc;//设置界面新功能图标
	private Bitmap bitmap;
	private PushBroadcastReceiver myPushReceiver;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	};

	@Override
	public void onClick(View v) {
		// The keys cleared below must match the keys read in changeNavigationStatus, or a marker
		// would never go away.
		SharedPreferences preferences = getSharedPreferences(
				"hupan", Context.MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.living_item:
			// The living row opens nothing new: it finishes this screen to return to the one
			// underneath, using a left-slide transition.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_MainPage), this);
			break;
		case R.id.family_item:
			Intent familyIntent = new Intent(NavigationActivity.this,
					ShareListFamilyActivity.class);
			// Family and lover rows open the same list screen. crowd_type 1 selects family and 2
			// selects lover.
			familyIntent.putExtra("crowd_type", 1);
			startActivity(familyIntent);
			// The flag is cleared when the row is opened, so the marker is gone once onResume
			// re-reads the flags.
			preferences.edit().putBoolean("family_new", false)
					.commit();
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_FamilyPage), this);
			break;
		case R.id.lover_item:
			Intent loverIntent = new Intent(NavigationActivity.this,
					ShareListFamilyActivity.class);
			loverIntent.putExtra("crowd_type", 2);
			startActivity(loverIntent);
			preferences.edit().putBoolean("love_new", false)
					.commit();
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_LoverPage), this);
			break;
		case R.id.record_item:
			Intent recordIntent = new Intent(NavigationActivity.this,
					HomePageActivity.class);
			startActivity(recordIntent);
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_PersonalPage), this);
			break;
		case R.id.favorite_item:
			Intent favoriteIntent = new Intent(NavigationActivity.this,
					FavoriteActivity.class);
			startActivity(favoriteIntent);
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_MyCollection), this);
			break;
		case R.id.message_item:
			Intent MessageIntent = new Intent(NavigationActivity.this,
					MessageActivity.class);
			startActivity(MessageIntent);
			preferences.edit()
					.putBoolean("new_message", false)
					.commit();
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_NewsPage), this);
			break;
		case R.id.setting_item:
			Intent settingsIntent = new Intent(NavigationActivity.this,
					SettingsActivity.class);
			startActivity(settingsIntent);
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_SetPage), this);
			break;
		case R.id.advice_item:
			Intent adviceIntent = new Intent(NavigationActivity.this,
					AsistantActivity.class);
			startActivity(adviceIntent);
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_Feedback), this);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);

		this.rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		loadBackgroud();
		initView();
		setupListeners();
		// The same receiver instance must be unregistered in onDestroy. Otherwise
		// LocalBroadcastManager keeps a reference to this activity after it is destroyed.
		myPushReceiver = new PushBroadcastReceiver(this, null);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("hupan_action_push");
		LocalBroadcastManager.getInstance(NavigationActivity.this)
				.registerReceiver(myPushReceiver, iFilter);

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(NavigationActivity.this)
				.unregisterReceiver(myPushReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop recycles the background bitmap and nulls it, so it has to be decoded again when
		// the activity comes back.
		loadBackgroud();
	}

	@Override
	protected void onResume() {
		// The name, markers and new-function badge are refreshed on every resume because other
		// screens change the flags they read.
		User user = HupanApplication.getInstance().getCurrentUser();
		if (user != null) {
			nameView.setText(user.getUserName());
			changeNavigationStatus();
			checkNewFunction();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The background is detached before the bitmap is recycled, so the view never draws a
		// recycled bitmap.
		this.rootLayout.setBackgroundDrawable(null);
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	/**
	 * A missing key reads as false, so each marker stays hidden until some other code sets its
	 * flag to true.
	 */
	public final void changeNavigationStatus() {

		SharedPreferences preferences = getSharedPreferences(
				"hupan", Context.MODE_PRIVATE);
		// 获取消息状态
		boolean isNewMessage = preferences.getBoolean(
				"new_message", false);
		// 获取新版本状态
		changeVersionUpdateStatus();
		boolean isNewFamily = preferences.getBoolean(
				"family_new", false);
		boolean isNewLove = preferences.getBoolean("love_new",
				false);

		ImageView msgIcon = (ImageView) findViewById(R.id.msgIcon);
		TextView msgNumView = (TextView) findViewById(R.id.msgNumValue);
		if (isNewMessage) {
			msgIcon.setBackgroundResource(R.drawable.message_icon);
			msgNumView.setVisibility(View.VISIBLE);
		} else {
			msgIcon.setBackgroundResource(R.drawable.message_icon_dis);
			msgNumView.setVisibility(View.GONE);
		}

		ImageView familyIcon = (ImageView) findViewById(R.id.family_icon);
		TextView familyNumView = (TextView) findViewById(R.id.familyMsgNum);
		if (isNewFamily) {
			familyIcon.setBackgroundResource(R.drawable.family_icon);
			familyNumView.setVisibility(View.VISIBLE);
		} else {
			familyIcon.setBackgroundResource(R.drawable.family_icon_dis);
			familyNumView.setVisibility(View.GONE);
		}

		ImageView loverIcon = (ImageView) findViewById(R.id.lover_icon);
		TextView loverNumView = (TextView) findViewById(R.id.loverMsgNum);
		if (isNewLove) {
			loverIcon.setBackgroundResource(R.drawable.lover_icon);
			loverNumView.setVisibility(View.VISIBLE);
		} else {
			loverIcon.setBackgroundResource(R.drawable.lover_icon_dis);
			loverNumView.setVisibility(View.GONE);
		}
	}

	private void changeVersionUpdateStatus() {

		// This is the only place the version row is made visible. When no update is pending, the
		// row keeps whatever visibility it already has.
		if (ApplicationHelper.isShouldUpdate()) {

			RelativeLayout versionLayout = (RelativeLayout) findViewById(R.id.navi_version);
			TextView versionView = (TextView) findViewById(R.id.txtVersionValue);
			versionLayout.setVisibility(View.VISIBLE);
			versionView.setText(ApplicationHelper.getStrServerversion());
		}
	}
	
	/**
	 * 检查新功能
	 */
	private void checkNewFunction(){
		User user = HupanApplication.getInstance().getCurrentUser();
		// These preferences are per user, in a file named "user_" plus the user id. This needs a
		// current user; onResume checks for one before calling here.
		SharedPreferences userPreferences = getSharedPreferences("user_" + user.getUserId(), Context.MODE_PRIVATE);
		boolean isShowSettingNewFunc = false;
		// The badge shows if any key in StringConstants.NEW_FUNCTION_KEYS has not been stored as true.
		for(int i = 0; i < StringConstants.NEW_FUNCTION_KEYS.length; i++){
			if(!userPreferences.getBoolean(StringConstants.NEW_FUNCTION_KEYS[i], false)){
				isShowSettingNewFunc = true;
				break;
			}
		}
		if(isShowSettingNewFunc){
			mTxtSettingNewFunc.setVisibility(View.VISIBLE);
		}else{
			mTxtSettingNewFunc.setVisibility(View.GONE);
		}
	}

	private void initView() {

		nameView = (TextView) findViewById(R.id.navi_my_name);
		livingItem = (RelativeLayout) findViewById(R.id.living_item);
		familyItem = (RelativeLayout) findViewById(R.id.family_item);
		loverItem = (RelativeLayout) findViewById(R.id.lover_item);
		recordItem = (RelativeLayout) findViewById(R.id.record_item);
		favoriteItem = (RelativeLayout) findViewById(R.id.favorite_item);
		messageItem = (RelativeLayout) findViewById(R.id.message_item);
		settingItem = (RelativeLayout) findViewById(R.id.setting_item);
		adviceItem = (RelativeLayout) findViewById(R.id.advice_item);
		mTxtSettingNewFunc = (TextView) findViewById(R.id.setting_new_func);

	}

	private void loadBackgroud() {

		// The field is null on first create and after every onStop, so in practice the image is
		// decoded each time the screen becomes visible.
		if (this.bitmap == null) {
			// Decode failures, including errors such as running out of memory, are swallowed. The
			// screen then simply has no background.
			try {

				this.bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.navigation_bg);

			} catch (Exception e) {

			} catch (Throwable e) {

			}
		}

		if (this.bitmap != null) {

			BitmapDrawable bd = new BitmapDrawable(this.bitmap);
			// REPEAT tiles the image over the whole root layout instead of stretching it.
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bd.setDither(true);
			rootLayout.setBackgroundDrawable(bd);
		}
	}

	private void setupListeners() {
		livingItem.setOnClickListener(this);
		familyItem.setOnClickListener(this);
		loverItem.setOnClickListener(this);
		recordItem.setOnClickListener(this);
		favoriteItem.setOnClickListener(this);
		messageItem.setOnClickListener(this);
		settingItem.setOnClickListener(this);
		adviceItem.setOnClickListener(this);
	}
}
