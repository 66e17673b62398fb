/*
 * Serializable value object describing a friend attached to a topic: avatar, user id, name, phone
 * number and an int type. The fixed serialVersionUID keeps earlier serialized instances readable
 * as long as the field layout stays compatible.
 */
package com.taobao.hupan.model;

import java.io.Serializable;

public class FriendForTopic implements Serializable {
	private static final long serialVersionUID = -5470353921770386005L;

	private String avatar;
	
	private long user_id;
	
	private String name;
	
	private String phone_num;
	
	private int type;

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public int getType() {
		return type;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
}
