/*
 * Serializable record describing one user entry: distance, name, avatar, user id, a reason string,
 * common-friend count, phone number and a friend flag, each exposed through a plain getter and
 * setter.
 */
package com.taobao.hupan.model;

import java.io.Serializable;

public class ShakeItem implements Serializable {
	private static final long serialVersionUID = -6675679097193336372L;

	/**
	 * The fields have package access, so other classes in com.taobao.hupan.model can read or write
	 * them directly without the setters. Unset fields default to 0, null or false.
	 */
	long distance;
	
	String name;
	
	String avatar;
	
	long userId;
	
	String reason;
	
	int commonFriendNum;
	
	String phoneNum;
	
	boolean isFriend;

	public String getAvatar() {
		return avatar;
	}

	public int getCommonFriendNum() {
		return commonFriendNum;
	}

	public long getDistance() {
		return distance;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getReason() {
		return reason;
	}

	public long getUserId() {
		return userId;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCommonFriendNum(int commonFriendNum) {
		this.commonFriendNum = commonFriendNum;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
