/*
 * Persists one message row. getContentValues copies all thirteen annotated fields into
 * ContentValues under the MESSAGE_* column names, and getModels reads the same thirteen columns
 * from the cursor's current row into a new Message through its setters. The two methods depend on
 * the same constants, so adding a column means adding the constant, the annotated field and a line
 * in both methods; missing one of them leaves the value unsaved or unread. No other state is
 * shared between instances.
 */
package com.taobao.hupan.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.database.IContentValues;

public class Message implements IContentValues<Message> {
    public static final String MESSAGE_MESSAGE_ID = "messageId";

    public static final String MESSAGE_TOPIC_ID = "topicId";

    public static final String MESSAGE_USERID = "user_id";

    public static final String MESSAGE_COMMENT_ID = "commentId";

    public static final String MESSAGE_TEXT = "message_text";

    public static final String MESSAGE_TYPE = "message_type";
    
    public static final String MESSAGE_MESSAGE_TYPE = "message_message_type";

    public static final String MESSAGE_TIME = "time";

    public static final String MESSAGE_ISNEW = "message_isNew";

    public static final String MESSAGE_NAME = "name";

    public static final String MESSAGE_CROWDRELATION = "crowdRelation";
    
    public static final String MESSAGE_AVATAR_URL = "avatar_url";
    
    public static final String MESSAGE_CROWDTYPE = "crowdType";

    /**
     * Declared unique and non-null in the mapping, so this id identifies the row among stored
     * messages, unlike the other columns.
     */
    @DatabaseField(columnName = MESSAGE_MESSAGE_ID, canBeNull = false, unique = true)
    private long messageId;

    @DatabaseField(columnName = MESSAGE_TOPIC_ID)
    private long topicId;

    @DatabaseField(columnName = MESSAGE_COMMENT_ID)
    private long commentId;

    @DatabaseField(columnName = MESSAGE_USERID)
    private long userId;

    @DatabaseField(columnName = MESSAGE_TEXT)
    private String text;

    /**
     * Two separate int codes are kept here. type goes to the message_type column and message_type
     * goes to message_message_type, filled by setType and setMessageType respectively, so keep
     * that pairing straight when editing either method.
     */
    @DatabaseField(columnName = MESSAGE_TYPE)
    private int type;
    
    @DatabaseField(columnName = MESSAGE_MESSAGE_TYPE)
    private int message_type;

    /**
     * Kept as an int rather than a boolean, so it round-trips through an integer column unchanged;
     * isNew() and setNew() expose the raw int.
     */
    @DatabaseField(columnName = MESSAGE_ISNEW)
    private int isNew;

    @DatabaseField(columnName = MESSAGE_TIME)
    private long time;

    @DatabaseField(columnName = MESSAGE_NAME)
    private String name;

    /**
     * crowdRelation and crowdType are plain int codes copied as-is in both directions, with no
     * range checks here.
     */
    @DatabaseField(columnName = MESSAGE_CROWDRELATION)
    private int crowdRelation;
    
    @DatabaseField(columnName = MESSAGE_CROWDTYPE)
    private int crowdType;
    
    @DatabaseField(columnName = MESSAGE_AVATAR_URL)
    private String avatarUrl;

    /**
     * Puts every mapped field, including null strings and zero ids; the order of the puts has no
     * effect because ContentValues is keyed by column name.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_MESSAGE_ID, messageId);
        values.put(MESSAGE_TOPIC_ID, topicId);
        values.put(MESSAGE_COMMENT_ID, commentId);
        values.put(MESSAGE_USERID, userId);
        values.put(MESSAGE_TEXT, text);
        values.put(MESSAGE_TYPE, type);
        values.put(MESSAGE_MESSAGE_TYPE, message_type);
        values.put(MESSAGE_ISNEW, isNew);
        values.put(MESSAGE_TIME, time);
        values.put(MESSAGE_CROWDRELATION, crowdRelation);
        values.put(MESSAGE_CROWDTYPE, crowdType);
        values.put(MESSAGE_AVATAR_URL, avatarUrl);
        values.put(MESSAGE_NAME, name);

        return values;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getCommentId() {
        return commentId;
    }

    public int getCrowdRelation() {
        return crowdRelation;
    }

    public int getCrowdType() {
        return crowdType;
    }

    public long getMessageId() {
        return messageId;
    }

    /**
     * Widens the stored int to long, so the numeric value is unchanged; for example, 3 comes back
     * as 3L.
     */
    public long getMessageType() {
        return message_type;
    }

    /**
     * Builds a new Message from the cursor's current row and leaves this instance untouched. The
     * cursor must be positioned on a row and must include all thirteen columns, because each one
     * is looked up by name through getColumnIndex on every call.
     */
    @Override
    public Message getModels(Cursor cursor) {
        Message message = new Message();
        message.setMessageId(cursor.getLong(cursor.getColumnIndex(MESSAGE_MESSAGE_ID)));
        message.setTopicId(cursor.getLong(cursor.getColumnIndex(MESSAGE_TOPIC_ID)));
        message.setCommentId(cursor.getLong(cursor.getColumnIndex(MESSAGE_COMMENT_ID)));
        message.setUserId(cursor.getLong(cursor.getColumnIndex(MESSAGE_USERID)));
        message.setText(cursor.getString(cursor.getColumnIndex(MESSAGE_TEXT)));
        message.setType(cursor.getInt(cursor.getColumnIndex(MESSAGE_TYPE)));
        message.setMessageType(cursor.getInt(cursor.getColumnIndex(MESSAGE_MESSAGE_TYPE)));
        message.setNew(cursor.getInt(cursor.getColumnIndex(MESSAGE_ISNEW)));
        message.setTime(cursor.getLong(cursor.getColumnIndex(MESSAGE_TIME)));
        message.setCrowdRelation(cursor.getInt(cursor.getColumnIndex(MESSAGE_CROWDRELATION)));
        message.setCrowdType(cursor.getInt(cursor.getColumnIndex(MESSAGE_CROWDTYPE)));
        message.setAvatarUrl(cursor.getString(cursor.getColumnIndex(MESSAGE_AVATAR_URL)));
        message.setName(cursor.getString(cursor.getColumnIndex(MESSAGE_NAME)));
        return message;
    }

    public String getName() {
        return name;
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

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Returns the raw int as stored, not a boolean, so callers compare it themselves.
     */
    public int isNew() {
        return isNew;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setCrowdRelation(int crowdRelation) {
        this.crowdRelation = crowdRelation;
    }

    public void setCrowdType(int crowdType) {
        this.crowdType = crowdType;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int message_type) {
        this.message_type = message_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes the int form used by the message_isNew column; getModels passes the column value
     * straight through.
     */
    public void setNew(int isNew) {
        this.isNew = isNew;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
