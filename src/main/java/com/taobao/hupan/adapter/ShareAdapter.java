/*
 * Binds a list of Topic objects to rows inflated from share_list_item and reuses one
 * ShareItemHolder per row, kept in the row's tag. getMyView first clears the recycled row, then
 * fills in the author, time, comment count and location. It then calls showLifeImage, which picks
 * the media to show from the topic's publish type and builds the body text, and showCommentAvatar,
 * which fills up to five commenter avatars. The adapter is also the click listener for every
 * clickable part: while binding, each view gets a Topic, a user id or an image URL as its tag, and
 * onClick reads that tag to open the image viewer, play or download a video, play a recording, or
 * open the details or home page screens.
 */
package com.taobao.hupan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.core.AZusBaseAdapter;
import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.HomePageActivity;
import com.taobao.hupan.activity.RecordPlayActivity;
import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.activity.TAHomePageActivity;
import com.taobao.hupan.activity.VideoDownActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.ImageUrl;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.TopicLocation;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;
import com.taobao.hupan.touchimage.ImageDetailActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import unnamed.DiskCache;
import unnamed.FileUtils;
import unnamed.ShareItemHolder;
import unnamed.TopicUtils;
import unnamed.SpannableTextUtils;
import unnamed.TimeFormatUtil;

/**
 * 影踪列表
 */
public class ShareAdapter extends AZusBaseAdapter implements android.view.View.OnClickListener {

    /**
     * Must be an Activity: onClick calls startActivityForResult on it, and the video path also
     * casts it to BaseActivity.
     */
    private Activity mContext;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list and setTopicList
     * both change what getCount, getItem and getMyView read.
     */
    private List<Topic> mTopicList;
    /**
     * One 24-hour hour:minute pattern shared by every row's time label, e.g. 9:05 pm prints as
     * "21:05".
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Chooses the first boolean flag that diaplayIamge passes to loadListImage for single images:
     * 1 passes false, 2 passes true, and any other value loads no image.
     */
    private int readMode;

    public ShareAdapter(Activity context, List<Topic> topicList, int readMode) {
        mContext = context;
        mTopicList = topicList;
        // the passed read mode is ignored; the list always uses mode 1
        this.readMode = 1;
    }

    /**
     * Looks up every child view once per inflated row, so recycled rows skip findViewById; each
     * cast must match the widget type in share_list_item or inflation of the first row throws
     * ClassCastException.
     */
    private ShareItemHolder createHolder(View view) {
        ShareItemHolder holder = new ShareItemHolder(this, null);
        holder.commentAvatar1 = (ImageViewEx) view.findViewById(R.id.share_comment_avatar1);
        holder.commentAvatar2 = (ImageViewEx) view.findViewById(R.id.share_comment_avatar2);
        holder.commentAvatar3 = (ImageViewEx) view.findViewById(R.id.share_comment_avatar3);
        holder.commentAvatar4 = (ImageViewEx) view.findViewById(R.id.share_comment_avatar4);
        holder.commentAvatar5 = (ImageViewEx) view.findViewById(R.id.share_comment_avatar5);
        holder.commentNumText = (TextView) view.findViewById(R.id.share_comment_num);
        holder.commentNumLayout = (LinearLayout) view.findViewById(R.id.share_comment_num_layout);
        holder.photo = (ImageViewEx) view.findViewById(R.id.share_list_photo);
        holder.photo2 = (ImageViewEx) view.findViewById(R.id.share_list_photo2);
        holder.photoNumText = (TextView) view.findViewById(R.id.share_list_photo_num);
        holder.photoLayout = (RelativeLayout) view.findViewById(R.id.share_list_photo_layout);
        holder.videoTimeLayout = (ViewGroup) view.findViewById(R.id.share_list_video_time_layout);
        holder.videoMark = (ImageView) view.findViewById(R.id.share_list_video_mark);
        holder.videoTimeText = (TextView) view.findViewById(R.id.share_list_video_time);
        holder.mapLayout = (RelativeLayout) view.findViewById(R.id.share_list_mapview_layout);
        holder.mapView = (ImageViewEx) view.findViewById(R.id.share_list_mapview);
        holder.mapImage = (ImageViewEx) view.findViewById(R.id.share_list_mapview_image);
        holder.mapImageLayout = (RelativeLayout) view.findViewById(R.id.share_list_mapview_image_layout);
        holder.mapAddress = (ImageViewEx) view.findViewById(R.id.share_list_mapview_address);
        holder.imageLayout = (ViewGroup) view.findViewById(R.id.share_list_image_layout);
        holder.locationText = (TextView) view.findViewById(R.id.share_list_location);
        holder.recordLayout = (LinearLayout) view.findViewById(R.id.share_list_record_layout);
        holder.recordTimeText = (TextView) view.findViewById(R.id.share_list_record_time);
        holder.avatarLayout = (RelativeLayout) view.findViewById(R.id.share_list_avatar_layout);
        holder.avatar = (ImageViewEx) view.findViewById(R.id.share_list_avatar);
        holder.contentText = (TextView) view.findViewById(R.id.share_list_text);
        holder.timeText = (TextView) view.findViewById(R.id.share_list_text_time);
        return holder;
    }

    /**
     * Shows a topic's photos in one of two layouts: two side-by-side tiles with a count badge, or
     * one full-width image whose size comes from the topic's image width and height.
     */
    private void diaplayIamge(ShareItemHolder holder, Topic topic) {
        ImageUrl[] imageUrl = topic.getImageUrl();
        holder.photoLayout.setVisibility(View.VISIBLE);
        int imageNum = topic.getImageNum();
        // Needs both a count above one and at least two URL entries; for example imageNum 3 with a
        // single entry falls through to the single-image layout.
        if (imageNum > 1 && imageUrl.length > 1) {
            holder.photoNumText.setVisibility(View.VISIBLE);
            holder.photoNumText.setText(String.valueOf(imageNum));
            // A count of 10 or more gets smaller text and no right padding so the two digits fit
            // the badge; smaller counts get size 14 and 5 px right padding.
            if (imageNum >= 10) {
                holder.photoNumText.setPadding(0, 0, 0, 0);
                holder.photoNumText.setTextSize(12);
            } else {
                holder.photoNumText.setPadding(0, 0, 5, 0);
                holder.photoNumText.setTextSize(14);
            }
            // imageLayout sits in a LinearLayout, so its params can take a weight; width 0 with
            // weight 1 on both tiles splits the row in half.
            android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) holder.imageLayout
                    .getLayoutParams();
            layoutParams.width = 0;
            // Square-ish tiles one third of the screen width tall, e.g. a 1080 px wide screen
            // gives 360 px.
            layoutParams.height = ApplicationHelper.getScreenWidth() / 3;
            layoutParams.weight = 1;
            holder.imageLayout.setLayoutParams(layoutParams);

            layoutParams = (android.widget.LinearLayout.LayoutParams) holder.photo2.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = ApplicationHelper.getScreenWidth() / 3;
            layoutParams.weight = 1;
            holder.photo2.setLayoutParams(layoutParams);
            holder.photo2.setVisibility(View.VISIBLE);
            // The container wraps the fixed-height tiles and spans the full width.
            ViewGroup.LayoutParams layoutParams1 = holder.photoLayout.getLayoutParams();
            layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.photoLayout.setLayoutParams(layoutParams1);
            TopicUtils.loadImage(holder.photo, TopicUtils.pickImageUrl(imageUrl, 0));
            TopicUtils.loadImage(holder.photo2, TopicUtils.pickImageUrl(imageUrl, 1));
            // The click handler reads the topic from the photo's parent, so this tag only works
            // while photo sits directly inside imageLayout.
            holder.photo.setOnClickListener(this);
            holder.imageLayout.setTag(topic);
            holder.photo2.setOnClickListener(this);
            // The second tile carries its own URL string as the tag, which the share_list_photo2
            // click case opens directly.
            holder.photo2.setTag(TopicUtils.pickImageUrl(imageUrl, 1));
        } else {
            // Starts from the origin URL and replaces it with the last entry's local path, or that
            // entry's server URL when the local path is null; e.g. entries [a, b] with no local
            // path on b give b's server URL.
            String url = topic.getOriginImageUrl();
            if (imageUrl != null) {
                int i = imageUrl.length - 1;
                if (i >= 0 && imageUrl[i] != null) {
                    url = imageUrl[i].getLcoalUrl() == null ? imageUrl[i].getServerUrl() : imageUrl[i]
                            .getLcoalUrl();
                }
            }
            holder.photoNumText.setVisibility(View.GONE);
            android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) holder.imageLayout
                    .getLayoutParams();
            // Undoes the half-width weight a recycled multi-image row may have left, so the single
            // image fills the container.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.weight = 0;
            holder.imageLayout.setLayoutParams(layoutParams);

            // Hidden because the recycled row may have shown a second tile.
            holder.photo2.setVisibility(View.GONE);

            // The two modes differ only in the first boolean flag passed to loadListImage.
            switch (readMode) {
                case 1:
                    TopicUtils.loadListImage(mContext, holder.photo, holder.photoLayout, topic.getImage_width(),
                            topic.getImage_height(), url, false, true);
                    break;
                case 2:
                    TopicUtils.loadListImage(mContext, holder.photo, holder.photoLayout, topic.getImage_width(),
                            topic.getImage_height(), url, true, true);
                    break;
                default:
                    break;
            }
            holder.photo.setOnClickListener(this);
            holder.imageLayout.setTag(topic);
        }
    }

    /**
     * Loads the video thumbnail into the main photo slot using the same full-size layout reset as
     * the single image; callers make photoLayout, videoMark and videoTimeLayout visible before
     * calling this.
     */
    private void diaplayVideo(ShareItemHolder holder, Topic topic) {
        String url = topic.getVideoThumb();
        holder.photoNumText.setVisibility(View.GONE);
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) holder.imageLayout
                .getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.weight = 0;
        holder.imageLayout.setLayoutParams(layoutParams);
        // The photo's click handler reads this topic from the parent tag, finds the video URL and
        // plays or downloads it.
        holder.imageLayout.setTag(topic);
        holder.photo.setOnClickListener(this);
        holder.photo2.setVisibility(View.GONE);
        // The duration label is filled from the topic's video length through formatDuration.
        holder.videoTimeText.setText(TopicUtils.formatDuration(topic.getVideoLength()));
        TopicUtils.loadListImage(mContext, holder.photo, holder.photoLayout, topic.getImage_width(),
                topic.getImage_height(), url, true, false);
    }

    /**
     * Shows one avatar per discussing user id in the first five slots; ids past the fifth still
     * loop but hit the default case and are ignored.
     */
    private void showCommentAvatar(User user, Topic topic, ShareItemHolder holder) {
        long[] userIds = topic.getDiscussUserIds();
        // All five start hidden because rows are recycled; a topic with two commenters must not
        // keep avatars 3 to 5 from an earlier row.
        holder.commentAvatar1.setVisibility(View.GONE);
        holder.commentAvatar2.setVisibility(View.GONE);
        holder.commentAvatar3.setVisibility(View.GONE);
        holder.commentAvatar4.setVisibility(View.GONE);
        holder.commentAvatar5.setVisibility(View.GONE);
        if (userIds == null || userIds.length <= 0) {
            return;
        } else {
            for (int i = 0; i < userIds.length; i++) {
                long userId = userIds[i];
                String avatar = "";
                // The avatar array may be shorter than the id array; a missing entry becomes an
                // empty string rather than an index error.
                String[] discussUserAvatars = topic.getDiscussUserAvatars();
                if (discussUserAvatars == null || discussUserAvatars.length < i + 1) {
                    avatar = "";
                } else {
                    avatar = discussUserAvatars[i];
                }
                // Lookup order is the topic's own avatar string, then UserCache, and when both are
                // missing an empty string is passed along with the default avatar bitmap.
                if (TextUtils.isEmpty(avatar)) {
                    User tempUser = UserCache.getInstance().getUser(userId);
                    if (tempUser != null) {
                        avatar = tempUser.getAvatar();
                    }
                }
                // The current user's own avatar always wins, even over a non-empty avatar stored
                // on the topic.
                if (userId == user.getUserId()) {
                    avatar = user.getAvatar();
                }
                switch (i) {
                    case 0:
                        holder.commentAvatar1.setVisibility(View.VISIBLE);
                        holder.commentAvatar1.loadImage(avatar, HupanApplication.getInstance()
                                .getDefaultAvatarBmp());
                        break;
                    case 1:
                        holder.commentAvatar2.setVisibility(View.VISIBLE);
                        holder.commentAvatar2.loadImage(avatar, HupanApplication.getInstance()
                                .getDefaultAvatarBmp());
                        break;
                    case 2:
                        holder.commentAvatar3.setVisibility(View.VISIBLE);
                        holder.commentAvatar3.loadImage(avatar, HupanApplication.getInstance()
                                .getDefaultAvatarBmp());
                        break;
                    case 3:
                        holder.commentAvatar4.setVisibility(View.VISIBLE);
                        holder.commentAvatar4.loadImage(avatar, HupanApplication.getInstance()
                                .getDefaultAvatarBmp());
                        break;
                    case 4:
                        holder.commentAvatar5.setVisibility(View.VISIBLE);
                        holder.commentAvatar5.loadImage(avatar, HupanApplication.getInstance()
                                .getDefaultAvatarBmp());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Turns on only the media views the publish type needs and builds the body text; the caller
     * must hide photoLayout, recordLayout and mapLayout first, because no branch here hides them.
     */
    private void showLifeImage(Topic topic, ShareItemHolder holder, int publishType,
            String userName) {
        String sound = topic.getSoundUrl();
        String originImage = topic.getOriginImageUrl();
        String mapUrl = topic.getMap_url();
        String text = topic.getText();
        String video = topic.getVideoUrl();
        // Trimming makes whitespace-only text count as empty, so "  " is replaced by the
        // placeholder string below.
        if (text != null) {
            text = text.trim();
        }
        TopicLocation location = topic.getLocation();
        Resources resources = mContext.getResources();
        boolean isEmptyText = false;

        // Cases 0 to 5 in brief: 0 shows an image, else a recording, else a location placeholder;
        // 1 shows a map; 2 shows a video, else an image; 3 shows text only; 4 shows a recording; 5
        // shows a video. Any other value sets no media and leaves the text unchanged.
        switch (publishType) {
            case 0:
                // Priority is image first, then sound, then the location placeholder; only one of
                // them is shown.
                if (!TextUtils.isEmpty(originImage)) {
                    if (TextUtils.isEmpty(text)) {
                        text = mContext.getResources().getString(R.string.share_picture);
                        isEmptyText = true;
                    }
                    holder.videoMark.setVisibility(View.GONE);
                    holder.videoTimeLayout.setVisibility(View.GONE);
                    // diaplayIamge makes photoLayout visible itself, so this branch does not.
                    diaplayIamge(holder, topic);
                } else if (!TextUtils.isEmpty(sound)) {
                    holder.recordLayout.setVisibility(View.VISIBLE);
                    holder.recordLayout.setOnClickListener(this);
                    holder.recordLayout.setTag(topic);
                    if (TextUtils.isEmpty(text)) {
                        text = mContext.getResources().getString(R.string.share_record);
                        isEmptyText = true;
                    }
                    holder.recordTimeText.setText(TopicUtils.formatVoiceLength(topic.getSoundLength()));
                } else if (location != null && TextUtils.isEmpty(text)) {
                    text = mContext.getResources().getString(R.string.share_address);
                    isEmptyText = true;
                }
                break;
            case 1:
                // Type 1 gets the address placeholder whenever the text is empty, even if the
                // topic has no location.
                if (TextUtils.isEmpty(text)) {
                    text = mContext.getResources().getString(R.string.share_address);
                    isEmptyText = true;
                }
                if (!TextUtils.isEmpty(mapUrl)) {
                    holder.mapLayout.setVisibility(View.VISIBLE);
                    // Zero width and height are passed for the map, so the size is not taken from
                    // the topic's image dimensions.
                    TopicUtils.loadListImage(mContext, holder.mapView, holder.mapLayout, 0, 0, mapUrl, true,
                            false);
                    // With an origin image, a small photo is laid over the map and the address
                    // marker is hidden; clicking that photo opens the origin image. Without one,
                    // only the marker shows.
                    if (!TextUtils.isEmpty(originImage)) {
                        holder.mapAddress.setVisibility(View.GONE);
                        holder.mapImageLayout.setVisibility(View.VISIBLE);
                        holder.mapImageLayout.setOnClickListener(this);
                        holder.mapImageLayout.setTag(topic);
                        TopicUtils.loadImage(holder.mapImage, originImage);
                    } else {
                        holder.mapImageLayout.setVisibility(View.GONE);
                        holder.mapAddress.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Same handling as the video branch of type 2, but with no image fallback.
            case 5:
                if (!TextUtils.isEmpty(video)) {
                    holder.photoLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(text)) {
                        text = mContext.getResources().getString(R.string.share_video);
                        isEmptyText = true;
                    }
                    holder.videoMark.setVisibility(View.VISIBLE);
                    holder.videoTimeLayout.setVisibility(View.VISIBLE);
                    diaplayVideo(holder, topic);
                }
                break;
            // Video takes priority; an image is shown only when there is no video URL.
            case 2:
                if (!TextUtils.isEmpty(video)) {
                    holder.photoLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(text)) {
                        text = mContext.getResources().getString(R.string.share_video);
                        isEmptyText = true;
                    }
                    holder.videoMark.setVisibility(View.VISIBLE);
                    holder.videoTimeLayout.setVisibility(View.VISIBLE);
                    diaplayVideo(holder, topic);
                } else if (!TextUtils.isEmpty(originImage)) {
                    holder.photoLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(text)) {
                        text = mContext.getResources().getString(R.string.share_picture);
                        isEmptyText = true;
                    }
                    holder.videoMark.setVisibility(View.GONE);
                    holder.videoTimeLayout.setVisibility(View.GONE);
                    diaplayIamge(holder, topic);
                }
                break;
            // No media is shown; empty text becomes the address placeholder when a location
            // exists, otherwise an empty string so null text is never passed on.
            case 3:
                if (TextUtils.isEmpty(text)) {
                    if (location != null) {
                        text = mContext.getResources().getString(R.string.share_address);
                        isEmptyText = true;

                    } else {
                        text = "";
                    }
                }
                break;
            // Recording only: the bar opens playback on click and shows the formatted sound
            // length.
            case 4:
                if (!TextUtils.isEmpty(sound)) {
                    holder.recordLayout.setVisibility(View.VISIBLE);
                    holder.recordLayout.setOnClickListener(this);
                    holder.recordLayout.setTag(topic);
                    if (TextUtils.isEmpty(text)) {
                        text = mContext.getResources().getString(R.string.share_record);
                        isEmptyText = true;
                    }
                    holder.recordTimeText.setText(TopicUtils.formatVoiceLength(topic.getSoundLength()));
                }
                break;
            default:
                break;
        }

        SpannableStringBuilder builder;
        // Both calls show the user name in the list name color; placeholder text uses the default
        // text color and the user's own text uses black.
        if (isEmptyText) {
            builder = SpannableTextUtils.buildCommentText(mContext, userName, null, text,
                    resources.getDimensionPixelSize(R.dimen.share_list_text_size),
                    resources.getColor(R.color.list_name_color), 0,
                    resources.getColor(R.color.text_default_color));
        } else {
            builder = SpannableTextUtils.buildCommentText(mContext, userName, null, text,
                    resources.getDimensionPixelSize(R.dimen.share_list_text_size),
                    resources.getColor(R.color.list_name_color), 0, Color.BLACK);
        }
        // The content text is only replaced when buildCommentText returns a builder.
        if (builder != null) {
            holder.contentText.setText(builder);
        }
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return mTopicList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTopicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the topic id, so ids shift when the list is reordered.
        return position;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        ShareItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.share_list_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShareItemHolder) convertView.getTag();
        }
        holder.photo.setImageDrawable(null);
        holder.photo2.setImageDrawable(null);
        holder.avatar.setImageDrawable(null);
        holder.mapAddress.setImageDrawable(null);
        holder.mapImage.setImageDrawable(null);
        holder.mapView.setImageDrawable(null);
        // A null entry leaves the row with its images cleared and every other view as it was last
        // bound.
        Topic topic = mTopicList.get(position);
        if (topic != null) {
            holder.avatarLayout.setOnClickListener(this);
            // The tag is an autoboxed Long, and the avatar click case unboxes it to choose which
            // home page to open.
            holder.avatarLayout.setTag(topic.getUserId());
            long userId = topic.getUserId();
            String userName = topic.getUserName();
            String avatar = topic.getAvatarUrl();
            // The cache fills in only a missing name or avatar; values already on the topic are
            // kept.
            User tempUser = UserCache.getInstance().getUser(userId);
            if (tempUser != null) {
                if (TextUtils.isEmpty(userName)) {
                    userName = tempUser.getUserName();
                }
                if (TextUtils.isEmpty(avatar)) {
                    avatar = tempUser.getAvatar();
                }
            }
            // For the author's own topics, the current user's name and avatar replace both the
            // topic's and the cache's values.
            User user = HupanApplication.getInstance().getCurrentUser();
            if (userId == user.getUserId()) {
                avatar = user.getAvatar();
                userName = user.getUserName();
            }
            holder.avatar.loadImage(avatar, HupanApplication.getInstance().getDefaultAvatarBmp());

            // A topic id of -1 prefers client_time, divided by 1000 to match the unit of postTime
            // (e.g. 90500 becomes 90), and falls back to postTime when client_time is 0.
            if (topic.getTopicId() == -1) {
                long clientTime = topic.getClient_time();
                if (clientTime == 0) {
                    long postTime = topic.getPostTime();
                    holder.timeText.setText(TimeFormatUtil.formatTime(mContext, postTime, mDateFormat));
                } else {
                    holder.timeText.setText(TimeFormatUtil.formatTime(mContext, (clientTime / 1000),
                            mDateFormat));
                }
            } else {
                holder.timeText.setText(TimeFormatUtil.formatTime(mContext, topic.getPostTime(), mDateFormat));
            }
            // A positive share id with no positive topic id shows the wait-for-upload label with
            // no icon instead of a count.
            if (topic.getShareId() > 0 && topic.getTopicId() <= 0) {
                holder.commentNumText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.commentNumText.setVisibility(View.VISIBLE);
                holder.commentNumText.setText(mContext.getString(R.string.wait_for_upload));
            } else {
                int commentNum = topic.getCommentNum();
                // Zero comments shows only the no-comment icon; a count such as 5 shows " 5", with
                // the leading space separating it from the icon.
                if (commentNum == 0) {
                    holder.commentNumText.setText(null);
                    holder.commentNumText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.share_list_comment_no_icon, 0, 0, 0);
                } else {
                    holder.commentNumText.setVisibility(View.VISIBLE);
                    holder.commentNumText.setText(" " + String.valueOf(commentNum));
                    holder.commentNumText
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.share_list_comment_num_icon,
                                    0, 0, 0);
                }
            }
            // The comment area carries the whole topic so the click handler can pass its ids to
            // the details screen.
            holder.commentNumLayout.setOnClickListener(this);
            holder.commentNumLayout.setTag(topic);

            // The location line is shown only when there is a non-empty address.
            TopicLocation location = topic.getLocation();
            if (location != null) {
                String address = location.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    holder.locationText.setVisibility(View.VISIBLE);
                    holder.locationText.setText(address);
                } else {
                    holder.locationText.setVisibility(View.GONE);
                }
            } else {
                holder.locationText.setVisibility(View.GONE);
            }
            // These three containers are hidden here because showLifeImage only ever makes them
            // visible; calling it first would leave a recycled row's media showing.
            holder.photoLayout.setVisibility(View.GONE);
            holder.recordLayout.setVisibility(View.GONE);
            holder.mapLayout.setVisibility(View.GONE);
            showLifeImage(topic, holder, topic.getTopic_publish(), userName);
            // Receives the current user so that user's own avatar replaces any stored one among
            // the commenters.
            showCommentAvatar(user, topic, holder);
        }
        return convertView;
    }

    /**
     * Returns the same list the adapter reads, not a copy.
     */
    public List<Topic> getTopicList() {
        return mTopicList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_list_photo: {
                Topic topic = (Topic) ((ViewGroup) v.getParent()).getTag();
                String video = topic.getVideoUrl();
                // A video needs a mounted, non-full SD card; otherwise a toast is shown and the
                // click does nothing more.
                if (!TextUtils.isEmpty(video)) {
                    if (!FileUtils.isSdCardMounted()) {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.please_insert_sdcard), Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    if (FileUtils.isSdCardFull()) {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.storage_is_full), Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    // If the video is already in the disk cache it plays from that path; otherwise
                    // the download screen is opened with the remote URL.
                    String videoPath = DiskCache.resolveUrlPath(video);
                    File file = new File(videoPath);
                    if (file.exists()) {
                        ((BaseActivity) mContext).setStartLock(false);
                        TopicUtils.openVideo(videoPath, mContext);
                    } else {
                        Intent intent = new Intent(mContext, VideoDownActivity.class);
                        intent.putExtra("url", video);
                        mContext.startActivity(intent);
                    }
                } else {
                    // With several images the first tile's URL is opened instead of the origin
                    // image; the viewer always gets a one-element array at position 0.
                    String url = topic.getOriginImageUrl();
                    int imageNum = topic.getImageNum();
                    ImageUrl[] imageUrls = topic.getImageUrl();
                    if (imageNum > 1 && imageUrls.length > 1) {
                        url = TopicUtils.pickImageUrl(imageUrls, 0);
                    }
                    if (!TextUtils.isEmpty(url)) {
                        String[] urls = new String[] {
                            url
                        };
                        Intent intent = new Intent(mContext, ImageDetailActivity.class);
                        intent.putExtra("urls", urls);
                        intent.putExtra("position", 0);
                        mContext.startActivity(intent);
                    }
                }
                break;
            }
            case R.id.share_list_photo2: {
                String url = (String) v.getTag();
                if (!TextUtils.isEmpty(url)) {
                    // Remote URLs pass through stripImageSuffix before viewing; local paths are
                    // used as they are.
                    if (url.startsWith("http")) {
                        url = TopicUtils.stripImageSuffix(url);
                    }
                    String[] urls = new String[] {
                        url
                    };
                    Intent intent = new Intent(mContext, ImageDetailActivity.class);
                    intent.putExtra("urls", urls);
                    intent.putExtra("position", 0);
                    mContext.startActivity(intent);
                }
                break;
            }
            // Opens the full origin image for the small photo laid over a map.
            case R.id.share_list_mapview_image_layout: {
                Topic topic = (Topic) v.getTag();
                String url = topic.getOriginImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    String[] urls = new String[] {
                        url
                    };
                    Intent intent = new Intent(mContext, ImageDetailActivity.class);
                    intent.putExtra("urls", urls);
                    intent.putExtra("position", 0);
                    mContext.startActivity(intent);
                }
                break;
            }
            case R.id.share_list_record_layout: {
                Topic topic = (Topic) v.getTag();
                String sound = topic.getSoundUrl();
                int length = topic.getSoundLength();
                // Both a sound URL and a positive length are required; a length of 0 ignores the
                // click.
                if (!TextUtils.isEmpty(sound) && length > 0) {
                    Intent intent = new Intent(mContext, RecordPlayActivity.class);
                    intent.putExtra("url", sound);
                    intent.putExtra("length", length);
                    mContext.startActivity(intent);
                }
                break;
            }
            // Started for a result with request code 2, so the hosting activity's onActivityResult
            // receives that code; topic_id and user_id are always passed.
            case R.id.share_comment_num_layout: {
                Topic topic = (Topic) v.getTag();
                Intent intent = new Intent(mContext, ShareDetailsActivity.class);
                // Only topics not yet on the server (id 0) pass a share id to the details screen.
                if (topic.getTopicId() <= 0) {
                    intent.putExtra("share_id", topic.getShareId());
                }
                intent.putExtra("topic_id", topic.getTopicId());
                intent.putExtra("user_id", topic.getUserId());
                mContext.startActivityForResult(intent, 2);
                break;
            }
            case R.id.share_list_avatar_layout: {
                // The tag is unboxed from the Long set in getMyView; the current user gets their
                // own home page with no extras, and anyone else gets the other-user page with
                // user_id.
                long userId = (Long) v.getTag();
                if (userId == HupanApplication.getInstance().getCurrentUser().getUserId()) {
                    Intent intent = new Intent(mContext, HomePageActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, TAHomePageActivity.class);
                    intent.putExtra("user_id", userId);
                    mContext.startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Replaces the reference without copying; rows pick up the new list only when the list view
     * asks for views again.
     */
    public void setTopicList(List<Topic> topicList) {
        mTopicList = topicList;
    }
}
