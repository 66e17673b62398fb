/*
 * Holds process-wide static state: app context, main-thread Handler and thread id, display
 * metrics, version and device ids, the user agent, the network type and the foreground flag.
 * initEnv must run first, since most getters read fields it fills, and getDeviceId,
 * getTopActivityName and isApplicationBroughtToBackground use mContext directly. The singleton
 * instance serves as the CommuTypeListener handed to NetBroadCastReceiver; its commuTypeChange
 * callback updates commType and rebroadcasts it locally. uninitEnv unregisters that receiver.
 */
package com.obrilia.android.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrilia.android.http.NetBroadCastReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;

import unnamed.CommuTypeListener;
import unnamed.DataDirectory;
import unnamed.DiskCache;
import unnamed.IntentActions;

public class ApplicationHelper implements CommuTypeListener
{
    private static Context mContext;
    private static Handler mHandler;
    private static long mainUiThreadId;

    /**
     * Value getDensity returns until initEnv replaces it with the display density.
     */
    private static float density = 180;
    private static int width;
    private static int height;
    private static String strMarketType = "";
    private static String strUserAgent;
    private static String strLocalversion = "";
    private static String strServerversion;
    private static String strDeviceId;
    private static String updateDesc;//版本更新简介
    private static String downloadUrl;//版本更新url
    private static int versionCode; //当前应用版本号
    /**
     * Written by setBackgroundState from BaseActivity's stop and resume paths; true means the
     * background broadcast was sent and the foreground one has not followed.
     */
    private static boolean backgroundStat = false;

    private static boolean isHighDisplay = true;
    private static ApplicationHelper s_ins = null;
    private static int commType;
    private static final int ScreenType_480_850 = 0;
    /**
     * 480*800
     */
    private static final int ScreenType_480_800 = 1;
    /**
     * 455*320
     */
    private static final int ScreenType_455_320 = 2;

    
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values: density 1.5,
     * dp 3 gives 4.5 + 0.5 = 5.0, so 5.
     */
    public static int dipToPx(float dp)
    {
        return (int) (getDensity() * dp + 0.5f);
    }

    public static boolean getBackgroundState() {
		return backgroundStat;
	}

	public static int getCommType()
    {
        return commType;
    }

    public static Context getContext()
    {
        return mContext;
    }

    public static float getDensity()
    {
        return density;
    }

    /**
     * Resolves and caches the id on first use: the telephony device id first; if that throws or is
     * empty, a UUID kept in shared preferences, created and committed once so later launches reuse
     * it.
     */
    public static String getDeviceId()
    {
        if (TextUtils.isEmpty(strDeviceId))
        {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            try{
                strDeviceId = telephonyManager.getDeviceId();
            }catch(Throwable e) {
            	e.printStackTrace();
            }
            
            if (TextUtils.isEmpty(strDeviceId))
            {
                // Using a GUID
                SharedPreferences pref = mContext.getSharedPreferences("AZUSPREF", 0);
                strDeviceId = pref.getString("APP_DEVICEID", "");
                if (TextUtils.isEmpty(strDeviceId))
                {
                    strDeviceId = UUID.randomUUID().toString();

                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("APP_DEVICEID", strDeviceId);
                    edit.commit();
                }
            }
        }

        return strDeviceId;
    }

    public static String getDownloadUrl()
    {
        return downloadUrl;
    }

    public static ApplicationHelper getInstance()
    {
        if (null == s_ins)
        {
            s_ins = new ApplicationHelper();
        }
        return s_ins;
    }

    public static Handler getMainHandler()
    {
        return mHandler;
    }

    public static long getMainUiThreadId()
    {
        return mainUiThreadId;
    }

    public static int getScreenHeight()
    {
        return height;
    }

    /**
     * Branches are tested in order, and a size matching none falls back to 0, the same value as
     * the large type: 720×1280 gives 0, 480×800 gives 1, 320×240 gives 2, 600×400 gives 0.
     */
    public static int getScreenSizeType()
    {
        int type = 0;
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();

        if (screenWidth >= 480 && screenHeight >= 850)
        {
            type = ScreenType_480_850;
        }
        else if (screenWidth == 480 && screenHeight == 800)
        {
            type = ScreenType_480_800;
        }
        else if (screenWidth <= 480 && screenHeight <= 320)
        {
            type = ScreenType_455_320;
        }
        return type;
    }

    public static int getScreenWidth()
    {
        return width;
    }

    public static String getStrDeviceId()
    {
        return strDeviceId;
    }

    public static String getStrLocalversion()
    {
        return strLocalversion;
    }

    public static String getStrMarketType()
    {
        return strMarketType;
    }

    public static String getStrServerversion()
    {
        return strServerversion;
    }

    public static String getStrUserAgent()
    {
        return strUserAgent;
    }

    /**
     * Reads the first line of the asset ttid.dat and caches it in strMarketType; any failure,
     * including an empty file whose readLine returns null, leaves it empty, so the next call tries
     * again.
     */
    public static String getTTID()
    {
        if (TextUtils.isEmpty(strMarketType) && mContext != null) {
        	InputStream inStream = null;
            BufferedReader bufReader = null;
            try {
                inStream = mContext.getAssets().open("ttid.dat");
                bufReader = new BufferedReader(new InputStreamReader(inStream));
                strMarketType = bufReader.readLine().trim();
            } catch (Throwable e) {
            	e.printStackTrace();
            }finally{
            	try{
	            	if(bufReader!=null) {
	            		bufReader.close();
	            	}
	            	
	            	if(inStream!=null) {
	            		inStream.close();
	            	}
            	}catch(Throwable t){
            		t.printStackTrace();
            	}
            }
        }
        return strMarketType;
    }
    
    /**
     * Returns the short class name of the front task's top activity, or null when no task comes
     * back; for a class inside its own package the name is relative and starts with a dot.
     */
    public static String getTopActivityName() {
		final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		final String activityName;
		if (!taskInfo.isEmpty()) {
			ComponentName topActivity = taskInfo.get(0).topActivity;
			activityName = topActivity.getShortClassName();

		} else {
			activityName = null;
		}

		return activityName;
	}
    
    public static String getUpdateDesc()
    {
        return updateDesc;
    }


    /**
     * Built once and cached, so the strLocalversion and getTTID values seen on the first call stay
     * in it.
     */
    public static String getUserAgent()
    {
        if (TextUtils.isEmpty(strUserAgent))
        {
            // (hupanN7/2220)(Android;HTC Desire;4.3)(ttid)
            StringBuilder userAgentBuilder = new StringBuilder();
            userAgentBuilder.append("(hupan").append(strLocalversion).append(")(").append("Android;")
                    .append(Build.DEVICE).append(";").append(Build.VERSION.RELEASE).append(")(").append(getTTID())
                    .append(")");

            strUserAgent = userAgentBuilder.toString();
        }

        return strUserAgent;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static void initEnv(Context context)
	{
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        // The calling thread's id is stored as the main UI thread id, so initEnv has to be called
        // on the main thread.
        mainUiThreadId = Thread.currentThread().getId();
        
        density = mContext.getResources().getDisplayMetrics().density;
        width = mContext.getResources().getDisplayMetrics().widthPixels;
        height = mContext.getResources().getDisplayMetrics().heightPixels;

        // Order matters: mContext is set above for getDeviceId, and strLocalversion is read before
        // getUserAgent so the version ends up in the cached string.
        strDeviceId = getDeviceId();
        try
		{
			strLocalversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		    strLocalversion = "";
			e.printStackTrace();
		}
        
        strUserAgent = getUserAgent();

        // The threshold is 480×800: 480×854 counts as high, 320×480 does not.
        if (width >= 480 && height >= 800) {
            isHighDisplay = true;
        } else {
            isHighDisplay = false;
        }

        // The network type is queried once here; later changes arrive through commuTypeChange.
        receiver = new NetBroadCastReceiver(getInstance());
        commType = receiver.getNetworkType(mContext);
        
        mContext.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        
        // The 2 GB bound needs the L suffix, since 2*1024*1024*1024 = 2,147,483,648 is one past
        // Integer.MAX_VALUE and would overflow as int; the first bound is 268,435,456. Failures
        // here and in the data-dir setup are printed and don't stop initEnv.
        try {
            // init the disk cache
        	DiskCache.initCache(mContext, 256 * 1024 * 1024, 2 * 1024 * 1024 * 1024L);
		} catch (Throwable t) {
        	t.printStackTrace();
        }
        
        try {
            // init the data dir
        	DataDirectory.initDataDirs(mContext);
		} catch (Throwable t) {
        	t.printStackTrace();
        }
	}
    
    /**
     * True only when the front task's top activity belongs to another package; an empty task list
     * gives false.
     */
    public static boolean isApplicationBroughtToBackground() {
		final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			return (!topActivity.getPackageName().equals(mContext.getPackageName()));
		}

		return false;
	}
    


    public static boolean isHighDisplay() {

        return isHighDisplay;
    }

    public static boolean isShouldUpdate()
    {
        return shouldUpdate;
    }

    /**
     * Inverse of dipToPx with the same rounding: 48 px at density 1.5 gives 32 + 0.5, so 32.
     */
    public static int pxToDip(float px)
    {
        return (int) (px / getDensity() + 0.5f);
    }

    /**
     * 设置是否进入后台
     *
     * @param state false:应用在前台；true：应用在后台
     */
    public static void setBackgroundState(boolean state) {
        backgroundStat = state;
    }

    public static void setCommType(int commType)
    {
        ApplicationHelper.commType = commType;
    }

    public static void setDownloadUrl(String downloadUrl)
    {
        ApplicationHelper.downloadUrl = downloadUrl;
    }

    public static void setShouldUpdate(boolean shouldUpdate)
    {
        ApplicationHelper.shouldUpdate = shouldUpdate;
    }

    public static void setStrDeviceId(String strDeviceId)
    {
        ApplicationHelper.strDeviceId = strDeviceId;
    }

    public static void setStrLocalversion(String strLocalversion)
    {
        ApplicationHelper.strLocalversion = strLocalversion;
    }

    public static void setStrMarketType(String strMarketType)
    {
        ApplicationHelper.strMarketType = strMarketType;
    }

    public static void setStrServerversion(String strServerversion)
    {
        ApplicationHelper.strServerversion = strServerversion;
    }

    public static void setStrUserAgent(String strUserAgent)
    {
        ApplicationHelper.strUserAgent = strUserAgent;
    }

    public static void setUpdateDesc(String str)
    {
        ApplicationHelper.updateDesc = str;
    }

    public static void setUserAgent(String strUserAgent)
    {
        ApplicationHelper.strUserAgent = strUserAgent;
    }

    public static void setVersionCode(int versionCode)
    {
        ApplicationHelper.versionCode = versionCode;
    }

    /**
     * Pairs with the registerReceiver call in initEnv; unregistering goes through the stored
     * mContext, not the argument.
     */
    public static void uninitEnv(Context context) {

        // stop the cleaner
        DiskCache.stopCleaner(context);

        mContext.unregisterReceiver(receiver);
        receiver = null;
    }

    private static boolean shouldUpdate;
    private static NetBroadCastReceiver receiver = null;

    ApplicationHelper()
    {
    }

    int commType() {
        return commType;
    }

    /**
     * Called by the NetBroadCastReceiver built in initEnv; broadcasts networkChangeAction with the
     * new type under the extra "nettype".
     */
    @Override
    public void commuTypeChange(int newType) {
        commType = newType;
        Intent intent = new Intent(IntentActions.networkChangeAction);
        intent.putExtra("nettype", commType);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
