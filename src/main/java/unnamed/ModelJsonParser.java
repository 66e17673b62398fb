/*
 * Fills model objects for comments, crowds, shake items, topics, users and check-in locations from
 * server JSON. Every field is read by key through JsonUtils. Optional nested objects such as
 * author, sound, video and location are read only when present; otherwise the model keeps its
 * existing values. Topic parsing is layered: parseTopicDetail and parseTopicList read the
 * topic-level fields and hand the post content to parseMainPost, which top-level and child topics
 * share. List methods either build a new list or replace the caller's list contents in place.
 */
package unnamed;

import android.text.TextUtils;

import com.taobao.hupan.model.CheckInLocation;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.ImageUrl;
import com.taobao.hupan.model.ShakeItem;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.TopicLocation;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelJsonParser {

    /**
     * Builds one Comment per array element in the same order, each tagged with topicId. A null
     * array gives an empty list, never null.
     */
    public static List<Comment> parseComments(JSONArray comments, long topicId) {
        List<Comment> list = new ArrayList<Comment>();
        if (comments != null) {
            for (int i = 0; i < comments.length(); i++) {
                Comment comment = new Comment();
                // optJSONObject yields null for an element that is not an object, and that null is
                // passed on to parseComment.
                parseComment(comments.optJSONObject(i), comment, topicId);
                list.add(comment);
            }
        }
        return list;
    }

    /**
     * Fills one comment in place from its JSON object; nested author, sound, photos and video
     * blocks are each optional.
     */
    public static void parseComment(JSONObject jsonObject, Comment comment, long topicId) {
        comment.setCommentId(JsonUtils.getLongFromObject(jsonObject, "comment_id"));
        // The topic id comes from the caller, not from the comment JSON.
        comment.setTopicId(topicId);
        JSONObject author = JsonUtils.getObjectFromObject(jsonObject, "author");
        if (author != null) {
            comment.setUserId(JsonUtils.getLongFromObject(author, "user_id"));
            comment.setUserName(JsonUtils.getStringFromObject(author, "name"));
            comment.setAvatarUrl(JsonUtils.getStringFromObject(author, "avatar"));
        }
        comment.setComment_topic_id(JsonUtils.getLongFromObject(jsonObject, "comment_topic_id"));
        comment.setTime(JsonUtils.getLongFromObject(jsonObject, "time"));
        comment.setReplyTo(JsonUtils.getStringFromObject(jsonObject, "reply_to"));
        comment.setText(JsonUtils.getStringFromObject(jsonObject, "text"));
        JSONObject sound = JsonUtils.getObjectFromObject(jsonObject, "sound");
        // Sound length, URL and name are set only when a sound object exists.
        if (sound != null) {
            comment.setSoundLength(JsonUtils.getIntFromObject(sound, "length"));
            comment.setSoundUrl(JsonUtils.getStringFromObject(sound, "url"));
            comment.setSoundName(JsonUtils.getStringFromObject(sound, "name"));
        }
        JSONArray comment_images = JsonUtils.getArrayFromObject(jsonObject, "photos");
        // Only the first photo is used, and its image URL is read from the "photo" key.
        if (comment_images != null) {
            JSONObject obj = comment_images.optJSONObject(0);
            comment.setImageUrl(JsonUtils.getStringFromObject(obj, "photo"));
        }

        JSONObject video = JsonUtils.getObjectFromObject(jsonObject, "video");
        if (video != null) {
            comment.setVideoUrl(JsonUtils.getStringFromObject(video, "url"));
        }
    }

    /**
     * Copies five flat keys from a crowd object; crowd_id and type are read as ints, modify_time
     * as a long.
     */
    public static void parseCrowd(JSONObject jsonObject, Crowd crowd) {
        crowd.setCrowdId(JsonUtils.getIntFromObject(jsonObject, "crowd_id"));
        crowd.setCrowdCover(JsonUtils.getStringFromObject(jsonObject, "crowd_cover"));
        crowd.setModifyTime(JsonUtils.getLongFromObject(jsonObject, "modify_time"));
        crowd.setType(JsonUtils.getIntFromObject(jsonObject, "type"));
        crowd.setCrowdName(JsonUtils.getStringFromObject(jsonObject, "crowd_name"));
    }

    /**
     * Reads one crowd relation; the crowd id is taken from the first element of crowd_ids.
     */
    public static void parseCrowdRelation(JSONObject jsonObject, CrowdRelation crowdRelation) {

        JSONArray jsonArray;
        try {
            jsonArray = JsonUtils.getArrayFromObject(jsonObject, "crowd_ids");

            // JSONArray.getLong throws JSONException when element 0 is absent or not a number.
            // Because the user id and relation lines come after it, they are skipped too, and the
            // exception is only printed.
            crowdRelation.setCrowdId(jsonArray.getLong(0));
            crowdRelation.setUid(JsonUtils.getLongFromObject(jsonObject, "user_id"));
            crowdRelation.setRelationId(JsonUtils.getIntFromObject(jsonObject, "crowd_relation"));
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Copies a shake result's flat fields. reason is set only when present, so a missing reason
     * keeps the item's previous value, and any exception while reading it is ignored.
     */
    public static void parseShakeItem(JSONObject shakeItem, ShakeItem mShakeItem) {
        mShakeItem.setUserId(JsonUtils.getLongFromObject(shakeItem, "userId"));
        mShakeItem.setCommonFriendNum(JsonUtils.getIntFromObject(shakeItem, "commonFriendNum"));
        mShakeItem.setFriend(JsonUtils.getBooleanFromObject(shakeItem, "isFriend"));
        mShakeItem.setName(JsonUtils.getStringFromObject(shakeItem, "name"));
        mShakeItem.setAvatar(JsonUtils.getStringFromObject(shakeItem, "avatar"));
        try {
            String reason = JsonUtils.getStringFromObject(shakeItem, "reason");
            if (reason != null) {
                mShakeItem.setReason(reason);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills a topic from its main post object. It is used for top-level topics and for their
     * children, so a field added here applies to both.
     */
    private static void parseMainPost(JSONObject topic_post, Topic topic) {
        JSONObject post = JsonUtils.getObjectFromObject(topic_post, "author");
        if (post != null) {
            topic.setUserId(JsonUtils.getLongFromObject(post, "user_id"));
            topic.setUserName(JsonUtils.getStringFromObject(post, "name"));
            topic.setAvatarUrl(JsonUtils.getStringFromObject(post, "avatar"));
        }
        topic.setPostTime(JsonUtils.getLongFromObject(topic_post, "post_time"));
        // private_level arrives as a string and is converted with Integer.parseInt; text that is
        // not a number throws NumberFormatException out of this method.
        String privateLevel = JsonUtils.getStringFromObject(topic_post, "private_level");
        topic.setPrivateLevel(Integer.parseInt(privateLevel));
        boolean like = JsonUtils.getBooleanFromObject(topic_post, "like");
        // The boolean like flag is stored as 1 or 0.
        topic.setLike(like == true ? 1 : 0);
        topic.setDelete(JsonUtils.getBooleanFromObject(topic_post, "isDelete"));
        topic.setLikeNum(JsonUtils.getIntFromObject(topic_post, "likes"));
        // like_time is divided by 1000 with integer division, e.g. 1500123 becomes 1500.
        topic.setLike_time(JsonUtils.getLongFromObject(topic_post, "like_time") / 1000);
        topic.setCommentNum(JsonUtils.getIntFromObject(topic_post, "comments"));
        topic.setText(JsonUtils.getStringFromObject(topic_post, "text"));
        topic.setClient_time(JsonUtils.getLongFromObject(topic_post, "client_post_time"));
        // Discussers fill two parallel arrays in which index i holds the same user's id and
        // avatar. A missing or empty array leaves the topic's discusser fields untouched.
        JSONArray discussers = JsonUtils.getArrayFromObject(topic_post, "discussers");
        if (discussers != null) {
            int len = discussers.length();
            if (len > 0) {
                long[] discusserUid = new long[len];
                String[] discusserAvatars = new String[len];
                for (int i = 0; i < len; i++) {
                    JSONObject user = discussers.optJSONObject(i);
                    discusserUid[i] = JsonUtils.getLongFromObject(user, "user_id");
                    discusserAvatars[i] = JsonUtils.getStringFromObject(user, "avatar");
                }
                topic.setDiscussUserIds(discusserUid);
                topic.setDiscussUserAvatars(discusserAvatars);
            }
        }
        // When location is present, a fresh TopicLocation replaces the topic's location; the
        // address comes from location_desc.
        JSONObject locationJson = JsonUtils.getObjectFromObject(topic_post, "location");
        if (locationJson != null) {
            TopicLocation location = new TopicLocation();
            location.setAddress(JsonUtils.getStringFromObject(locationJson, "location_desc"));
            location.setLatitude(JsonUtils.getDoubleFromObject(locationJson, "latitude"));
            location.setLongitude(JsonUtils.getDoubleFromObject(locationJson, "longitude"));
            topic.setLocation(location);
        }

        JSONObject sound = JsonUtils.getObjectFromObject(topic_post, "sound");
        if (sound != null) {
            topic.setSoundName(JsonUtils.getStringFromObject(sound, "name"));
            topic.setSoundLength(JsonUtils.getIntFromObject(sound, "length"));
            topic.setSoundUrl(JsonUtils.getStringFromObject(sound, "url"));
        }

        // Only the first entry of photos is read, giving the original image URL and its width and
        // height; an empty array is skipped.
        JSONArray photosList = JsonUtils.getArrayFromObject(topic_post, "photos");
        if (photosList != null && photosList.length() > 0) {
            JSONObject photosInfo = photosList.optJSONObject(0);
            topic.setOriginImageUrl(JsonUtils.getStringFromObject(photosInfo, "url"));
            topic.setImage_width(JsonUtils.getIntFromObject(photosInfo, "width"));
            topic.setImage_height(JsonUtils.getIntFromObject(photosInfo, "height"));
        }

        // The image count comes from its own key and is not derived from the length of
        // multi_photos.
        topic.setImageNum(JsonUtils.getIntFromObject(topic_post, "multi_photos_count"));

        JSONArray multiImagesList = JsonUtils.getArrayFromObject(topic_post, "multi_photos");
        if (multiImagesList != null) {
            int len = multiImagesList.length();
            // A present but empty multi_photos still sets a zero-length array on the topic.
            ImageUrl[] imageUrlList = new ImageUrl[len];
            for (int i = 0; i < len; i++) {
                JSONObject photos = multiImagesList.optJSONObject(i);
                // Entries are stored in reverse order: with three photos, JSON element 0 goes to
                // index 2 and element 2 to index 0.
                int newIndex = len - i - 1;
                imageUrlList[newIndex] = new ImageUrl();
                imageUrlList[newIndex].setServerUrl(JsonUtils.getStringFromObject(photos, "url"));
            }
            topic.setImageUrl(imageUrlList);
        }

        JSONObject video = JsonUtils.getObjectFromObject(topic_post, "video");
        // Video URL, thumbnail and length are read only when a video object is present.
        if (video != null) {
            topic.setVideoUrl(JsonUtils.getStringFromObject(video, "url"));
            topic.setVideoThumb(JsonUtils.getStringFromObject(video, "image_url"));
            topic.setVideoLength(JsonUtils.getIntFromObject(video, "video_length"));
        }
    }

    /**
     * Fills topic from a detail response and appends its child topics to childList. Each child
     * takes this topic's id as its parent id.
     */
    public static void parseTopicDetail(JSONObject jsonObject, Topic topic, ArrayList<Topic> childList) {
        long topicId = JsonUtils.getLongFromObject(jsonObject, "topic_id");
        topic.setTopicId(topicId);
        topic.setType(JsonUtils.getIntFromObject(jsonObject, "type"));
        topic.setLastModified(JsonUtils.getLongFromObject(jsonObject, "last_modified"));
        topic.setCrowdType(JsonUtils.getIntFromObject(jsonObject, "crowd_type"));
        // Only the first crowd id is kept; a missing or empty crowd_ids leaves the crowd id unset.
        JSONArray crowds = JsonUtils.getArrayFromObject(jsonObject, "crowd_ids");
        if (crowds != null && crowds.length() > 0) {
            topic.setCrowdId(JsonUtils.getLongFromArray(crowds, 0));
        }
        JSONObject json_info = JsonUtils.getObjectFromObject(jsonObject, "json_info");
        if (json_info != null) {
            topic.setMap_url(JsonUtils.getStringFromObject(json_info, "map_url"));
            topic.setTopic_publish(JsonUtils.getIntFromObject(json_info, "event_type"));
            topic.setImageDelete(JsonUtils.getBooleanFromObject(json_info, "image_delete"));
        }
        // extend_param is kept only when its text parses as a non-empty JSON array, and it is then
        // stored re-serialized by JSONArray.toString. Unparsable text is ignored without error.
        String extend_param = JsonUtils.getStringValue(jsonObject, "extend_param");
        if (!TextUtils.isEmpty(extend_param)) {
            try {
                JSONArray array = new JSONArray(extend_param);
                if (array != null && array.length() > 0) {
                    topic.setExtend_param(array.toString());
                }
            } catch (Exception e) {
            }
        }
        // Without main_post, the author, text and media fields of topic stay as they were.
        JSONObject topic_post = JsonUtils.getObjectFromObject(jsonObject, "main_post");
        if (topic_post != null) {
            parseMainPost(topic_post, topic);
        }
        // Children are appended in JSON order after any items already in childList.
        JSONArray sub_detail_list = JsonUtils.getArrayFromObject(jsonObject, "sub_detail_list");
        if (sub_detail_list != null) {
            if (childList == null) {
                childList = new ArrayList<Topic>();
            }
            int len = sub_detail_list.length();
            for (int j = 0; j < len; j++) {
                Topic child = new Topic();
                JSONObject child_topic = sub_detail_list.optJSONObject(j);
                child.setTopicId(JsonUtils.getLongFromObject(child_topic, "topic_id"));
                child.setParentTopicId(topicId);
                JSONObject json_info1 = JsonUtils.getObjectFromObject(child_topic, "json_info");
                if (json_info1 != null) {
                    // A child takes only event_type from its json_info; map_url and image_delete
                    // are not read for children.
                    child.setTopic_publish(JsonUtils.getIntFromObject(json_info1, "event_type"));
                }
                JSONObject topic_post1 = JsonUtils.getObjectFromObject(child_topic, "main_post");
                // A child without main_post is skipped entirely, so childList can grow by fewer
                // items than sub_detail_list holds.
                if (topic_post1 != null) {
                    parseMainPost(topic_post1, child);
                    childList.add(child);
                }
            }
        }
    }

    /**
     * Copies a user object's flat fields; the phone value comes from phone_num, while
     * parseUserProfile reads md5_phone.
     */
    public static void parseUser(JSONObject object, User user) {
        user.setUserId(JsonUtils.getLongFromObject(object, "user_id"));
        user.setUserName(JsonUtils.getStringFromObject(object, "name"));
        user.setAvatar(JsonUtils.getStringFromObject(object, "avatar"));
        user.setPhoneNum(JsonUtils.getStringFromObject(object, "phone_num"));
        user.setEmail(JsonUtils.getStringFromObject(object, "email"));
        user.setGender(JsonUtils.getStringFromObject(object, "gender"));
        user.setLikeNum(JsonUtils.getIntFromObject(object, "like_convs_num"));
        user.setCreateNum(JsonUtils.getIntFromObject(object, "create_convs_num"));
        user.setCoverUrl(JsonUtils.getStringFromObject(object, "cover_url"));
        user.setCreateTime(JsonUtils.getLongFromObject(object, "register_time"));
        user.setOutName(JsonUtils.getStringFromObject(object, "out_name"));
        user.setOutSite(JsonUtils.getIntFromObject(object, "out_site"));
        user.setMailCheck(JsonUtils.getBooleanFromObject(object, "mail_check"));
        user.setBirthday(JsonUtils.getStringFromObject(object, "birthday"));
    }

    /**
     * Parses a topic list and replaces the contents of list with the result. A topicListType of
     * 100 reads entries from topic_list and tags every topic with type 0; any other value reads
     * topic and is stored as each topic's type unchanged.
     */
    public static void parseTopicList(JSONObject jsonObject, List<Topic> list, int topicListType) {
        JSONArray entries = null;
        if (topicListType == 100) {
            topicListType = 0;
            entries = JsonUtils.getArrayFromObject(jsonObject, "topic_list");
        } else {
            entries = JsonUtils.getArrayFromObject(jsonObject, "topic");
        }
        if (entries != null) {
            if (list == null) {
                list = new ArrayList<Topic>();
            }
            int len = entries.length();
            // Topics are collected in a temporary list so that list changes only when at least one
            // entry was parsed; an empty array keeps the previous contents.
            List<Topic> tmpList = new ArrayList<Topic>();
            for (int i = 0; i < len; i++) {
                Topic topic = new Topic();
                JSONObject jo = (JSONObject) entries.opt(i);
                topic.setTopicId(JsonUtils.getLongFromObject(jo, "topic_id"));
                topic.setSource(JsonUtils.getStringFromObject(jo, "source"));
                topic.setType(JsonUtils.getIntFromObject(jo, "type"));
                // The same extend_param rule as in parseTopicDetail: stored only when it parses as
                // a non-empty JSON array.
                String extend_param = JsonUtils.getStringValue(jo, "extend_param");
                if (!TextUtils.isEmpty(extend_param)) {
                    try {
                        JSONArray array = new JSONArray(extend_param);
                        if (array != null && array.length() > 0) {
                            topic.setExtend_param(array.toString());
                        }
                    } catch (Exception e) {
                    }
                }
                JSONObject json_info4 = JsonUtils.getObjectFromObject(jo, "json_info");
                if (json_info4 != null) {
                    topic.setMap_url(JsonUtils.getStringFromObject(json_info4, "map_url"));
                    topic.setTopic_publish(JsonUtils.getIntFromObject(json_info4, "event_type"));
                    topic.setImageDelete(JsonUtils.getBooleanFromObject(json_info4, "image_delete"));
                }
                topic.setLastModified(JsonUtils.getLongFromObject(jo, "last_modified"));
                topic.setCrowdType(JsonUtils.getIntFromObject(jo, "crowd_type"));
                JSONArray crowds = JsonUtils.getArrayFromObject(jo, "crowd_ids");
                if (crowds != null && crowds.length() > 0) {
                    topic.setCrowdId(JsonUtils.getLongFromArray(crowds, 0));
                }
                JSONObject topic_post = JsonUtils.getObjectFromObject(jo, "main_post");
                parseMainPost(topic_post, topic);
                topic.setTopic_type(topicListType);
                tmpList.add(topic);
            }
            if (tmpList.size() > 0) {
                list.clear();
                list.addAll(tmpList);
            }
        }
    }

    /**
     * Returns false when mapdata is missing or empty, leaving list untouched. Otherwise it
     * replaces list with one CheckInLocation per element, in order, and returns true.
     */
    public static boolean parseCheckInLocations(JSONObject object, List<CheckInLocation> list) {
        JSONArray mapDataList = JsonUtils.getArrayFromObject(object, "mapdata");
        if (mapDataList != null) {
            int len = mapDataList.length();
            if (len == 0)
                return false;
            List<CheckInLocation> locationList = new ArrayList<CheckInLocation>();
            for (int i = 0; i < len; i++) {
                CheckInLocation location = new CheckInLocation();
                JSONObject mapObject = (JSONObject) mapDataList.opt(i);
                location.setName(JsonUtils.getStringFromObject(mapObject, "name"));
                // The address is read from the short key "add".
                location.setAddress(JsonUtils.getStringFromObject(mapObject, "add"));
                location.setReference(JsonUtils.getStringFromObject(mapObject, "reference"));
                JSONObject locationInfo = JsonUtils.getObjectFromObject(mapObject, "location");
                // lat and lng are read from the nested location object.
                double latitude = JsonUtils.getDoubleFromObject(locationInfo, "lat");
                double longtitude = JsonUtils.getDoubleFromObject(locationInfo, "lng");
                // Coordinates are stored as integer millionths of a degree, truncated toward zero:
                // 30.25 becomes 30250000 and -0.0000015 becomes -1.
                location.setLatitudeE6((int) (latitude * 1e6));
                location.setLongitudeE6((int) (longtitude * 1e6));
                locationList.add(location);
            }
            if (locationList.size() > 0) {
                list.clear();
                list.addAll(locationList);
            }
            return true;
        }

        return false;
    }

    /**
     * Fills a user from a profile object. It reads friend status, shortname, type, relation
     * status, friend reason and full name, which parseUser does not, and takes the phone value
     * from md5_phone.
     */
    public static void parseUserProfile(JSONObject userObject, User user) {
        user.setUserId(JsonUtils.getLongFromObject(userObject, "user_id"));
        user.setUserName(JsonUtils.getStringFromObject(userObject, "name"));
        user.setAvatar(JsonUtils.getStringFromObject(userObject, "avatar"));
        user.setPhoneNum(JsonUtils.getStringFromObject(userObject, "md5_phone"));
        user.setGender(JsonUtils.getStringFromObject(userObject, "gender"));
        user.setEmail(JsonUtils.getStringFromObject(userObject, "email"));
        user.setShortname(JsonUtils.getStringFromObject(userObject, "shortname"));
        user.setFriend(JsonUtils.getBooleanFromObject(userObject, "is_friend"));
        user.setType(JsonUtils.getIntFromObject(userObject, "type"));
        user.setLikeNum(JsonUtils.getIntFromObject(userObject, "like_convs_num"));
        user.setCreateNum(JsonUtils.getIntFromObject(userObject, "create_convs_num"));
        user.setFriendReason(JsonUtils.getStringFromObject(userObject, "reason"));
        user.setCoverUrl(JsonUtils.getStringFromObject(userObject, "cover_url"));
        user.setRelationStatus(JsonUtils.getIntFromObject(userObject,"relation_status"));
        user.setCreateTime(JsonUtils.getLongFromObject(userObject, "register_time"));
        user.setFullName(JsonUtils.getStringFromObject(userObject, "full"));
        JSONObject pJson = JsonUtils.getObjectFromObject(userObject, "preferences_type");
        // see_friend is read only when the preferences_type object exists; otherwise the user's
        // setting keeps its prior value.
        if(pJson != null){
        user.setIsSeeFriend(JsonUtils.getBooleanFromObject(pJson, "see_friend"));
        }
    }
}
