/*
 * Serializable value object for a location attached to a topic: latitude and longitude as doubles,
 * plus a description and a reference string. It does no range checking, so the coordinates keep
 * whatever values callers set, and both default to 0.0.
 */
package com.taobao.hupan.model;

import java.io.Serializable;

public class LocationForTopic implements Serializable  {
	private static final long serialVersionUID = 467173174064586767L;

	private double latitude;
	private String location_desc;
	private double longitude;
	private String reference;
	
	public double getLatitude() {
		return latitude;
	}
	public String getLocation_desc() {
		return location_desc;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getReference() {
		return reference;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLocation_desc(String location_desc) {
		this.location_desc = location_desc;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
}
