/*
 * A phone contact with a locally stored part and an in-memory part. getContentValues and getModels
 * cover five columns: name, phone_num, phone_num_md5, email and sort_key. avatar, userId, hpName,
 * mIsCanCrowdAdd and mListItemType live only on the object and are set through their setters.
 * equals identifies contacts by phoneNumberMd5 alone.
 */
package com.taobao.hupan.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.database.IContentValues;

public class Contact implements IContentValues<Contact> {
	public static final String CONTACT_NAME = "name";
	public static final String CONTACT_NUMBER = "phone_num";
	public static final String CONTACT_NUMBER_MD5 = "phone_num_md5";
	public static final String CONTACT_EMAIL = "email";
  	public static final String CONTACT_USERID = "user_id";
  	public static final String CONTACT_TYPE = "type";
  	public static final String CONTACT_SORTKEY = "sort_key";
  	@DatabaseField(columnName = CONTACT_NAME)
	private String name;
	@DatabaseField(columnName = CONTACT_NUMBER)
	private String phoneNumber;
	/**
	 * Declared non-null and unique; it is the same value that equals compares, so one stored row
	 * corresponds to one contact identity.
	 */
	@DatabaseField(columnName = CONTACT_NUMBER_MD5, canBeNull = false, unique = true)
	private String phoneNumberMd5;
	@DatabaseField(columnName = CONTACT_EMAIL)
	private String email;
	/**
	 * From here on, only sortKey is annotated; the other fields are not written or read by the
	 * conversion methods.
	 */
	private String avatar;
	@DatabaseField(columnName = CONTACT_SORTKEY)
	private String sortKey;
	private long userId;
	private String hpName;
	/**
	 * Defaults to true, and since it is not stored, every Contact built by getModels starts with
	 * true.
	 */
	private boolean mIsCanCrowdAdd = true;// 是否可以添加微圈
	private int mListItemType;
	
	 @Override
	  public boolean equals(Object object) {
		 if(!(object instanceof Contact)){
			 return false;
		 }
	   return  ((Contact) object).getPhoneNumberMd5().equals(phoneNumberMd5);
	  }
	
	public String getAvatar() {
		return avatar;
	}

	@Override
	public ContentValues getContentValues() {
		// The in-memory fields are left out, so saving and reloading a contact loses avatar,
		// userId, hpName and the list flags.
		ContentValues values = new ContentValues();
		values.put(CONTACT_NAME, name);
		values.put(CONTACT_NUMBER, phoneNumber);
		values.put(CONTACT_NUMBER_MD5, phoneNumberMd5);
		values.put(CONTACT_EMAIL, email);
		values.put(CONTACT_SORTKEY, sortKey);
		return values;
	}

	public String getEmail() {
		return email;
	}

	public String getHpName() {
		return hpName;
	}

	@Override
	public Contact getModels(Cursor cursor) {
		Contact contact = new Contact();
		contact.name = cursor.getString(cursor
				.getColumnIndex(CONTACT_NAME));
		contact.phoneNumber = cursor.getString(cursor
				.getColumnIndex(CONTACT_NUMBER));
		contact.phoneNumberMd5=cursor.getString(cursor.getColumnIndex(CONTACT_NUMBER_MD5));
		contact.email=cursor.getString(cursor.getColumnIndex(CONTACT_EMAIL));
		contact.sortKey=cursor.getString(cursor.getColumnIndex(CONTACT_SORTKEY));
		return contact;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPhoneNumberMd5() {
		return phoneNumberMd5;
	}

	public String getSortKey() {
		return sortKey;
	}

	public long getUserId() {
		return userId;
	}

	/**
	 * The accessor names keep the m prefix of their fields, as in getmListItemType and
	 * ismIsCanCrowdAdd.
	 */
	public int getmListItemType() {
		return mListItemType;
	}

	public boolean ismIsCanCrowdAdd() {
		return mIsCanCrowdAdd;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHpName(String hpName) {
		this.hpName = hpName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPhoneNumberMd5(String phoneNumberMd5) {
		this.phoneNumberMd5 = phoneNumberMd5;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setmIsCanCrowdAdd(boolean mIsCanCrowdAdd) {
		this.mIsCanCrowdAdd = mIsCanCrowdAdd;
	}

	public void setmListItemType(int mListItemType) {
		this.mListItemType = mListItemType;
	}

}
