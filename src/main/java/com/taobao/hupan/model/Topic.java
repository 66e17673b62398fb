/*
 * Models one topic row for a local database table. The @DatabaseField annotations and the TOPIC_*
 * constants name the columns. getContentValues flattens the fields into a ContentValues for a
 * write, and getModels builds a fresh Topic from the cursor's current row. Image URLs and
 * discussion user ids are stored as JSON text, and the location is stored as its string form. Both
 * are parsed back from that text on read, so the write and read sides must change together. Fields
 * without an annotation live only in memory and do not survive a save-and-load round trip.
 */
package com.taobao.hupan.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.database.IContentValues;
import com.google.gson.Gson;

import java.io.Serializable;

import unnamed.ConversionUtil;

public class Topic implements IContentValues<Topic>, Serializable {

	/**
	 * The annotations, getContentValues and getModels all refer to columns through these names.
	 * Renaming a constant therefore renames the column used by all three together.
	 */
	public static final String TOPIC_TOPICID 		=  "topic_id";
	public static final String TOPIC_USERID 		=  "user_id";
	public static final String TOPIC_TIME 			=  "time";
	public static final String TOPIC_LEVEL 			=  "private_level";
	public static final String TOPIC_LIKE 			=  "like";
	public static final String TOPIC_CROWID 		=  "crowd_id";
	public static final String TOPIC_TEXT 			=  "text";
	public static final String TOPIC_LIKENUM 		=  "like_number";
	public static final String TOPIC_COMMENTNUM 	=  "comment_number";
	public static final String TOPIC_SOUNDNAME 		=  "sound_name";
	public static final String TOPIC_SOUNDLEN 		=  "sound_length";
	public static final String TOPIC_SOUNDURL 		=  "sound_url";
	public static final String TOPIC_IMAGENUM 		=  "image_number";
	public static final String TOPIC_IMAGEURLS 		=  "image_urls";
	public static final String TOPIC_VIDEOURL 		=  "video_url";
	public static final String TOPIC_VIDEOTHUMB 	=  "video_thumb";
	public static final String TOPIC_SOURCE 		=  "source";
	public static final String TOPIC_LOCATION 		=  "location";
	public static final String TOPIC_VIDEOLENGTH 	=  "video_length";
	public static final String TOPIC_DISCUSS_USERIDS =  "discussUserIds";
	
	/**
	 * Some constants name a column different from their field, such as TOPIC_TYPE_LIFE for
	 * topic_type and TOPIC_EXPAND for extend_param, so search by constant rather than by field
	 * name.
	 */
	public static final String TOPIC_CROWTYPE 		=  "crowd_type";
	public static final String TOPIC_TYPE 			=  "type";
	public static final String TOPIC_LIKE_TIME 		=  "like_time";
	public static final String TOPIC_TYPE_LIFE 		=  "life_type";
	public static final String TOPIC_TYPE_PUBLISH 	=  "publish_type";
	public static final String TOPIC_STATE 			=  "state";
	public static final String TOPIC_MAP_URL 		=  "map_url";
	public static final String TOPIC_IMAGE_WIDTH 	=  "image_width";
	public static final String TOPIC_IMAGE_HEIGHT 	=  "image_height";
	public static final String TOPIC_CLIENT_TIME 	=  "client_time";
	public static final String TOPIC_EXPAND 		=  "expand";
	public static final String TOPIC_PARENT_ID 		= "parent_topic_id";
	public static final String TOPIC_ORIGIN_IMAGEURL 	= "origin_image_url";
	public static final String TOPIC_LAST_MODIFIED 		=  "last_modified";
	public static final String TOPIC_IMAGE_DELETE 		=  "image_delete";

	/**
	 * Unique, indexed and non-null, so topicId is the key that identifies a stored row; a Topic
	 * whose id was never set is written with the long default 0.
	 */
	@DatabaseField(columnName = TOPIC_TOPICID, canBeNull = false, index = true, unique=true)
	private long topicId;

	@DatabaseField(columnName = TOPIC_USERID)
	private long userId;

	/**
	 * Not annotated and not put into ContentValues, so userName and avatarUrl are null on every
	 * Topic returned by getModels and have to be filled from elsewhere.
	 */
	private String userName;

	private String avatarUrl;

	@DatabaseField(columnName = TOPIC_TIME)
	private long postTime;

	@DatabaseField(columnName = TOPIC_LEVEL)
	private int privateLevel;

	@DatabaseField(columnName = TOPIC_LIKE)
	private int like;

	@DatabaseField(columnName = TOPIC_TEXT)
	private String text;

	@DatabaseField(columnName = TOPIC_LIKENUM)
	private long likeNum;

	@DatabaseField(columnName = TOPIC_SOUNDNAME)
	private String soundName;

	@DatabaseField(columnName = TOPIC_COMMENTNUM)
	private int commentNum;
	
	@DatabaseField(columnName = TOPIC_SOUNDLEN)
	private int soundLength;

	@DatabaseField(columnName = TOPIC_SOUNDURL)
	private String soundUrl;

	@DatabaseField(columnName = TOPIC_IMAGENUM)
	private int imageNum;

	/**
	 * Kept as a single JSON text column rather than one row per image. imageNum has its own
	 * column, and nothing here ties it to the array length.
	 */
	@DatabaseField(columnName = TOPIC_IMAGEURLS)
	private ImageUrl[] imageUrl;

	@DatabaseField(columnName = TOPIC_VIDEOURL)
	private String videoUrl;

	@DatabaseField(columnName = TOPIC_VIDEOTHUMB)
	private String videoThumb;

	@DatabaseField(columnName = TOPIC_SOURCE)
	private String source;

	/**
	 * Written as the text from location.toString() and read back through
	 * ConversionUtil.parseTopicLocation, so the two formats must stay in agreement.
	 */
	@DatabaseField(columnName = TOPIC_LOCATION)
	private TopicLocation location;

	@DatabaseField(columnName = TOPIC_VIDEOLENGTH)
	private int videoLength;

	/**
	 * Written as JSON through ConversionUtil.toJsonString and read back with
	 * ConversionUtil.parseLongArray; the matching avatars array below has no column, so only the
	 * ids come back after a reload.
	 */
	@DatabaseField(columnName = TOPIC_DISCUSS_USERIDS)
	private long[] discussUserIds;

	private String[] discussUserAvatars;

	@DatabaseField(columnName = TOPIC_CROWTYPE)
	private int crowdType;

	@DatabaseField(columnName = TOPIC_CROWID)
	private long crowdId;

	@DatabaseField(columnName = TOPIC_TYPE)
	private int type;

	@DatabaseField(columnName = TOPIC_LIKE_TIME)
	private long like_time;

	/**
	 * Stored in the life_type column, while the separate type field has its own type column;
	 * publish state goes to publish_type.
	 */
	@DatabaseField(columnName = TOPIC_TYPE_LIFE)
	private int topic_type;

	@DatabaseField(columnName = TOPIC_TYPE_PUBLISH)
	private int topic_publish;
	
	@DatabaseField(columnName = TOPIC_MAP_URL)
	private String map_url;
	
	@DatabaseField(columnName = TOPIC_IMAGE_WIDTH)
	private int image_width;
	
	@DatabaseField(columnName = TOPIC_IMAGE_HEIGHT)
	private int image_height;
	
	@DatabaseField(columnName = TOPIC_CLIENT_TIME)
	private long client_time;
	
	/**
	 * The field is extend_param but its column is expand (TOPIC_EXPAND).
	 */
	@DatabaseField(columnName = TOPIC_EXPAND)
	private String extend_param;
	
	@DatabaseField(columnName = TOPIC_PARENT_ID)
	private long parentTopicId;
	
	@DatabaseField(columnName = TOPIC_ORIGIN_IMAGEURL)
	private String originImageUrl;
	
	@DatabaseField(columnName = TOPIC_LAST_MODIFIED)
	private long lastModified;
	
	/**
	 * Held as a boolean, but getContentValues stores it as 1 or 0 and getModels treats any value
	 * above 0 as true.
	 */
	@DatabaseField(columnName = TOPIC_IMAGE_DELETE)
	private boolean imageDelete;

	/**
	 * 最新评论数
	 */
	private int latestCommentNum;

	/**
	 * oldCommentNum, shareId and isDelete, like latestCommentNum above, have no column:
	 * getContentValues skips them and getModels leaves them at 0 or false.
	 */
	private int oldCommentNum;
	
	private long shareId;

	private boolean isDelete;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public long getClient_time() {
		return client_time;
	}

	public int getCommentNum() {
		return commentNum;
	}

	/**
	 * Returns a new ContentValues with one entry per persisted column, keyed by the TOPIC_* names.
	 * Numbers and strings are put directly, arrays are JSON-encoded, location becomes its string
	 * form and imageDelete becomes 1 or 0. Each call builds a fresh object, so a caller may add or
	 * drop keys without affecting this Topic.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(Topic.TOPIC_TOPICID, topicId);
		cv.put(Topic.TOPIC_USERID, userId);
		cv.put(Topic.TOPIC_TIME, postTime);
		cv.put(Topic.TOPIC_LEVEL, privateLevel);
		cv.put(Topic.TOPIC_TEXT, text);
		cv.put(Topic.TOPIC_LIKE, like);
		cv.put(Topic.TOPIC_LIKENUM, likeNum);
		cv.put(Topic.TOPIC_COMMENTNUM, commentNum);
		cv.put(Topic.TOPIC_SOUNDNAME, soundName);
		cv.put(Topic.TOPIC_SOUNDLEN, soundLength);
		cv.put(Topic.TOPIC_SOUNDURL, soundUrl);
		cv.put(Topic.TOPIC_IMAGENUM, imageNum);
		// A JSON string is what getModels later hands to Gson to rebuild ImageUrl[].
		cv.put(Topic.TOPIC_IMAGEURLS, ConversionUtil.toJsonString(imageUrl));
		cv.put(Topic.TOPIC_VIDEOURL, videoUrl);
		cv.put(Topic.TOPIC_VIDEOLENGTH, videoLength);
		cv.put(Topic.TOPIC_VIDEOTHUMB, videoThumb);
		cv.put(Topic.TOPIC_SOURCE, source);
		// A null location is written as the empty string instead of omitting the key, so a save
		// always overwrites the column; that empty string is what parseTopicLocation receives on
		// the next read.
		cv.put(Topic.TOPIC_LOCATION, location != null?location.toString(): "");
		cv.put(Topic.TOPIC_DISCUSS_USERIDS, ConversionUtil.toJsonString(discussUserIds));
		cv.put(Topic.TOPIC_TYPE, type);
		cv.put(Topic.TOPIC_LIKE_TIME, like_time);
		cv.put(Topic.TOPIC_TYPE_LIFE, topic_type);
		cv.put(Topic.TOPIC_TYPE_PUBLISH, topic_publish);
		cv.put(Topic.TOPIC_MAP_URL, map_url);
		cv.put(Topic.TOPIC_IMAGE_WIDTH, image_width);
		cv.put(Topic.TOPIC_IMAGE_HEIGHT, image_height);
		cv.put(Topic.TOPIC_EXPAND, extend_param);
		cv.put(Topic.TOPIC_CROWTYPE, crowdType);
		cv.put(Topic.TOPIC_CLIENT_TIME, client_time);
		cv.put(Topic.TOPIC_PARENT_ID, parentTopicId);
		cv.put(Topic.TOPIC_ORIGIN_IMAGEURL, originImageUrl);
		cv.put(Topic.TOPIC_LAST_MODIFIED, lastModified);
		// Encoded as an int so it pairs with the getInt(...) > 0 decoding in getModels.
		cv.put(Topic.TOPIC_IMAGE_DELETE, imageDelete ? 1 : 0);
		return cv;
	}

	public long getCrowdId() {
		return crowdId;
	}

	public int getCrowdType() {
		return crowdType;
	}

	public String[] getDiscussUserAvatars() {
		return discussUserAvatars;
	}

	public long[] getDiscussUserIds() {
		return discussUserIds;
	}

	public String getExtend_param() {
		return extend_param;
	}

	public int getImageNum() {
		return imageNum;
	}

	public ImageUrl[] getImageUrl() {
		return imageUrl;
	}

	public int getImage_height() {
		return image_height;
	}

	public int getImage_width() {
		return image_width;
	}

	public long getLastModified() {
		return lastModified;
	}

	public int getLatestCommentNum() {
		return latestCommentNum;
	}

	public int getLike() {
		return like;
	}

	public long getLikeNum() {
		return likeNum;
	}

	public long getLike_time() {
		return like_time;
	}

	public TopicLocation getLocation() {
		return location;
	}

	public String getMap_url() {
		return map_url;
	}

	/**
	 * Does not read this instance's fields; it creates a new Topic from the row the cursor
	 * currently points at. The caller must position the cursor on a row first and call once per
	 * row. Each column is found by name through getColumnIndex, so the query's projection has to
	 * include every persisted column. Fields without a column keep their Java defaults of null, 0
	 * or false.
	 */
	@Override
	public Topic getModels(Cursor cursor) {
		Topic model = new Topic();  
		model.topicId = cursor.getLong(cursor.getColumnIndex(Topic.TOPIC_TOPICID));
		model.userId = cursor.getLong(cursor.getColumnIndex(Topic.TOPIC_USERID));
		model.postTime = cursor.getLong(cursor.getColumnIndex(Topic.TOPIC_TIME));
		model.privateLevel = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_LEVEL));  
		model.text = cursor.getString(cursor.getColumnIndex(Topic.TOPIC_TEXT));
		model.like = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_LIKE));
		model.likeNum = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_LIKENUM));  
		model.commentNum = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_COMMENTNUM));
		model.soundName = cursor.getString(cursor.getColumnIndex(Topic.TOPIC_SOUNDNAME));
		model.soundUrl = cursor.getString(cursor.getColumnIndex(Topic.TOPIC_SOUNDURL));
		model.soundLength = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_SOUNDLEN)); 
		// Parsed with Gson straight into ImageUrl[]. Gson returns null for a null string, so
		// imageUrl can be null after a load even when imageNum is not 0.
		model.imageUrl = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(Topic.TOPIC_IMAGEURLS)), ImageUrl[].class);
		model.imageNum = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_IMAGENUM));
		model.videoUrl = cursor.getString(cursor.getColumnIndex(Topic.TOPIC_VIDEOURL));
		model.videoLength = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_VIDEOLENGTH));
		model.videoThumb = cursor.getString(cursor.getColumnIndex(Topic.TOPIC_VIDEOTHUMB));
		model.source = cursor.getString(cursor.getColumnIndex(Topic.TOPIC_SOURCE));
		// Reverses the toString() encoding used on write; an empty string here is what a null
		// location was saved as.
		model.location = ConversionUtil.parseTopicLocation(cursor.getString(cursor.getColumnIndex(Topic.TOPIC_LOCATION)));
		model.discussUserIds = ConversionUtil.parseLongArray(cursor.getString(cursor.getColumnIndex(Topic.TOPIC_DISCUSS_USERIDS)));
		model.crowdType = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_CROWTYPE));
		model.type =  cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_TYPE)); 
		model.topic_type =  cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_TYPE_LIFE)); 
		model.topic_publish =  cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_TYPE_PUBLISH));
		model.map_url = cursor.getString(cursor.getColumnIndex(Topic.TOPIC_MAP_URL));
		model.image_width = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_IMAGE_WIDTH));
		model.image_height = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_IMAGE_HEIGHT));
		model.like_time = cursor.getLong(cursor.getColumnIndex(Topic.TOPIC_LIKE_TIME)); 
		model.client_time = cursor.getLong(cursor.getColumnIndex(Topic.TOPIC_CLIENT_TIME)); 
		model.extend_param = cursor.getString(cursor.getColumnIndex(Topic.TOPIC_EXPAND));
		model.parentTopicId = cursor.getLong(cursor.getColumnIndex(Topic.TOPIC_PARENT_ID));
		model.originImageUrl = cursor.getString(cursor.getColumnIndex(Topic.TOPIC_ORIGIN_IMAGEURL));
		model.lastModified = cursor.getLong(cursor.getColumnIndex(Topic.TOPIC_LAST_MODIFIED));
		// Any positive stored value counts as true, so a row holding 1 gives true and 0 gives
		// false.
		model.imageDelete = cursor.getInt(cursor.getColumnIndex(Topic.TOPIC_IMAGE_DELETE)) > 0;
		return model;
	}

	public int getOldCommentNum() {
		return oldCommentNum;
	}

	public String getOriginImageUrl() {
		return originImageUrl;
	}

	public long getParentTopicId() {
		return parentTopicId;
	}

	public long getPostTime() {
		return postTime;
	}

	public int getPrivateLevel() {
		return privateLevel;
	}

	public long getShareId() {
		return shareId;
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

	public long getTopicId() {
		return topicId;
	}

	public int getTopic_publish() {
		return topic_publish;
	}

	public int getTopic_type() {
		return topic_type;
	}

	public int getType() {
		return type;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getVideoLength() {
		return videoLength;
	}

	public String getVideoThumb() {
		return videoThumb;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public boolean isImageDelete() {
		return imageDelete;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setClient_time(long client_time) {
		this.client_time = client_time;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setCrowdId(long crowdId) {
		this.crowdId = crowdId;
	}

	public void setCrowdType(int crowdType) {
		this.crowdType = crowdType;
	}

	/**
	 * Changes only the in-memory isDelete flag; unlike imageDelete it is never written by
	 * getContentValues.
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setDiscussUserAvatars(String[] discussUserAvatars) {
		this.discussUserAvatars = discussUserAvatars;
	}

	public void setDiscussUserIds(long[] discussUserIds) {
		this.discussUserIds = discussUserIds;
	}

	public void setExtend_param(String extend_param) {
		this.extend_param = extend_param;
	}

	public void setImageDelete(boolean imageDelete) {
		this.imageDelete = imageDelete;
	}

	public void setImageNum(int imageNum) {
		this.imageNum = imageNum;
	}

	public void setImageUrl(ImageUrl[] imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImage_height(int image_height) {
		this.image_height = image_height;
	}

	public void setImage_width(int image_width) {
		this.image_width = image_width;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setLatestCommentNum(int latestCommentNum) {
		this.latestCommentNum = latestCommentNum;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public void setLikeNum(long likeNum) {
		this.likeNum = likeNum;
	}

	public void setLike_time(long like_time) {
		this.like_time = like_time;
	}

	public void setLocation(TopicLocation location) {
		this.location = location;
	}

	public void setMap_url(String map_url) {
		this.map_url = map_url;
	}

	public void setOldCommentNum(int oldCommentNum) {
		this.oldCommentNum = oldCommentNum;
	}

	public void setOriginImageUrl(String originImageUrl) {
		this.originImageUrl = originImageUrl;
	}

	public void setParentTopicId(long parentTopicId) {
		this.parentTopicId = parentTopicId;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public void setPrivateLevel(int privateLevel) {
		this.privateLevel = privateLevel;
	}

	public void setShareId(long shareId) {
		this.shareId = shareId;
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

	/**
	 * topicId is the unique indexed column, so changing it before a save points the write at a
	 * different row.
	 */
	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public void setTopic_publish(int topic_publish) {
		this.topic_publish = topic_publish;
	}

	/**
	 * Sets the value stored under life_type; setType below sets the separate type column.
	 */
	public void setTopic_type(int topic_type) {
		this.topic_type = topic_type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}

	public void setVideoThumb(String videoThumb) {
		this.videoThumb = videoThumb;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
