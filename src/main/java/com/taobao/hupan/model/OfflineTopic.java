/*
 * Stores a topic's content and attachments as one local table row: text data, sound name, length
 * and URL, image URL, video path, length and thumbnail, map URL, crowd type, parent id and a
 * to-all flag. getContentValues writes these twelve columns. getModels reads them back, along with
 * the _id column into offlineId, into a newly created object. offlineId, uploadCount and topicId
 * are not written by getContentValues, so uploadCount and topicId exist only on the in-memory or
 * serialized object.
 */
package com.taobao.hupan.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.database.IContentValues;

import java.io.Serializable;

public class OfflineTopic implements IContentValues<OfflineTopic>,Serializable {
 
    /**
     * Row id that getModels fills from the _id column. It has no DatabaseField mapping and
     * getContentValues never writes it, so a new object keeps 0 until it is read back or
     * setOfflineId is called.
     */
    private long offlineId;
    public static final String OFFLINETOPIC_ID = "_id";
    
    public static final String OFFLINETOPIC_TOALL="toall";

    public static final String OFFLINETOPIC_SOUNDNAME = "sound_name";

    public static final String OFFLINETOPIC_SOUNDLEN = "sound_length";

    public static final String OFFLINETOPIC_IMAGEURL = "image_url";

    public static final String OFFLINETOPIC_SOUNDURL = "sound_url";

    public static final String OFFLINETOPIC_CROWDTYPE = "crowd_type";

    public static final String OFFLINETOPIC_DATA = "data";

    public static final String OFFLINETOPIC_PARENT_ID = "parent_id";

    public static final String OFFLINETOPIC_VIDEOPATH = "video_path";

    public static final String OFFLINETOPIC_VIDEOLEN = "video_length";
    
    public static final String OFFLINETOPIC_VIDEOTHUMB = "video_thumb";
    
    public static final String OFFLINETOPIC_MAPURL = "map_url";
    
    @DatabaseField(columnName = OFFLINETOPIC_DATA)
    private String data;

    @DatabaseField(columnName = OFFLINETOPIC_SOUNDNAME)
    private String soundName;

    @DatabaseField(columnName = OFFLINETOPIC_SOUNDLEN)
    private int soundLength;

    @DatabaseField(columnName = OFFLINETOPIC_SOUNDURL)
    private String soundUrl;
    
    @DatabaseField(columnName = OFFLINETOPIC_IMAGEURL)
    private String imageUrl;
    
    /**
     * Written to ContentValues as a Boolean, which SQLite stores as an integer; getModels treats
     * only the value 1 as true.
     */
    @DatabaseField(columnName = OFFLINETOPIC_TOALL)
    private boolean isAll;

    @DatabaseField(columnName = OFFLINETOPIC_CROWDTYPE)
    private int crowdType;

    @DatabaseField(columnName = OFFLINETOPIC_PARENT_ID)
    private long parentTopicId;

    @DatabaseField(columnName = OFFLINETOPIC_VIDEOTHUMB)
    private String videoThumb;
    
    @DatabaseField(columnName = OFFLINETOPIC_VIDEOPATH)
    private String videoPath;

    @DatabaseField(columnName = OFFLINETOPIC_VIDEOLEN)
    private int videoLength;
    
    @DatabaseField(columnName = OFFLINETOPIC_MAPURL)
    private String mapUrl;
    
    /**
     * Neither uploadCount nor topicId has a column mapping, and getModels never fills them. Both
     * are therefore 0 on any object rebuilt from a cursor, and callers must set them again after
     * reading.
     */
    private int uploadCount;
    
    private long topicId;
    
    public long getOfflineId() {
        return offlineId;
    }

    public void setOfflineId(long offlineId) {
        this.offlineId = offlineId;
    }
    
    /**
     * Leaves _id out of the values and writes the other twelve mapped fields. Integer fields that
     * were never set are written as 0.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(OFFLINETOPIC_DATA, this.data);
        values.put(OFFLINETOPIC_SOUNDNAME, this.soundName);
        values.put(OFFLINETOPIC_SOUNDLEN, this.soundLength);
        values.put(OFFLINETOPIC_SOUNDURL, this.soundUrl);
        values.put(OFFLINETOPIC_TOALL,this.isAll);
        values.put(OFFLINETOPIC_CROWDTYPE, this.crowdType);
        values.put(OFFLINETOPIC_PARENT_ID, this.parentTopicId);
        // A null image URL is stored as the empty string, so after a round trip a null imageUrl
        // comes back as ""; the other string fields are put as null when unset.
        values.put(OFFLINETOPIC_IMAGEURL,this.imageUrl==null?"":this.imageUrl);
        values.put(OFFLINETOPIC_VIDEOPATH, this.videoPath);
        values.put(OFFLINETOPIC_VIDEOLEN, this.videoLength);
        values.put(OFFLINETOPIC_VIDEOTHUMB, this.videoThumb);
        values.put(OFFLINETOPIC_MAPURL, this.mapUrl);

        return values;
    }

    public int getCrowdType() {
        return crowdType;
    }

    public String getData() {
        return data;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns a new object filled from the cursor's current row and leaves this instance
     * unchanged. The cursor must include _id and all twelve mapped columns.
     */
    @Override
    public OfflineTopic getModels(Cursor cursor) {
        OfflineTopic model = new OfflineTopic();
        model.setOfflineId(cursor.getLong(cursor.getColumnIndex(OFFLINETOPIC_ID)));
        model.setData(cursor.getString(cursor.getColumnIndex(OFFLINETOPIC_DATA)));
        model.setSoundName(cursor.getString(cursor.getColumnIndex(OFFLINETOPIC_SOUNDNAME)));
        model.setSoundLength(cursor.getInt(cursor.getColumnIndex(OFFLINETOPIC_SOUNDLEN)));
        model.setSoundUrl(cursor.getString(cursor.getColumnIndex(OFFLINETOPIC_SOUNDURL)));
        model.setCrowdType(cursor.getInt(cursor.getColumnIndex(OFFLINETOPIC_CROWDTYPE)));
        model.setParentTopicId(cursor.getLong(cursor.getColumnIndex(OFFLINETOPIC_PARENT_ID)));
        // Converts the stored integer back to a flag: a stored 1 gives true, while 0 or any other
        // value, such as 2, gives false.
        model.setAll(cursor.getInt(cursor.getColumnIndex(OFFLINETOPIC_TOALL))==1?true:false);
        model.setImageUrl(cursor.getString(cursor.getColumnIndex(OFFLINETOPIC_IMAGEURL)));
        model.setVideoPath(cursor.getString(cursor.getColumnIndex(OFFLINETOPIC_VIDEOPATH)));
        model.setVideoLength(cursor.getInt(cursor.getColumnIndex(OFFLINETOPIC_VIDEOLEN)));
        model.setMapUrl(cursor.getString(cursor.getColumnIndex(OFFLINETOPIC_MAPURL)));
        model.setVideoThumb(cursor.getString(cursor.getColumnIndex(OFFLINETOPIC_VIDEOTHUMB)));
        return model;
    }

    public long getParentTopicId() {
        return parentTopicId;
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

    public long getTopicId() {
        return topicId;
    }
    
    public int getUploadCount() {
        return uploadCount;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public String getVideoPath() {
        return videoPath;
    }
    
    
    public String getVideoThumb() {
        return videoThumb;
    }
    
    public String getMapUrl() {
        return mapUrl;
    }
    
    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

    public void setCrowdType(int crowdType) {
        this.crowdType = crowdType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setParentTopicId(long parentTopicId) {
        this.parentTopicId = parentTopicId;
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

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
    
    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    
    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }
    
    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }
}
