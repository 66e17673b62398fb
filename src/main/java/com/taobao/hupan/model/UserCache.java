/*
 * A process-wide in-memory index of User records. dataChange, and reload which feeds it every row
 * from the database, rebuild two maps: one keyed by user id and one keyed by the stored phone
 * number string. Reads and writes lock on the instance. recycle drops the id map, and lookups then
 * return null until addUser or dataChange create it again.
 */
package com.taobao.hupan.model;

import android.text.TextUtils;

import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.IDataCacheChangeAdapter;

import java.util.HashMap;
import java.util.List;

public class UserCache implements IDataCacheChangeAdapter {

    private static UserCache sInstance = null;

    HashMap<Long, User> mUserMap = new HashMap<Long, User>();

    /**
     * Keyed by the value stored in User's phone number field. Users with an empty number are left
     * out.
     */
    HashMap<String, User> mUserMd5PhoneMap = new HashMap<String, User>();

    public static UserCache getInstance() {
        if (sInstance == null) {
            sInstance = new UserCache();
        }
        return sInstance;
    }

    /**
     * Adds or replaces a user in the id map only, so the phone-number map does not see the change
     * until the next dataChange.
     */
    public synchronized void addUser(long userId, User user) {
        if (mUserMap == null) {
            mUserMap = new HashMap<Long, User>();
        }
        mUserMap.put(userId, user);
    }

    /**
     * Replaces both maps' contents with the given list, which must hold only User objects. When
     * two users share a phone number, the later one in the list wins that key.
     */
    @Override
    public void dataChange(List<?> data) {
        synchronized (this) {
            if (mUserMap == null) {
                mUserMap = new HashMap<Long, User>();
                mUserMd5PhoneMap = new HashMap<String, User>();
            }
            mUserMap.clear();
            mUserMd5PhoneMap.clear();
            for (User user : (List<User>) data) {
                mUserMap.put(user.getUserId(), user);
                if (!TextUtils.isEmpty(user.getPhoneNum())) {
                    mUserMd5PhoneMap.put(user.getPhoneNum(), user);
                }
            }
        }
    }

    public User getUser(long userId) {
        synchronized (this) {
            return mUserMap == null ? null : mUserMap.get(userId);
        }
    }

    public User getUser(String md5PhoneNum) {
        synchronized (this) {
            return mUserMd5PhoneMap == null ? null : mUserMd5PhoneMap.get(md5PhoneNum);
        }
    }

    /**
     * Only the id map is cleared and nulled. The phone map keeps its entries.
     */
    @Override
    public void recycle() {
        synchronized (this) {
            mUserMap.clear();
            mUserMap = null;
        }
    }

    public void reload() {
        dataChange(DatabaseManager.getInstance().select(User.class, null, null));
    }

}
