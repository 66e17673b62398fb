/*
 * Static helpers for topics. They turn stored offline drafts, whose JSON wraps the topic fields in
 * a "data" object, into Topic objects, and they re-parent drafts in the database. They build
 * size-suffixed image URLs with fallback lists for ImageViewEx and gather User records from topics
 * and comments through UserCache. The rest format lengths and validate strings. toSizedImageUrl
 * and stripImageSuffix apply and remove the same three size suffixes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageViewEx;
import com.google.gson.Gson;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.ImageUrl;
import com.taobao.hupan.model.LocationForTopic;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.TopicData;
import com.taobao.hupan.model.TopicLocation;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicUtils {

    /**
     * Example: screen width 720 with margin 16 gives 720 - 32 = 688.
     */
    public static int getWidthWithMargin(int marginDp) {
        return ApplicationHelper.getScreenWidth() - marginDp * 2;
    }

    /**
     * Builds a displayable Topic from a stored draft. The draft's offline id becomes the share id,
     * so isSameTopic can match it later.
     */
    public static Topic offlineToTopic(OfflineTopic offlineTopic) {
        Topic newTopic = new Topic();

        newTopic.setShareId(offlineTopic.getOfflineId());
        JSONObject json = null;
        try {
            json = new JSONObject(offlineTopic.getData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the stored JSON fails to parse, text, times, privacy, crowd and location stay unset,
        // but media and author fields below are still filled.
        if (json != null) {
            JSONObject jObject = JsonUtils.getObjectFromObject(json, "data");
            String topicDataStr = jObject.toString();
            TopicData topicData = new Gson().fromJson(topicDataStr, TopicData.class);
            if (topicData != null) {
                newTopic.setText(topicData.getContext());
                // create_time is in milliseconds: client time keeps it as it is, post time is in
                // seconds, e.g. 1500000 becomes 1500.
                Long time = Long.valueOf(topicData.getCreate_time());
                newTopic.setClient_time(time);
                newTopic.setPostTime(time / 1000);  // 设置本地创建刚创建的时间
                newTopic.setPrivateLevel(topicData.getPrivate_level());
                newTopic.setTopic_publish(topicData.getEvent_type());
                // Only the first crowd id is kept.
                long[] crowds = topicData.getCrowd_ids();
                if (crowds != null && crowds.length > 0) {
                    newTopic.setCrowdId(crowds[0]);
                }
                LocationForTopic locationTopic = topicData.getLocation();
                if (locationTopic != null) {
                    TopicLocation location = new TopicLocation();
                    location.setAddress(locationTopic.getLocation_desc());
                    location.setLatitude(locationTopic.getLatitude());
                    location.setLongitude(locationTopic.getLongitude());
                    newTopic.setLocation(location);
                }
            }
        }
        // 放一个image
        newTopic.setOriginImageUrl(offlineTopic.getImageUrl());
        // A draft stores at most one image, so the count is 0 or 1.
        newTopic.setImageNum(offlineTopic.getImageUrl() == null ? 0 : 1);
        newTopic.setSoundLength(offlineTopic.getSoundLength());
        newTopic.setSoundName(offlineTopic.getSoundName());
        newTopic.setSoundUrl(offlineTopic.getSoundUrl());
        // Author fields come from the signed-in user, not from the stored JSON.
        User user = HupanApplication.getInstance().getCurrentUser();
        newTopic.setUserId(user.getUserId());
        newTopic.setUserName(user.getUserName());
        newTopic.setAvatarUrl(user.getAvatar());
        newTopic.setParentTopicId(offlineTopic.getParentTopicId());
        newTopic.setCrowdType(offlineTopic.getCrowdType());
        newTopic.setMap_url(offlineTopic.getMapUrl());
        newTopic.setVideoLength(offlineTopic.getVideoLength());
        newTopic.setVideoThumb(offlineTopic.getVideoThumb());
        newTopic.setVideoUrl(offlineTopic.getVideoPath());
        return newTopic;
    }

    /**
     * Reverses toSizedImageUrl for its three suffixes, e.g. "a_430x430.jpg" becomes "a.jpg"; any
     * other URL is returned as given.
     */
    public static String stripImageSuffix(String sizedImageUrl) {
        String imageUrl = sizedImageUrl;

        if (sizedImageUrl.endsWith("_620x10000.jpg")) {
            imageUrl = sizedImageUrl.substring(0, sizedImageUrl.indexOf("_620x10000.jpg")) + ".jpg";
        } else if (sizedImageUrl.endsWith("_430x430.jpg")) {
            imageUrl = sizedImageUrl.substring(0, sizedImageUrl.indexOf("_430x430.jpg")) + ".jpg";
        } else if (sizedImageUrl.endsWith("_170x170.jpg")) {
            imageUrl = sizedImageUrl.substring(0, sizedImageUrl.indexOf("_170x170.jpg")) + ".jpg";
        }

        return imageUrl;
    }

    /**
     * Only URLs starting with "http" are changed. The last four characters, the extension, are
     * dropped and a size suffix is added, e.g. "a.jpg" becomes "a_170x170.jpg" when highQuality is
     * false. High quality picks 620x10000 on high-density displays and 430x430 otherwise.
     */
    public static String toSizedImageUrl(String imageUrl, boolean highQuality) {
        if (imageUrl.startsWith("http")) {
            StringBuilder builder = new StringBuilder();
            builder.append(imageUrl.substring(0, imageUrl.length() - 4));
            if (highQuality) {
                if (ApplicationHelper.isHighDisplay()) {
                    builder.append("_620x10000.jpg");
                } else {
                    builder.append("_430x430.jpg");
                }
            } else {
                builder.append("_170x170.jpg");
            }
            imageUrl = builder.toString();
        }

        return imageUrl;
    }

    /**
     * Chooses an image from the array setImages builds, preferring the server URL and falling back
     * to the local path when that is empty.
     */
    public static String pickImageUrl(ImageUrl[] imageUrls, int position) {
        String imageUrl = null;

        if (imageUrls != null) {
            int count = imageUrls.length;
            // With one image, only position 0 yields a URL; any other position returns null.
            if (count == 1) {
                if (position == 0) {
                    imageUrl = imageUrls[0].getServerUrl();
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = imageUrls[0].getLcoalUrl();
                    }
                }
            } else {
                // With two or more images, position 0 takes the second-to-last entry and any other
                // position takes the last. Example: with 3 entries, position 0 gives index 1 and
                // position 1 gives index 2.
                if (position == 0) {
                    imageUrl = imageUrls[count - 2].getServerUrl();
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = imageUrls[count - 2].getLcoalUrl();
                    }
                } else {
                    imageUrl = imageUrls[count - 1].getServerUrl();
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = imageUrls[count - 1].getLcoalUrl();
                    }
                }
            }
        }

        return imageUrl;
    }

    /**
     * Moves every stored draft whose parent_id is oriParentId under newParentId, then deletes the
     * stored row whose _id is oriParentId. The children are rewritten before that row is removed.
     */
    public static void reassignParentTopic(long oriParentId, long newParentId) {
        List<OfflineTopic> offlineTopics = DatabaseManager.getInstance().select(OfflineTopic.class, "parent_id = " + oriParentId, null);

        if (offlineTopics != null) {
            int size = offlineTopics.size();
            for (int i = 0; i < size; i++) {
                OfflineTopic offlineTopic = offlineTopics.get(i);
                // The parent id lives both in the row's column and inside the JSON, so both are
                // set.
                offlineTopic.setParentTopicId(newParentId);

                JSONObject json = null;
                try {
                    json = new JSONObject(offlineTopic.getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    JSONObject jObject = JsonUtils.getObjectFromObject(json, "data");
                    String topicDataStr = jObject.toString();
                    Gson gson = new Gson();
                    TopicData topicData = gson.fromJson(topicDataStr, TopicData.class);
                    topicData.setParent_topic_id(newParentId);
                    String parentTopicData = gson.toJson(topicData).toString();
                    StringBuilder builder = new StringBuilder();
                    // The JSON is wrapped back in a "data" object, the shape that offlineToTopic
                    // and this loop read.
                    builder.append("{\"data\":").append(parentTopicData).append("}");
                    offlineTopic.setData(builder.toString());

                    // Each row is matched by its _id, which is the draft's offline id.
                    DatabaseManager.getInstance().syncUpdate(OfflineTopic.class, offlineTopic.getContentValues(), "_id = " + offlineTopic.getOfflineId(), null);
                }
            }
        }
        DatabaseManager.getInstance().syncDelete(OfflineTopic.class, "_id =" + oriParentId, null);
    }

    public static void setLengthFilter(Context context, EditText textView, int maxSize, String failedMessage) {
        // Both the base limit and the weighted limit get maxSize, and setFilters replaces any
        // filters the field already had.
        LengthLimitFilter lengthFilter = new LengthLimitFilter(maxSize, maxSize, context, failedMessage);
        textView.setFilters(new InputFilter[]{lengthFilter});
    }

    public static void loadListImage(Context c, ImageViewEx imageView, ViewGroup dimensionSink, int numImages, int index, String imageUrl, boolean loadTrueImage, boolean useHighQuality) {
        int size;
        // loadTrueImage picks the large or the small list dimension.
        if (!loadTrueImage) {
            size = c.getResources().getDimensionPixelSize(R.dimen.share_list_image_small_width);
        } else {
            size = c.getResources().getDimensionPixelSize(R.dimen.share_list_image_big_width);
        }

        // The container is sized only for the first image or when there are none, e.g. size 200
        // gives 200 x 150.
        if (numImages == 0 || index == 0) {
            ViewGroup.LayoutParams params = dimensionSink.getLayoutParams();
            params.width = size;
            params.height = size * 3 / 4;
            dimensionSink.setLayoutParams(params);
        }

        // An empty URL or the "offline" marker loads nothing.
        if (!TextUtils.isEmpty(imageUrl) && !"offline".equals(imageUrl)) {
            List<String> urls = null;
            String mainUrl = imageUrl;
            // Here any URL containing "http" counts as remote. For a thumbnail, the fallback list
            // is the high-quality size and then the original URL; for a large image, it is just
            // the original URL.
            if (imageUrl.contains("http") && useHighQuality) {
                mainUrl = toSizedImageUrl(imageUrl, loadTrueImage);
                urls = new ArrayList<String>();
                if (!loadTrueImage) {
                    urls.add(toSizedImageUrl(imageUrl, true));
                }
                urls.add(imageUrl);
            }
            imageView.loadListImage(mainUrl, dimensionSink, numImages, index, size, urls, null, null);
        }
    }

    /**
     * Arguments alternate key and value, e.g. ("id", 5L, "name", "x") puts a long and a String
     * extra. Keys must be Strings, and values of any other type, or null, are skipped.
     */
    public static void putExtras(Intent intent, Object... datas) {
        for (int i = 0; i < datas.length; i += 2) {
            // An odd argument count makes this index run past the array's end on the last key.
            Object value = datas[i + 1];
            if (value instanceof Integer) {
                intent.putExtra((String) datas[i], (Integer) value);
            } else if (value instanceof String) {
                intent.putExtra((String) datas[i], (String) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra((String) datas[i], (Parcelable) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) datas[i], (Boolean) value);
            } else if (value instanceof Long) {
                intent.putExtra((String) datas[i], (Long) value);
            } else if (value instanceof Byte) {
                intent.putExtra((String) datas[i], (Byte) value);
            }
        }

    }

    public static void loadDetailImage(ImageViewEx imageView, final ViewGroup dimensionSink, int imageType, int defaultHeight, String imageUrl, final int defaultWidth, boolean useHighQuality) {
        final int width = defaultWidth;
        // The container is sized only when imageType or defaultHeight is 0, e.g. width 640 gives
        // 640 x 480.
        if (imageType == 0 || defaultHeight == 0) {
            ViewGroup.LayoutParams lp = dimensionSink.getLayoutParams();
            lp.width = width;
            lp.height = width * 3 / 4;
            dimensionSink.setLayoutParams(lp);
        }

        if (!TextUtils.isEmpty(imageUrl) && !"offline".equals(imageUrl)) {
            List<String> urls = null;
            String mainUrl = imageUrl;
            // For remote high-quality loads, the main URL and the first fallback are the same
            // sized URL, and the original comes second.
            if (imageUrl.startsWith("http") && useHighQuality) {
                mainUrl = toSizedImageUrl(imageUrl, true);
                urls = new ArrayList<String>();
                urls.add(toSizedImageUrl(imageUrl, true));
                urls.add(imageUrl);
            }

            imageView.setDetailImage(mainUrl, dimensionSink, imageType, defaultHeight, defaultWidth, urls, null, null);
        }
    }

    /**
     * Remote paths load the 170x170 thumbnail first, then fall back to the high-quality size and
     * the original; other paths load as given with no fallbacks. path must not be null.
     */
    public static void loadImage(ImageViewEx imageView, final String path) {
        List<String> urls = null;
        String mainPath = path;
        if (path.startsWith("http")) {
            mainPath = toSizedImageUrl(path, false);
            urls = new ArrayList<String>();
            urls.add(toSizedImageUrl(path, true));
            urls.add(path);
        }
        imageView.loadImageWithUrls(mainPath, urls, null, null);
    }

    /**
     * Fills the author's name and avatar, taking the signed-in user or the UserCache entry. An
     * author not found leaves those fields unchanged.
     */
    public static void fillUserInfo(Topic topic) {
        User user = null;
        long userId = topic.getUserId();
        User currentUser = HupanApplication.getInstance().getCurrentUser();
        if (userId == currentUser.getUserId()) {
            user = currentUser;
        } else {
            user = UserCache.getInstance().getUser(userId);
        }
        if (user != null) {
            topic.setAvatarUrl(user.getAvatar());
            topic.setUserName(user.getUserName());
        }

        long[] ids = topic.getDiscussUserIds();
        if (ids != null && ids.length > 0) {
            // avatars[i] belongs to the user in ids[i], matching getDiscussUserIds index by index.
            String[] avatars = new String[ids.length];
            for (int i = 0; i < avatars.length; i++) {
                if (ids[i] == currentUser.getUserId()) {
                    user = currentUser;
                } else {
                    user = UserCache.getInstance().getUser(ids[i]);
                }
                if (user != null) {
                    avatars[i] = user.getAvatar();
                }
            }
            topic.setDiscussUserAvatars(avatars);
        }
    }

    /**
     * Builds the topic's image list: the topic's own image first unless isImageDelete is set, then
     * one entry per topic in crowdLimitations. A null list changes nothing.
     */
    public static void setImages(Topic topic, List<Topic> crowdLimitations) {
        if (crowdLimitations != null) {
            int size = crowdLimitations.size();
            ImageUrl[] imageUrls = null;
            if (size > 0) {
                // Example: two other topics give [own, first, second], or just [first, second]
                // when the image is deleted. pickImageUrl then shows the last two entries.
                if (!topic.isImageDelete()) {
                    imageUrls = new ImageUrl[size + 1];
                    imageUrls[0] = new ImageUrl();
                    // A positive topic id selects the server URL field; otherwise the same string
                    // goes into the local path.
                    if (topic.getTopicId() > 0) {
                        imageUrls[0].setServerUrl(topic.getOriginImageUrl());
                    } else {
                        imageUrls[0].setLcoalUrl(topic.getOriginImageUrl());
                    }
                } else {
                    imageUrls = new ImageUrl[size];
                }
                if (topic.isImageDelete()) {
                    for (int i = 0; i < size; i++) {
                        imageUrls[i] = new ImageUrl();
                        if (crowdLimitations.get(i).getTopicId() > 0) {
                            imageUrls[i].setServerUrl(crowdLimitations.get(i).getOriginImageUrl());
                        } else {
                            imageUrls[i].setLcoalUrl(crowdLimitations.get(i).getOriginImageUrl());
                        }
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        imageUrls[i + 1] = new ImageUrl();
                        if (crowdLimitations.get(i).getTopicId() > 0) {
                            imageUrls[i + 1].setServerUrl(crowdLimitations.get(i).getOriginImageUrl());
                        } else {
                            imageUrls[i + 1].setLcoalUrl(crowdLimitations.get(i).getOriginImageUrl());
                        }
                    }
                }
                topic.setImageNum(imageUrls == null ? 1 : imageUrls.length);
                topic.setImageUrl(imageUrls);
            } else {
                imageUrls = new ImageUrl[1];
                imageUrls[0] = new ImageUrl();
                if (topic.getTopicId() > 0) {
                    imageUrls[0].setServerUrl(topic.getOriginImageUrl());
                } else {
                    imageUrls[0].setLcoalUrl(topic.getOriginImageUrl());
                }
                topic.setImageNum(imageUrls == null ? 1 : imageUrls.length);
                topic.setImageUrl(imageUrls);
            }
        }
    }

    public static void openVideo(String videoUrl, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String contentType = "video/*";
        if (videoUrl.endsWith(".mp4")) {
            contentType = "video/mp4";
        } else if (videoUrl.endsWith(".3gp")) {
            contentType = "video/3gp";
        }
        if (!videoUrl.startsWith("file://")) {
            videoUrl = "file:///" + videoUrl;
        }
        intent.setDataAndType(Uri.parse(videoUrl), contentType);

        PackageManager pm = context.getPackageManager();
        // The intent is first matched against default activities, adding CATEGORY_DEFAULT when one
        // exists. Otherwise any matching activity is tried, and when none exists a toast shows
        // instead of startActivity.
        ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri != null) {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        } else {
            ri = pm.resolveActivity(intent, 0);
        }

        if (ri != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.no_video_player_message, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isSameTopic(Topic a, Topic b) {
        // Ids of 0 or less never match, so two unsent drafts, both with topic id 0, match only
        // through a positive share id.
        return (a.getTopicId() > 0 && a.getTopicId() == b.getTopicId()) || (a.getShareId() > 0 && a.getShareId() == b.getShareId());
    }

    /**
     * Returns one User per id across authors and discussion participants, or null for a null or
     * empty list. Because the map is keyed by id, a later topic by the same author overwrites the
     * name and avatar set by an earlier one.
     */
    public static User[] collectUsers(List<Topic> topics) {
        if (topics != null && topics.size() != 0) {
            int size = topics.size();
            HashMap<Long, User> userMap = new HashMap<Long, User>();
            for (int i = 0; i < size; i++) {
                Topic topic = topics.get(i);
                User user;
                long userId = topic.getUserId();
                user = UserCache.getInstance().getUser(userId);
                if (user == null) {
                    user = new User();
                    user.setUserId(topic.getUserId());
                }
                user.setUserName(topic.getUserName());
                user.setAvatar(topic.getAvatarUrl());
                userMap.put(userId, user);

                long[] discussUserIds = topic.getDiscussUserIds();
                if (discussUserIds != null && discussUserIds.length > 0) {
                    String[] avatars = topic.getDiscussUserAvatars();
                    for (int j = 0; j < discussUserIds.length; j++) {
                        // A participant is added only when not yet collected and their avatar is
                        // non-empty. getDiscussUserAvatars must be at least as long as the id
                        // array.
                        if (!userMap.containsKey(discussUserIds[j]) && !TextUtils.isEmpty(avatars[j])) {
                            user = UserCache.getInstance().getUser(discussUserIds[j]);
                            if (user == null) {
                                user = new User();
                                user.setUserId(topic.getUserId());
                            }
                            user.setAvatar(avatars[j]);
                            user.setUserId(discussUserIds[j]);
                            userMap.put(discussUserIds[j], user);
                        }
                    }
                }
            }

            Collection<User> users = userMap.values();
            return users.toArray(new User[0]);
        } else {
            return null;
        }
    }

    /**
     * Example: 75 gives 1'15" and 5 gives 05"; seconds are always two digits.
     */
    public static String formatVoiceLength(int len) {
        StringBuilder builder = new StringBuilder();
        int minutes = len / 60;
        if (minutes > 0) {
            builder.append(minutes).append("'");
            len = len - minutes * 60;
        }
        if (len < 10) {
            builder.append("0");
        }
        builder.append(len).append("\"");
        return builder.toString();
    }

    /**
     * Backslashes are doubled before quotes are escaped, so a"b becomes a\"b. In the opposite
     * order, the backslash added for each quote would be doubled too. No other characters are
     * escaped.
     */
    public static String escapeJson(String str) {
        String rtnValue = str;

        if (rtnValue.contains("\\")) {
            rtnValue = rtnValue.replace("\\", "\\\\");
        }
        if (rtnValue.contains("\"")) {
            rtnValue = rtnValue.replace("\"", "\\\"");
        }

        return rtnValue;
    }

    /**
     * Returns only users that are new to the cache or whose cached name or avatar differs from the
     * comment's. It returns null for a null or empty list and may return an empty array.
     */
    public static User[] collectCommentUsers(List<Comment> comments) {
        if (comments != null && comments.size() != 0) {
            int size = comments.size();
            HashMap<Long, User> userMap = new HashMap<Long, User>();
            for (int i = 0; i < size; i++) {
                Comment comment = comments.get(i);
                long userId = comment.getUserId();
                // Once a user is in the map, their later comments are skipped. A user left out
                // because nothing changed is checked again at their next comment.
                if (userMap.containsKey(userId)) {
                    continue;
                }

                boolean putIntoMap = false;
                User user = UserCache.getInstance().getUser(userId);
                String userName = comment.getUserName();
                String avatarUrl = comment.getAvatarUrl();
                if (user == null) {
                    putIntoMap = true;
                    user = new User();
                    user.setUserId(comment.getUserId());
                    user.setUserName(userName);
                    user.setAvatar(avatarUrl);
                } else {
                    String name = user.getUserName();
                    String url = user.getAvatar();
                    if (TextUtils.isEmpty(name) || !name.equals(userName)) {
                        user.setUserName(userName);
                        putIntoMap = true;
                    }
                    if (TextUtils.isEmpty(url) || !url.equals(avatarUrl)) {
                        user.setAvatar(avatarUrl);
                        putIntoMap = true;
                    }
                }

                if (putIntoMap) {
                    userMap.put(userId, user);
                }
            }

            Collection<User> users = userMap.values();
            return users.toArray(new User[0]);
        } else {
            return null;
        }
    }

    /**
     * Example: 75 gives "1:15" and 5 gives "0:05".
     */
    public static String formatDuration(int seconds) {
        StringBuilder builder = new StringBuilder();
        int minutes = seconds / 60;
        if (minutes > 0) {
            builder.append(minutes).append(":");
            seconds = seconds - minutes * 60;
        } else {
            builder.append("0:");
        }
        if (seconds < 10) {
            builder.append("0");
        }
        builder.append(seconds);
        return builder.toString();
    }

    public static boolean isEmail(String strEmail) {
        return StringUtils.isEmail(strEmail);
    }

    public static boolean isMobileNumber(String strMobileNumber) {
        return StringUtils.isMobileNumber(strMobileNumber);
    }

    /**
     * Returns false for null or when any character is not a digit as Character.isDigit defines
     * one. An empty string returns true because the loop finds nothing to reject.
     */
    public static boolean isDigitsOnly(String str) {
        boolean hasDigit = false;
        if (str != null) {
            final int len = str.length();
            for (int i = 0; i < len; i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return hasDigit;
                }
            }

            hasDigit = true;
        }

        return hasDigit;
    }
}
