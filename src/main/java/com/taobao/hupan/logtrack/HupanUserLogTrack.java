/*
 * Wraps a statistics helper in static calls to enable, configure and record tracking events, and
 * sends startup and login pings whose URLs join a check URL from resources with the TTID. The
 * startup ping depends on a stored "ttid_time" timestamp. That value is read from the helper's own
 * storage and then from default shared preferences, and saveTtidTime writes it to both. The login
 * ping depends on the "isFirstLogin" preference, which only clearFirstLogin turns off. As a
 * broadcast receiver, each received intent runs the startup check.
 */
package com.taobao.hupan.logtrack;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;

import unnamed.ApiRequest;
import unnamed.LogTrackRequest;
import unnamed.RequestParams;
import unnamed.StatisticsHelper;
import unnamed.TrackRequest;

public class HupanUserLogTrack extends BroadcastReceiver {
	/**
	 * 非调试模式下为该activity启用统计.
	 * 
	 * @param activity
	 * 			需要被追踪的activity
	 */
	public static void trackActivity(Activity activity) {
		// Crash restart is only enabled outside debug mode.
		if(!ApiRequest.debugMode){
			StatisticsHelper.enableCrashRestart(activity);
		}
	}
	
	/**
	 * 初始化数据统计信息.
	 * 
	 * @param context
	 * 			上下文
	 */
	public static void initTracking(Context context) {
		// The helper is switched on before it is initialised with the context.
		StatisticsHelper.setEnabled(true);
		StatisticsHelper.init(context);
	}
	
	/**
	 * 发送埋点数据
	 * @param context 上下文
	 * @param eventName 事件名
	 */
	public static void sendLogEvent(Context context,String eventName){

		// When statistics are disabled, the event is dropped without building a request.
		if(StatisticsHelper.isEnabled()){
			TrackRequest tr = new TrackRequest(context,eventName);
			tr.execute(new RequestParams());
		}
	}
	public static void sendStartupLog(Context context,LogTrackRequest request){

		// Nothing is sent when statistics are disabled or either argument is null.
		if(StatisticsHelper.isEnabled() && context != null && request != null){
			long time = getTtidTime(context);
			String ttidCheckUrl = context.getResources().getString(R.string.url_ttid_check);
			String param = "ttid=";
			String ttid = ttidCheckUrl + param +ApplicationHelper.getTTID();
			StringBuffer sb = new StringBuffer(ttid);
			sb.append("&imei=");
			sb.append(ApplicationHelper.getDeviceId());
			String url= sb.toString();
			// Example: no stored time (0) adds "startup1"; a time stored 25 hours ago exceeds
			// 86,400,000 ms and adds "startup"; one stored 2 hours ago returns without sending.
			// This method never updates the stored time itself, so it must be saved through
			// saveTtidTime to hold the daily limit.
			if(time <= 0){
				url += "&clt_act=startup1";
			}else{//1天发一次
				long current = System.currentTimeMillis();
				if(current - time > 24 * 60 * 60 * 1000){
					url +=  "&clt_act=startup";
				}else{
					return;
				}
			}
			request.setUrl(url);
			// The cast selects the execute overload that takes request parameters.
			request.execute((RequestParams) null);
		}
	}
	
	public static void recordEvent(String value,Context context) {
		StatisticsHelper.onButtonClicked(value, context);
	}
	
	/**
	 * 启动或者关闭数据统计
	 * @param isEnabled true，打开统计，false为关闭统计
	 */
	public static void setEnabled(boolean isEnabled){
		StatisticsHelper.setRunning(isEnabled);
	}
	
	/**
	 * true打开日志，请在调试的时候使用，false为关闭日志
	 * @param isDebug 打开调试
	 * @param context 上下文
	 * @param isOpenSyncReport 是否发送日志
	 */
	public static void configure(boolean isDebug,Context context,boolean isOpenSyncReport){
		StatisticsHelper.setLocalRecord(isDebug,isOpenSyncReport,context);
	}
	
	/**
	 * 设置当前用戶id
	 * @param context 上下文
	 */
	public static void setUserId(Context context){
		StatisticsHelper.updateAccount(String.valueOf(HupanApplication.getInstance().getCurrentUser().getUserId()), context);
	}
	
	public static void sendLoginLog(Context context,LogTrackRequest request){
		if(StatisticsHelper.isEnabled() && context != null && request != null){
			if(isFirstLogin(context)){
				String ttidCheckUrl = context.getResources().getString(R.string.url_ttid_check);
				String param = "ttid=";
				// Unlike the startup URL, no device id is appended.
				String ttid = ttidCheckUrl + param +ApplicationHelper.getTTID();
				StringBuffer sb = new StringBuffer(ttid);
				String url= sb.toString();
				url += "&clt_act=login1";
				request.setUrl(url);
				request.execute((RequestParams) null);
				// The first-login flag is not cleared here, so this repeats on every call until
				// clearFirstLogin runs.
				sendLogEvent(context,"firstlogin");
			}
		}
	}
	
	public static void recordLog(String value, Context context) {
		StatisticsHelper.userRegister(value,context);
	}
	
	public static long getTtidTime(Context context){
		SharedPreferences sp;
		
		long time = StatisticsHelper.readLong("ttid_time", context);
		// A zero result means the key is missing, so preferences are tried next; if both lack it,
		// 0 is returned.
		if(time == 0){//如果第一种方式取不到，则用SharePreferences方式读取
			sp = PreferenceManager.getDefaultSharedPreferences(context);
			time = sp.getLong("ttid_time", 0L);
		}
		return time;
	}
	
	public static void saveTtidTime(Context context){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor ed=sp.edit();
	    ed.putLong("ttid_time", System.currentTimeMillis());
	    ed.commit();
	    
	    // Writing to both stores lets either lookup in getTtidTime find the value. Each write
	    // takes its own currentTimeMillis reading, so the two may differ by a few milliseconds.
	    StatisticsHelper.saveLong("ttid_time", context, System.currentTimeMillis());
	}
	
	public static boolean isFirstLogin(Context context){
		boolean isFirst = true;
		SharedPreferences sp;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// When the key is absent, true is returned, so a fresh install counts as a first login.
		isFirst = sp.getBoolean("isFirstLogin", true);
		return isFirst;
	}
	
	public static void clearFirstLogin(Context context){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor ed=sp.edit();
	    ed.putBoolean("isFirstLogin", false);
	    ed.commit();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		sendStartupLog(context, new LogTrackRequest(context, false));
	} 
}
