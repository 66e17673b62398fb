/*
 * A check-in place stored as a table row through the IContentValues pair. getContentValues writes
 * name, address, longitude, latitude and reference under the column constants. getModels reads the
 * same five columns from a cursor into a new instance. Both coordinates are kept and stored as
 * int.
 */
package com.taobao.hupan.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.database.IContentValues;

public class CheckInLocation implements IContentValues<CheckInLocation> {

	public static final String LOCATION_NAME = "name";
	public static final String LOCATION_ADDRESS = "address";
	/**
	 * The column string is "longitude"; renaming the constant does not change the stored column,
	 * but changing the string does.
	 */
	public static final String LOCATION_LOINGITUDE = "longitude";
	public static final String LOCATION_LATITUDE="latitude";
	public static final String LOCATION_REFERENCE="reference";
	@DatabaseField(columnName = LOCATION_NAME)
	private String name;
	@DatabaseField(columnName = LOCATION_ADDRESS)
	private String address;
	@DatabaseField(columnName = LOCATION_LOINGITUDE)
	private int LongitudeE6;
	@DatabaseField(columnName = LOCATION_LATITUDE)
	private int LatitudeE6;
	@DatabaseField(columnName= LOCATION_REFERENCE)
	private String reference;
	public String getAddress() {
		return address;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(LOCATION_NAME, name);
		values.put(LOCATION_ADDRESS, address);
		values.put(LOCATION_LOINGITUDE, LongitudeE6);
		values.put(LOCATION_LATITUDE,LatitudeE6);
		values.put(LOCATION_REFERENCE, reference);
		return values;
	}

	public int getLatitudeE6() {
		return LatitudeE6;
	}

	public int getLongitudeE6() {
		return LongitudeE6;
	}

	@Override
	public CheckInLocation getModels(Cursor cursor) {
		CheckInLocation location = new CheckInLocation();
		location.name = cursor.getString(cursor
				.getColumnIndex(LOCATION_NAME));
		location.address = cursor.getString(cursor
				.getColumnIndex(LOCATION_ADDRESS));
		location.LongitudeE6 = cursor.getInt(cursor
				.getColumnIndex(LOCATION_LOINGITUDE));
		location.LatitudeE6 = cursor.getInt(cursor
				.getColumnIndex(LOCATION_LATITUDE));
		location.reference=cursor.getString(cursor.getColumnIndex(LOCATION_REFERENCE));
		return location;
	}

	public String getName() {
		return name;
	}

	public String getReference() {
		return reference;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitudeE6(int latitudeE6) {
		LatitudeE6 = latitudeE6;
	}

	public void setLongitudeE6(int longitudeE6) {
		LongitudeE6 = longitudeE6;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
