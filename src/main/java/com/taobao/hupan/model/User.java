/*
 * A user record that is stored as one database row and cached in memory. Fields marked with
 * DatabaseField are written by getContentValues and rebuilt by getModels, with booleans kept as 1
 * or 0. friendReason, likeNum, createNum and isFriend are outside that mapping, so they are lost
 * on a save and reload. Sorting goes by short name, and getShortname fills an empty short name
 * from the user name on first read, so a later save stores the derived value.
 */
package com.taobao.hupan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.database.IContentValues;

import java.io.Serializable;

import unnamed.NameUtil;

public class User implements IContentValues<User>, Serializable, Cloneable,
        Comparable<User> {

    public final static String USER_USERID = "user_id";

    /**
     * user name
     */
    public final static String USER_NAME = "name";

    /**
     * user gender
     */
    public final static String USER_GENDER = "gender";

    /**
     * user full name
     */
    public final static String USER_FULL = "full";

    /**
     * user shortname
     */
    public final static String USER_SHORTNAME = "short_name";

    /**
     * user email
     */
    public final static String USER_EMAIL = "email";

    /**
     * user phone num
     */
    public final static String USER_PHONENUM = "phone_num";

    /**
     * user cover image url
     */
    public final static String USER_COVER = "cover";

    /**
     * is the user see friend's information or not
     */
    public final static String USER_IS_SEE_FRIEND = "is_see_friend";

    /**
     * user avatar
     */
    public final static String USER_AVATART = "avatar";

    /**
     * user type
     */
    public final static String USER_TYPE = "type";

    /**
     * friend create time
     */
    public final static String FRIEND_CREATE_TIME = "create_time";

    // user outsite
    public final static String USER_OUTSITE = "outsite";

    public final static String USER_OUTNAME = "outname";

    public final static String USER_RELATION = "relation";
    
    public final static String USER_MAIL_CHECK = "mail_check";
    
    public final static String USER_BIRTHDAY = "birthday";

    /**
     * The only column declared unique and never null, and the only field equals compares.
     */
    @DatabaseField(columnName = USER_USERID, unique = true, index = true, canBeNull = false)
    private long userId;

    @DatabaseField(columnName = USER_NAME)
    private String userName;

    @DatabaseField(columnName = USER_GENDER)
    private String gender;

    @DatabaseField(columnName = USER_PHONENUM)
    private String phoneNum;

    @DatabaseField(columnName = USER_EMAIL)
    private String email;

    @DatabaseField(columnName = USER_AVATART)
    private String avatar;

    @DatabaseField(columnName = USER_FULL)
    private String fullName;

    @DatabaseField(columnName = USER_SHORTNAME)
    private String shortname;

    /**
     * -100 is the default before a type is set; compareTo gives type 0 special ordering.
     */
    @DatabaseField(columnName = USER_TYPE, index = true)
    private int type = -100;

    @DatabaseField(columnName = USER_COVER)
    private String coverUrl;

    /**
     * Starts at -100, the same value as INVALIDRELATION, until a relation is read or set.
     */
    @DatabaseField(columnName = USER_RELATION)
    private int relationStatus = -100;

    @DatabaseField(columnName = USER_IS_SEE_FRIEND)
    private boolean isSeeFriend = false;

    /**
     * This field and the three plain fields below have no column, so getModels always returns them
     * at their Java defaults.
     */
    private String friendReason;

    private int likeNum;

    private int createNum;

    @DatabaseField(columnName = USER_OUTSITE)
    private int outSite;

    @DatabaseField(columnName = USER_OUTNAME)
    private String outName;

    @DatabaseField(columnName = FRIEND_CREATE_TIME)
    private long createTime;
    
    @DatabaseField(columnName = USER_MAIL_CHECK)
    private boolean mailCheck;
    
    @DatabaseField(columnName = USER_BIRTHDAY)
    private String birthday;

    private static final int INVALIDRELATION = -100;

    private boolean isFriend;

    /**
     * Makes a shallow copy with Object.clone. Every field is a primitive or an immutable String,
     * so the copy shares no mutable state. The class implements Cloneable, so the catch branch and
     * its null return are not reached from Object.clone.
     */
    @Override
    public Object clone() {
        User o = null;
        try {
            o = (User) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return o;
    }

    /**
     * Orders first by short name, ignoring case. Only when the two short names are exactly equal
     * does type decide the order: a type of 0 sorts first, and any other pair of differing types
     * gives 1. For example, "wang" and "Wang" give 0, because the strings differ and the
     * case-blind compare is equal. If this object's own short name is empty, the result is 0 for
     * any argument, because the field is read directly rather than through getShortname. The call
     * to obj.getShortname() can fill in the other user's short name as a side effect.
     */
    @Override
    public int compareTo(User obj) {
        int ret = 0;
        if (!TextUtils.isEmpty(shortname)) {
            if (!(shortname.equals(obj.getShortname()))) {
                ret = shortname.compareToIgnoreCase(obj.getShortname());
            } else {
                if (type != (obj.getType())) {
                    ret = (type == 0 ? -1 : 1);
                }
            }
        }
        return ret;
    }

    /**
     * Identity is the userId alone, so two records with the same id but different fields count as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        User user = (User) obj;
        return this.userId == user.getUserId();
    }

    /**
     * @return the avatar
     */
    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }
    
    /**
     * Keys match the DatabaseField column names. The two booleans are written as 1 or 0, and
     * getModels reads any value above 0 back as true.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(USER_USERID, userId);
        values.put(USER_NAME, userName);
        values.put(USER_GENDER, gender);
        values.put(USER_PHONENUM, phoneNum);
        values.put(USER_EMAIL, email);
        values.put(USER_AVATART, avatar);
        values.put(USER_FULL, fullName);
        values.put(USER_SHORTNAME, shortname);
        values.put(USER_TYPE, type);
        values.put(USER_COVER, coverUrl);
        values.put(USER_RELATION, relationStatus);
        values.put(USER_IS_SEE_FRIEND, isSeeFriend ? 1 : 0);
        values.put(FRIEND_CREATE_TIME, createTime);
        values.put(USER_OUTSITE, outSite);
        values.put(USER_OUTNAME, outName);
        values.put(USER_MAIL_CHECK, mailCheck ? 1 : 0);
        values.put(USER_BIRTHDAY, birthday);
        return values;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getCreateNum() {
        return createNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    public boolean getFriend() {
        return isFriend;
    }

    public String getFriendReason() {
        return friendReason;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * @return the gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * Returns isSeeFriend rather than isFriend, so it agrees with getIsSeeFriend and not with
     * getFriend or isFriend.
     */
    public boolean getIsFriend() {
        return isSeeFriend;
    }

    public boolean getIsSeeFriend() {
        return isSeeFriend;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * Builds a new User from the cursor's current row and leaves this instance unchanged, so any
     * User can act as the factory. The cursor must already be positioned on a row that has every
     * column named here.
     */
    @Override
    public User getModels(Cursor cursor) {
        User model = new User();
        model.userId = cursor
                .getLong(cursor.getColumnIndex(User.USER_USERID));
        model.userName = cursor.getString(cursor
                .getColumnIndex(User.USER_NAME));
        model.gender = cursor.getString(cursor
                .getColumnIndex(User.USER_GENDER));
        model.phoneNum = cursor.getString(cursor
                .getColumnIndex(User.USER_PHONENUM));
        model.email = cursor.getString(cursor
                .getColumnIndex(User.USER_EMAIL));
        model.avatar = cursor.getString(cursor
                .getColumnIndex(User.USER_AVATART));
        model.fullName = cursor.getString(cursor
                .getColumnIndex(User.USER_FULL));
        model.shortname = cursor.getString(cursor
                .getColumnIndex(User.USER_SHORTNAME));
        model.type = cursor.getInt(cursor.getColumnIndex(User.USER_TYPE));
        model.coverUrl = cursor.getString(cursor
                .getColumnIndex(User.USER_COVER));
        model.relationStatus = cursor.getInt(cursor
                .getColumnIndex(User.USER_RELATION));
        model.isSeeFriend = (cursor.getInt(cursor
                .getColumnIndex(User.USER_IS_SEE_FRIEND))) > 0 ? true : false;
        model.createTime = cursor.getLong(cursor
                .getColumnIndex(User.FRIEND_CREATE_TIME));
        model.outSite = cursor.getInt(cursor
                .getColumnIndex(User.USER_OUTSITE));
        model.outName = cursor.getString(cursor
                .getColumnIndex(User.USER_OUTNAME));
        model.mailCheck = (cursor.getInt(cursor
                .getColumnIndex(User.USER_MAIL_CHECK)) > 0 ? true : false);
        model.birthday = cursor.getString(cursor.getColumnIndex(User.USER_BIRTHDAY));
        return model;
    }

    public String getOutName() {
        return outName;
    }

    public int getOutSite() {
        return outSite;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getRelationStatus() {
        return relationStatus;
    }

    /**
     * Lazily derives the short name from userName with NameUtil when it is null or empty, then
     * keeps it in the field. Later calls, and getContentValues, see the cached value even if
     * userName changes afterwards.
     */
    public String getShortname() {
        if (TextUtils.isEmpty(shortname)) {
            shortname = NameUtil.getShortName(userName);
        }
        return shortname;
    }

    public int getType() {
        return type;
    }

    /**
     * @return the userId
     */
    public long getUserId() {
        return userId;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isMailCheck() {
        return mailCheck;
    }

    /**
     * @param avatar the avatar to set
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateNum(int createNum) {
        this.createNum = createNum;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public void setFriendReason(String friendReason) {
        this.friendReason = friendReason;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * @param gender the gender to set
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIsSeeFriend(boolean isSeeFriend) {
        this.isSeeFriend = isSeeFriend;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setMailCheck(boolean mailCheck) {
        this.mailCheck = mailCheck;
    }

    public void setOutName(String outName) {
        this.outName = outName;
    }

    public void setOutSite(int outSite) {
        this.outSite = outSite;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setRelationStatus(int relationStatus) {
        this.relationStatus = relationStatus;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

}
