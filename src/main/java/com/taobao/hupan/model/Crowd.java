/*
 * A crowd record stored as a table row. getContentValues writes five columns: id, name, cover,
 * type and modify time. getModels reads the same five from a cursor into a new instance. Every
 * field is persisted, so a save and reload returns an equal set of values.
 */
package com.taobao.hupan.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.database.IContentValues;

public class Crowd implements IContentValues<Crowd> {
	public static final String CROWD_CROWDID = "crowd_id";
	public static final String CROWD_NAME = "crowd_name";
	public static final String CROWD_TYPE = "crowd_type";
	public static final String CROWD_COVER = "crowd_cover";
	public static final String CROWD_MODIFYTIME = "modify_time";

	/**
	 * Declared non-null and unique, making crowdId the row's identity in the table.
	 */
	@DatabaseField(columnName = CROWD_CROWDID,
			canBeNull = false, unique = true)
	private long crowdId;
	@DatabaseField(columnName = CROWD_NAME)
	private String crowdName;
	@DatabaseField(columnName = CROWD_COVER)
	private String crowdCover;
	/**
	 * Stored and returned as a raw int; this class gives its values no meaning.
	 */
	@DatabaseField(columnName = CROWD_TYPE)
	private int type;
	@DatabaseField(columnName = CROWD_MODIFYTIME)
	private long modifyTime;

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(CROWD_CROWDID, crowdId);
		values.put(CROWD_NAME, crowdName);
		values.put(CROWD_COVER, crowdCover);
		values.put(CROWD_TYPE, type);
		values.put(CROWD_MODIFYTIME, modifyTime);
		return values;
	}

	public String getCrowdCover() {
		return crowdCover;
	}

	public long getCrowdId() {
		return crowdId;
	}

	public String getCrowdName() {
		return crowdName;
	}

	@Override
	public Crowd getModels(Cursor cursor) {
		Crowd crowd = new Crowd();
		crowd.crowdId = cursor.getLong(cursor
				.getColumnIndex(CROWD_CROWDID));
		crowd.crowdName = cursor.getString(cursor
				.getColumnIndex(CROWD_NAME));
		crowd.type = cursor.getInt(cursor
				.getColumnIndex(CROWD_TYPE));
		crowd.crowdCover = cursor.getString(cursor
				.getColumnIndex(CROWD_COVER));
		crowd.modifyTime = cursor.getLong(cursor
				.getColumnIndex(CROWD_MODIFYTIME));
		return crowd;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public int getType() {
		return type;
	}

	public void setCrowdCover(String crowdCover) {
		this.crowdCover = crowdCover;
	}

	public void setCrowdId(long crowdId) {
		this.crowdId = crowdId;
	}

	public void setCrowdName(String crowdName) {
		this.crowdName = crowdName;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setType(int type) {
		this.type = type;
	}
}
