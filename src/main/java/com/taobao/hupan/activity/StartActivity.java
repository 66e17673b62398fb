/*
 * Runs as the launch splash screen and decides where the app goes next. Optional debug settings
 * are applied first. A cached holiday image may then be shown once per day, or the holiday data is
 * refetched, and a launcher shortcut is requested on the first run. With no logged-in user, the
 * entry screen opens after a delay. A user with a lock password goes straight to the lock check.
 * Any other user gets a profile preload and, after a delay (longer when the holiday image is
 * shown), the main list. A login-token request goes out at most once per day of the year, and
 * startup logging runs on every path.
 */
package com.taobao.hupan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.lock.ConfirmLockActivity;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.CurrentUserInfo;

import java.util.Calendar;

import unnamed.ApiRequest;
import unnamed.GoEntryTask;
import unnamed.GoMainTask;
import unnamed.HolidayRequest;
import unnamed.LogTrackRequest;
import unnamed.LoginTokenRequest;
import unnamed.RequestParams;
import unnamed.TimeFormatUtil;
import unnamed.UserDataLoader;

/**
 * 启动页面
 */
public class StartActivity extends BaseActivity {
	/**
	 * Main-thread handler used to delay the move off the splash screen.
	 */
	private Handler handler = new Handler();
	/**
	 * One second by default; raised to three seconds when the holiday image is showing.
	 */
	private int delayMillis = 1000;
	
	// 用户信息
	public CurrentUserInfo loginedUserInfo;
	
	/** 是否节假日 */
	private boolean isHoliday;
	
	/**
	 * 判断并显示节日首页
	 */
	private void checkHoliday() {
		// A cached start or end time of -1 means no holiday window is stored, which leaves its
		// date string empty and skips the display branch.
		SharedPreferences sharedPreferences = this.getSharedPreferences("hupan",MODE_PRIVATE);
		
		long holidaySart = sharedPreferences.getLong("holiday_start_time", -1);
		long holidayEnd = sharedPreferences.getLong("holiday_end_time", -1);
		
		String startTime = holidaySart == -1 ? "" : TimeFormatUtil.formatTime("yyyy-MM-dd", holidaySart);
		String endTime = holidayEnd == -1 ? "" : TimeFormatUtil.formatTime("yyyy-MM-dd", holidayEnd);
		
		String currentDate = sharedPreferences.getString("holiday_latest_update", "");
		String url = sharedPreferences.getString("holiday_imageurl", "");
		
		ImageViewEx holidayImageView = new ImageViewEx(this);
		holidayImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The image is shown only when the cached update date compares at or after the start and
		// at or before the end, and "holiday_latest_show" is empty or holds a different date, so
		// it appears at most once per day.
		if(!TextUtils.isEmpty(currentDate) && !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)
				&& TimeFormatUtil.compareDate(currentDate, startTime) >= 0 && TimeFormatUtil.compareDate(currentDate, endTime) <= 0){
			String latestShow = sharedPreferences.getString("holiday_latest_show", "");		
			if(TextUtils.isEmpty(latestShow) || TimeFormatUtil.compareDate(currentDate, latestShow) != 0){
				isHoliday = true;
				// 标记当天已经显示过节假日页面
				sharedPreferences.edit().putString("holiday_latest_show", TimeFormatUtil.getCurrentDate()).commit();
				
				holidayImageView.loadImage(url);
				// Added full-screen over start_layout, so setContentView must have run first.
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				ViewGroup layout = (ViewGroup)findViewById(R.id.start_layout);
				layout.addView(holidayImageView, layoutParams);
			}
		}else{
			// Outside a valid window, holiday data is refetched only when the cached update date
			// is missing or is not today.
			if(TextUtils.isEmpty(currentDate) || !TimeFormatUtil.getCurrentDate().equals(currentDate)){
				// 获取节假日节假日信息
		        HolidayRequest hr = new HolidayRequest(this,getApplicationContext());
		        hr.execute(null);
			}	
		}
	}

	/** 
	 * 创建快捷方式 
	 */
	private void createShortCut() {
		// The shortcut relaunches this activity as a MAIN/LAUNCHER entry, and "duplicate" false
		// asks the launcher not to add a second copy.
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN); 
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
		shortcutIntent.setClassName(this, getClass().getName()); 
	 
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent); 
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name)); 
		intent.putExtra("duplicate",false); 

		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,R.drawable.ic_launcher); 
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconResource); 
		
		sendBroadcast(intent);
	}
	
    public final void goEntry() {
    	Intent intent=new Intent(StartActivity.this,EntryActivity.class);
    	startActivity(intent);
    	// overridePendingTransition must follow startActivity or finish for the slide animation to
    	// apply.
    	finish();
    	//setting Transition animation     
  		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
	
	public final void goMain() {
		Intent intent=new Intent(StartActivity.this,ShareListActivity.class);
		startActivity(intent);
		finish();
		//setting Transition animation     
  		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	
	//批量加载数据(get others)
    private void proLoadDatas(){
    	// Needs loginedUserInfo to be non-null, so it is called only on the logged-in path.
    	UserDataLoader.loadProfile(getApplicationContext(), loginedUserInfo.getUserId());
    }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before checkHoliday looks up start_layout.
		setContentView(R.layout.start);
		
		// In debug mode the stored endpoint switch and the log setting are applied before any
		// request is made.
		if(ApiRequest.debugMode){
			SharedPreferences sharedPreferences = this.getSharedPreferences("hupan",MODE_PRIVATE);
			ApiRequest.switchUrl = sharedPreferences.getInt("SwitchUrl", 0);
			boolean isEnableUserLog = sharedPreferences.getBoolean("turn_on_user_track_file_log",false);
			HupanUserLogTrack.configure(isEnableUserLog,this,false);
		}
		
		// 校验节假日
		checkHoliday();
		
		// 如果是第一次进入应用
        SharedPreferences sharedPreferences = this.getSharedPreferences("hupan",MODE_PRIVATE);
		// The flag is cleared before the shortcut is created, so the shortcut request is sent only
		// on the first launch.
		boolean isFirstEnter = sharedPreferences.getBoolean("isFirst", true);
		if (isFirstEnter){
		    sharedPreferences.edit().putBoolean("isFirst", false).commit();
		    createShortCut();
		}

		loginedUserInfo = HupanApplication.getInstance()
				.getLoginedUserInfo();
		if (loginedUserInfo == null) { //不存在一个可供登录用户
			handler.postDelayed(new GoEntryTask(this), delayMillis);
		} else { 
		    
		    long userId = loginedUserInfo.getUserId();
		    SharedPreferences userPreferences = getSharedPreferences("user_" + userId, MODE_PRIVATE);
		    
		    // Day of the year of the last token request for this user. Example: stored 45 and
		    // today 46 sends a request and stores 46, while a second launch on day 46 skips it.
		    int loginDay = userPreferences.getInt("login_day", 0);
		    Calendar cal = Calendar.getInstance();
		    cal.setTimeInMillis(System.currentTimeMillis());
		    int day = cal.get(Calendar.DAY_OF_YEAR);
		    
		    if (loginDay == 0 || loginDay != day) {
    		    RequestParams param = new RequestParams();
    		    param.put("PUT", "");
                LoginTokenRequest loginTokenRequest = new LoginTokenRequest(StartActivity.this, getApplicationContext());
                loginTokenRequest.execute(param);
		    
                userPreferences.edit().putInt("login_day", day).commit();
		    }
		    
		    //如果用户设置了密码锁，则进入密码验证界面
		    boolean hasLock = userPreferences.getBoolean("has_lock", false);
		    String lockPassword = userPreferences.getString("lock_password", "");
		    // A lock counts only when a non-empty password is stored; the lock screen opens at
		    // once, with no delay and no profile preload.
		    if(hasLock && !"".equals(lockPassword)){
		        Intent intent = new Intent(StartActivity.this,ConfirmLockActivity.class);
                startActivity(intent);
                finish();
		    } else {
                // isHoliday was set by checkHoliday above, so showing the holiday image keeps it
                // on screen for three seconds.
                if(isHoliday){
                    delayMillis = 3000;
                }
                proLoadDatas();
			    handler.postDelayed(new GoMainTask(this), delayMillis);
		    }
		}
        
        // Runs on every path, including after finish() has been called for the lock screen.
        HupanUserLogTrack.sendLogEvent(this, "startup");
        HupanUserLogTrack.initTracking(this);
        HupanUserLogTrack.sendStartupLog(this, new LogTrackRequest(this, false));
	}
}
