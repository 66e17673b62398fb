/*
 * A plain serializable bean for a topic's address and coordinates. Its toString returns the JSON
 * form rather than a readable label.
 */
package com.taobao.hupan.model;

import java.io.Serializable;

import unnamed.JsonUtils;

/**
 * Location of a downloaded topic (main_post.location). Stored in Topic's location column as the
 * JSON that toString returns, and read back by ConversionUtil.parseTopicLocation.
 */
public class TopicLocation implements Serializable {
	/**
	 * Fixed, so serialized copies stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	private double latitude;
	private double longitude;

	public String getAddress() {
		return address;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		// Any change to the fields changes this JSON, and with it what is stored and later parsed
		// back.
		return JsonUtils.toJson2(this);
	}
}
