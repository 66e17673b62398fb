/*
 * Serializable holder for a group of topic fields: text, a location, an event type, crowd ids, a
 * friend list, a privacy level, a creation time and a parent topic id. It has no database mapping
 * and no logic; values go in through setters and come out through getters unchanged. Unlike Topic,
 * it keeps the creation time as a String, not a long.
 */
package com.taobao.hupan.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicData implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized instances readable after compatible edits to the
	 * class; changing it makes older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -5939700881497106492L;
	private String context;
	private LocationForTopic location;
	private int event_type;
	private long[] crowd_ids;
	private ArrayList<FriendForTopic> friend_list;
	private int private_level;
	private String create_time;
	private long parent_topic_id;
	public String getContext() {
		return context;
	}
	public LocationForTopic getLocation() {
		return location;
	}
	public int getEvent_type() {
		return event_type;
	}
	/**
	 * The getters hand back the stored array and list themselves, so changes a caller makes to
	 * them show up in this object.
	 */
	public long[] getCrowd_ids() {
		return crowd_ids;
	}
	public ArrayList<FriendForTopic> getFriend_list() {
		return friend_list;
	}
	public int getPrivate_level() {
		return private_level;
	}
	public String getCreate_time() {
		return create_time;
	}
	public long getParent_topic_id() {
		return parent_topic_id;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public void setLocation(LocationForTopic location) {
		this.location = location;
	}
	public void setEvent_type(int event_type) {
		this.event_type = event_type;
	}
	public void setCrowd_ids(long[] crowd_ids) {
		this.crowd_ids = crowd_ids;
	}
	public void setFriend_list(ArrayList<FriendForTopic> friend_list) {
		this.friend_list = friend_list;
	}
	public void setPrivate_level(int private_level) {
		this.private_level = private_level;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setParent_topic_id(long parent_topic_id) {
		this.parent_topic_id = parent_topic_id;
	}
}
