/*
 * A topic comment stored as a table row. Thirteen annotated fields are written by getContentValues
 * and read back by getModels under the COMMENT_* column names. isDelete, positon, soundName,
 * userName and avatarUrl are not annotated and take no part in either method. They exist only on
 * objects filled through their setters and drop to their defaults after a round trip through the
 * database.
 */
package com.taobao.hupan.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.database.IContentValues;

/**
 * getModels works like a factory: it is called on any instance and returns a new Comment for the
 * cursor's current row.
 */
public class Comment implements IContentValues<Comment> {
	public static final String COMMENT_COMMENTID = "comment_id";
	public static final String COMMENT_TOPICID = "topic_id";
	public static final String COMMENT_USERID = "user_id";
	public static final String COMMENT_TIME = "time";
	public static final String COMMENT_REPLYTO = "reply_to";
	public static final String COMMENT_TEXT = "text";
	public static final String COMMENT_SOUNDLEN = "sound_length";
	public static final String COMMENT_SOUNDURL = "sound_url";
	public static final String COMMENT_IMAGEURL = "image_url";
	public static final String COMMENT_SMALLIMAGEURL = "small_image_url";
	public static final String COMMENT_VIDEOURL = "video_url";
	public static final String COMMENT_SOURCE = "source";
	/**
	 * The constant is named REPLY_TOPICID, but it maps to column "comment_topic_id" and to the
	 * comment_topic_id field.
	 */
	public static final String COMMENT_REPLY_TOPICID = "comment_topic_id";
	/**
	 * Declared non-null and unique, so commentId identifies one row in the table.
	 */
	@DatabaseField(columnName = COMMENT_COMMENTID, 
			canBeNull = false, unique = true)
	private long commentId;
	/**
	 * Indexed for queries that select comments by topic.
	 */
	@DatabaseField(columnName = COMMENT_TOPICID, 
			index = true)
	private long topicId;
	@DatabaseField(columnName=COMMENT_USERID)
	private long userId;
	@DatabaseField(columnName=COMMENT_TIME)
	private long time;
	@DatabaseField(columnName = COMMENT_REPLYTO)
	private String replyTo;
	@DatabaseField(columnName=COMMENT_TEXT)
	private String text;
	@DatabaseField(columnName = COMMENT_SOUNDLEN)
	private int soundLength;
	@DatabaseField(columnName=COMMENT_SOUNDURL)
	private String soundUrl;
	@DatabaseField(columnName=COMMENT_IMAGEURL)
	private String imageUrl;
	@DatabaseField(columnName=COMMENT_SMALLIMAGEURL)
	private String smallImageUrl;
	@DatabaseField(columnName=COMMENT_VIDEOURL)
	private String videoUrl;
	@DatabaseField(columnName=COMMENT_SOURCE)
	private String source;
	@DatabaseField(columnName = COMMENT_REPLY_TOPICID)
	private long comment_topic_id;

	private boolean isDelete;
	private int positon;
	private String soundName;
	private String userName;
	private String avatarUrl;
	
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public long getCommentId() {
		return commentId;
	}

	public long getComment_topic_id() {
		return comment_topic_id;
	}

	@Override
	public ContentValues getContentValues() {
		// All thirteen columns are put, including zeros and nulls, so an update with these values
		// overwrites every stored column.
		ContentValues values = new ContentValues();
		values.put(COMMENT_COMMENTID, commentId);
		values.put(COMMENT_TOPICID, topicId);
		values.put(COMMENT_USERID, userId);
		values.put(COMMENT_TIME, time);
		values.put(COMMENT_REPLYTO, replyTo);
		values.put(COMMENT_TEXT, text);
		values.put(COMMENT_SOUNDLEN, soundLength);
		values.put(COMMENT_SOUNDURL, soundUrl);
		values.put(COMMENT_IMAGEURL, imageUrl);
		values.put(COMMENT_SMALLIMAGEURL, smallImageUrl);
		// Written before COMMENT_VIDEOURL, unlike the field order; ContentValues is keyed, so the
		// order has no effect.
		values.put(COMMENT_SOURCE, source);
		values.put(COMMENT_VIDEOURL, videoUrl);
		values.put(COMMENT_REPLY_TOPICID, comment_topic_id);
		return values;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public Comment getModels(Cursor cursor) {
		Comment comment = new Comment();
		comment.commentId = cursor.getLong(cursor
				.getColumnIndex(COMMENT_COMMENTID));
		comment.topicId = cursor.getLong(cursor
				.getColumnIndex(COMMENT_TOPICID));
		comment.userId = cursor.getLong(cursor
				.getColumnIndex(COMMENT_USERID));
		comment.time = cursor.getLong(cursor
				.getColumnIndex(COMMENT_TIME));
		comment.replyTo = cursor.getString(cursor
				.getColumnIndex(COMMENT_REPLYTO));
		comment.text = cursor.getString(cursor
				.getColumnIndex(COMMENT_TEXT));
		comment.soundLength = cursor.getInt(cursor
				.getColumnIndex(COMMENT_SOUNDLEN));
		comment.soundUrl=cursor.getString(cursor.getColumnIndex(COMMENT_SOUNDURL));
		comment.imageUrl=cursor.getString(cursor.getColumnIndex(COMMENT_IMAGEURL));
		comment.smallImageUrl=cursor.getString(cursor.getColumnIndex(COMMENT_SMALLIMAGEURL));
		comment.videoUrl=cursor.getString(cursor.getColumnIndex(COMMENT_VIDEOURL));
		comment.source=cursor.getString(cursor.getColumnIndex(COMMENT_SOURCE));
		comment.comment_topic_id=cursor.getLong(cursor.getColumnIndex(COMMENT_REPLY_TOPICID));
		return comment;
	}

	/**
	 * Spelled positon in both the getter and the setter; callers use that spelling.
	 */
	public int getPositon() {
		return positon;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public int getSoundLength() {
		return soundLength;
	}

	public String getSoundName() {
		return soundName;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public String getSource() {
		return source;
	}

	public String getText() {
		return text;
	}

	public long getTime() {
		return time;
	}

	public long getTopicId() {
		return topicId;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * False unless setDelete(true) was called on this same object, because the flag is never
	 * stored.
	 */
	public boolean isDelete() {
		return isDelete;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setComment_topic_id(long comment_topic_id) {
		this.comment_topic_id = comment_topic_id;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPositon(int positon) {
		this.positon = positon;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public void setSoundLength(int soundLength) {
		this.soundLength = soundLength;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
