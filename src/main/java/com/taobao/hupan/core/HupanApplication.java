/*
 * Holds process-wide state for the app: who is logged in, that user's own database, the network
 * and screen-lock receivers, and the Baidu map manager. onCreate restores the login from the
 * "hupan" preferences as JSON, or runs a one-time migration from an older single database when
 * none is stored. Either path ends in initDB, which opens the per-user database, registers the
 * in-memory caches and starts PushService. logout undoes that state in reverse. Other code reaches
 * the single instance through the static gInstance that onCreate sets.
 */
package com.taobao.hupan.core;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivityManager;
import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.database.DatabaseManager;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MapActivity;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.EntryActivity;
import com.taobao.hupan.lock.LockReceiver;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.CheckInLocation;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.Contact;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.CurrentUserInfo;
import com.taobao.hupan.model.Message;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;
import com.taobao.hupan.push.AlarmPushManager;
import com.taobao.hupan.receiver.NetworkStateReceiver;
import com.taobao.hupan.service.PushService;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiRequest;
import unnamed.ContactHelper;
import unnamed.IntentActions;
import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.NetworkType;
import unnamed.OfflineTopicManager;

public class HupanApplication extends Application {

    private Context mContext;

    /**
     * Assigned in onCreate just after super.onCreate, so getInstance returns null before then.
     */
    public static HupanApplication gInstance;
    
    /**
     * Null while nobody is logged in; filled from stored JSON, from the migration, or by
     * setLoginedUserInfo, and cleared by logout.
     */
    private CurrentUserInfo loginedUserInfo;

    /**
     * Decoded on first use; after recycleDefaultAvatarBmp nulls it, the next call decodes it
     * again.
     */
    private Bitmap mDefaultAvatarBmp;

    private LockReceiver lockReceiver;

    /**
     * Location of the older shared database that migrasiteDB reads once and then deletes.
     */
    public static final String OLD_DB_PATH = Environment.getDataDirectory().getAbsolutePath()
            + "/data/com.taobao.hupan/databases/hupan_system.db";

    private static final String INTENT_NETSTATE = "android.net.conn.CONNECTIVITY_CHANGE";

    private NetworkStateReceiver networkStateReceiver;
    /**
     * Null means not yet known; getNetworkState then asks NetworkStateReceiver, and
     * setNetworkState stores later values.
     */
    private NetworkType          networkState;

    // 根据屏幕的密度进行单位换算。
    public static int dipToPx(Context context, float dipValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative results, e.g. 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int pxToDip(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 45 px at density 1.5 gives 30 + 0.5, truncated to 30 dip.
        return (int) (pxValue / scale + 0.5f);
    }
    
    public void destroyMap(){
        if(mBMapMan!=null){
            mBMapMan.destroy();
            // Nulling the field lets initMapActivity build a fresh manager later.
            mBMapMan=null;
        }
    }
    
    public static HupanApplication getInstance() {
        return gInstance;
    }
    
    public User getCurrentUser(){
        if(loginedUserInfo != null){
            // The in-memory UserCache is tried first; the database row for the same user_id is
            // only read on a cache miss, and null comes back if neither has it.
            User contact = UserCache.getInstance().getUser(getLoginedUserInfo().getUserId());
            if (null == contact) {
                contact = DatabaseManager.getInstance().selectSingle(User.class, null,
                        "user_id=" + getLoginedUserInfo().getUserId(), null, null, null,
                        null, null);
            }
            return contact;
        }
        return null;
    }

    public CurrentUserInfo getLoginedUserInfo() {
        return loginedUserInfo;
    }
    
    private String contactsMd5="";

    /**
     * Getter and setter share the instance lock so a value written on one thread is seen whole on
     * another.
     */
    public synchronized String getContactsMd5() {
        return contactsMd5;
    }
    
    public synchronized void setContactsMd5(String contactsMd5) {
        this.contactsMd5 = contactsMd5;
    }

    public Bitmap getDefaultAvatarBmp() {
        if (mDefaultAvatarBmp == null)
            mDefaultAvatarBmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.avatar_default);
        return mDefaultAvatarBmp;
    }

    public synchronized NetworkType getNetworkState() {
        if (networkState == null) {
            // Queried only once; afterwards the value changes only through setNetworkState.
            networkState = NetworkStateReceiver.getNetworkType(this);
        }
        return networkState;
    }

    public void initDB(long myUserId) {

        // ApiRequest gets the user id before any database or service work, so requests made from
        // here on carry it.
        ApiRequest.setUserId(Long.toString(myUserId));
        List<Class<?>> tbCls = new ArrayList<Class<?>>();
        tbCls.add(User.class);
        tbCls.add(CheckInLocation.class);
        tbCls.add(Comment.class);
        tbCls.add(Crowd.class);
        tbCls.add(CrowdRelation.class);
        tbCls.add(Message.class);
        tbCls.add(Topic.class);
        tbCls.add(OfflineTopic.class);
        tbCls.add(Contact.class);

        // One database file per user, e.g. user 12345 opens "12345_hupan.db".
        String userDBName = String.valueOf(myUserId) + "_hupan.db";
        
        // Stays 0 if the package lookup fails, and that value is passed to DatabaseManager as the
        // version.
        int newVersion = 0;
        try {
            PackageManager pm = mContext.getPackageManager();
            newVersion = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must run before the registerModelInMemory calls below, which attach caches to this
        // database.
        DatabaseManager.getInstance().initDataBase(mContext, userDBName, newVersion, tbCls);
        
        DatabaseManager.getInstance().registerModelInMemory(User.class, UserCache.getInstance());
        // The manager gets its context before it is registered as the in-memory store for
        // OfflineTopic.
        OfflineTopicManager.getInstance().setContext(mContext);
        DatabaseManager.getInstance().registerModelInMemory(OfflineTopic.class, OfflineTopicManager.getInstance());

        // A no-op when onCreate has already registered the receiver; after logout it registers it
        // again.
        registerNetworkStateReceiver();

        Intent pushService = new Intent(getApplicationContext(), PushService.class);
        startService(pushService);
    }

    /**
     * Builds the manager again if destroyMap has run, this time without a listener, then starts it
     * and hands it to the activity.
     */
    public void initMapActivity(MapActivity activity) {
        if (mBMapMan == null) {
            mBMapMan = new BMapManager(this);

            /**
             * 如果BMapManager没有初始化则初始化BMapManager
             */
            mBMapMan.init(HupanApplication.getInstance().mStrKey, null);
            
        }
        mBMapMan.start();
        activity.initMapActivity(mBMapMan);
    }

    public void logout() {
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted so none remain for the logged-out user.
        manager.cancelAll();
        
        ContactHelper.clearContactPrefs();
        ApiRequest.setUserId((String)null);
        // The per-user database is released before loginedUserInfo is cleared.
        DatabaseManager.getInstance().recycle();
        loginedUserInfo = null;
        BaseActivityManager.getInstance().recycle();
        // An empty strLoginUser sends the next onCreate down the migration branch, which does
        // nothing once the Migrated flag is set.
        this.getSharedPreferences("hupan", Context.MODE_PRIVATE).edit().putString("strLoginUser", "").commit();
        cancelPull();
        unregisterNetworkStateReceiver();
        Intent pushService = new Intent(this, PushService.class);
        stopService(pushService);
     
    }
    
    /**
     * Runs its body at most once per install, guarded by the Migrated flag. It reads the current
     * user from the old database, saves that login as JSON, opens the new per-user database and
     * copies the user's profile row into it.
     */
    void migrasiteDB(){
        
        SQLiteDatabase db = null;
        final SharedPreferences pref = this.getSharedPreferences("hupan", Context.MODE_PRIVATE);
        boolean isMigrated = pref.getBoolean("Migrated", false);
        if (!isMigrated) {
            try {
                db = SQLiteDatabase.openDatabase(OLD_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

                Cursor c = db.query("user_info_table", null, "is_current = 1", null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    int index = 0;
                    // If several rows are flagged current, the last one wins.
                    c.moveToLast();
                    index = c.getColumnIndex("user_id");
                    long uid = c.getLong(index);
                    index = c.getColumnIndex("user_token");
                    String token = c.getString(index);
                    index = c.getColumnIndex("out_site");
                    int site = c.getInt(index);

                    loginedUserInfo = new CurrentUserInfo();
                    loginedUserInfo.setUserId(uid);
                    loginedUserInfo.setToken(token);
                    loginedUserInfo.setSiteType(site);
                    pref.edit().putString("strLoginUser", JsonUtils.toJson2(loginedUserInfo)).commit();
                    
                    // Must come before the insert below, because that insert goes into the
                    // database initDB opens.
                    initDB(uid);
                    
                    User user = new User();
                    user.setUserId(uid);
                    user.setUserName(c.getString(c.getColumnIndex("user_name")));
                    user.setAvatar(c.getString(c.getColumnIndex("avatar_url")));
                    user.setPhoneNum(c.getString(c.getColumnIndex("phone_num")));
                    user.setGender(c.getString(c.getColumnIndex("user_gender")));
                    user.setLikeNum(c.getInt(c.getColumnIndex("like_num")));
                    user.setCreateNum(c.getInt(c.getColumnIndex("create_num")));
                    user.setCoverUrl(c.getString(c.getColumnIndex("cover_url")));
                    user.setCreateTime(c.getInt(c.getColumnIndex("create_time")));
                    user.setOutName(c.getString(c.getColumnIndex("out_name")));
                    user.setOutSite(c.getInt(c.getColumnIndex("out_site")));

                    DatabaseManager.getInstance().insert(User.class, user.getContentValues());
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                // Any failure ends the method, such as an old database that cannot be opened; the
                // finally block still runs, so the flag is still set.
                return;
            } finally {
                // The old file is deleted only when it was actually opened.
                if(db != null) {
                    db.close();
                    mContext.deleteDatabase("hupan_system.db");
                }
                // Set whether or not a user was found, so the migration is not attempted again.
                pref.edit().putBoolean("Migrated", true).commit();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {

        
        mContext = getApplicationContext();
        // The map key comes from resources and is kept in mStrKey for initMapActivity.
        mStrKey =   mContext.getString(R.string.map_api_key);
        
        mBMapMan = new BMapManager(this);
        // Location notification settings are applied only when init reports success.
        if (mBMapMan.init(mStrKey, new MyGeneralListener())) {
            mBMapMan.getLocationManager().setNotifyInternal(10, 5);
        }
        super.onCreate();
        // Must be set before the initDB call below, which goes through getInstance.
        gInstance = this;

        ApplicationHelper.initEnv(mContext);

        final SharedPreferences pref = this.getSharedPreferences("hupan", Context.MODE_PRIVATE);
        String loginUserStr = pref.getString("strLoginUser", "");
        // A stored login restores the session; an empty one triggers the migration instead.
        if (!TextUtils.isEmpty(loginUserStr)) {
            loginedUserInfo = JsonUtils.fromJson2(loginUserStr, CurrentUserInfo.class);
            // If parsing yields null, no database is opened and the app stays logged out.
            if (loginedUserInfo != null) {
                HupanApplication.getInstance().initDB(loginedUserInfo.getUserId());
            }
        }else{
            migrasiteDB();
        }

        ApiRequest.setLoginActivity(EntryActivity.class);
        
        HupanUserLogTrack.initTracking(mContext);
        LogUtils.setDebugEnabled(false);

        // Registered even with no login; the initDB calls above and later skip it because it
        // already exists.
        registerNetworkStateReceiver();

        IntentFilter filter = new IntentFilter(IntentActions.appForegroundAction);
        // HupanUserLogTrack receives the in-process foreground broadcast.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new HupanUserLogTrack(), filter);
        
        registerLockeReceiver();
    }

    /**
     * The same receiver listens to system screen-off broadcasts and to the local foreground
     * broadcast; unregisterLockReceiver removes both registrations.
     */
    private void registerLockeReceiver() {
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_SCREEN_OFF);
        lockReceiver = new LockReceiver();
        this.registerReceiver(lockReceiver, filter2);
        
        IntentFilter filter = new IntentFilter(IntentActions.appForegroundAction);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(lockReceiver,filter);
    }

    private void registerNetworkStateReceiver() {

        // Registered once; logout unregisters it and the next login's initDB registers it again.
        if (networkStateReceiver != null) {
            return;
        }
        networkStateReceiver = new NetworkStateReceiver();

        IntentFilter filter = new IntentFilter(INTENT_NETSTATE);
        registerReceiver(networkStateReceiver, filter);
    }

    public void unregisterNetworkStateReceiver() {
        // The null check makes repeated calls harmless, e.g. logout after an earlier unregister.
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
    }

    public void unregisterLockReceiver() {
        if (lockReceiver != null) {
            this.unregisterReceiver(lockReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(lockReceiver);
            lockReceiver = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void cancelPull() {
        
        AlarmPushManager pushManager = AlarmPushManager.getInstance(this);
        // Stops the repeating alarm AlarmPushManager uses for pulling, so nothing keeps polling
        // after logout.
        pushManager.stopAlarm();
    }

    @Override
    public void onTerminate() {
        // Releases the map manager before the framework's own teardown.
        destroyMap();
        super.onTerminate();
    }

    public void recycleDefaultAvatarBmp() {
        // Skipped when already recycled or never decoded.
        if (mDefaultAvatarBmp != null && !mDefaultAvatarBmp.isRecycled()) {
            mDefaultAvatarBmp.recycle();
            mDefaultAvatarBmp = null;
        }
    }

    public void setLoginedUserInfo(CurrentUserInfo loginedUserInfo) {
        this.loginedUserInfo = loginedUserInfo;
    }

    public synchronized void setNetworkState(NetworkType networkState) {
        this.networkState = networkState;
    }

    /**
     * Public so other code can use the shared manager; null after destroyMap.
     */
    public BMapManager mBMapMan = null;
    public String mStrKey;
    /**
     * Starts true and is set false only by the listener when the map service reports permission
     * error 300.
     */
    public boolean m_bKeyRight = true;

    public void startMap() {
        // Does nothing while the manager is destroyed; initMapActivity is what creates it again.
        if(mBMapMan != null){
            mBMapMan.start();
        }
    }

    public void stopMap() {
        if(mBMapMan != null){
            mBMapMan.stop();
        }
    }

    /**
     * Passed to BMapManager.init in onCreate; network state callbacks are ignored.
     */
    static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
        }

        @Override
        public void onGetPermissionState(int iError) {
            if (iError == 300) {
                // 授权Key错误：
                Toast.makeText(HupanApplication.getInstance().getApplicationContext(), "invalid MapKey！",
                        Toast.LENGTH_LONG).show();
                // Recorded on the application so other code can check whether the map key was
                // accepted.
                HupanApplication.getInstance().m_bKeyRight = false;
            }
        }

    }

}
