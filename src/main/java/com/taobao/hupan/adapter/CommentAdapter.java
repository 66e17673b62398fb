/*
 * Drives one list that shows a share's topics first and its comments after them, mapping each
 * adapter position to mTopicList or mComments by the topic count. getMyView inflates a single
 * layout that holds both a topic block and a comment bubble and switches their visibility per row,
 * with initlayout filling in comment rows. When setOldDataNum has given a count above zero, the
 * first comment position shows a load-history bar instead. Clicks from every row go to the one
 * onClick, which dispatches on view id and reads the tag set during binding to open profiles,
 * images, maps or recordings, or to call the reply and load-history listeners. The image and
 * delete clicks cast the host Activity to ShareDetailsActivity, and the history flag is cleared
 * only through setLoading.
 */
package com.taobao.hupan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.HomePageActivity;
import com.taobao.hupan.activity.MapShowActivity;
import com.taobao.hupan.activity.RecordPlayActivity;
import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.activity.TAHomePageActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.TopicLocation;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;
import com.taobao.hupan.touchimage.ImageDetailActivity;

import java.util.List;

import unnamed.CommentMenuListener;
import unnamed.LoadHistoryListener;
import unnamed.ReplyCommentListener;
import unnamed.DetailsCommentViewHolder;
import unnamed.TopicUtils;
import unnamed.SpannableTextUtils;
import unnamed.TimeFormatUtil;

/**
 * The adapter is also the click listener for every clickable view it binds, so each view id
 * handled in onClick must match a tag type set in getMyView or initlayout.
 */
public class CommentAdapter extends AZusBaseAdapter implements View.OnClickListener {
    /**
     * Both lists are stored as the caller's own objects, not copies; positions from 0 to
     * topicCount-1 are topics and the rest are comments.
     */
    private List<Comment> mComments;
    private List<Topic> mTopicList;
    public Activity mContext;
    private int mOldDataNum; // 尚未显示的历史数据条数
    /**
     * Set by a click on the history bar and cleared only through setLoading; while true the bar
     * shows its progress layout and further clicks on it are ignored.
     */
    private boolean isLoading = false; // 是否正在加载更多
    /**
     * Both listeners are optional; onClick checks each for null before calling it.
     */
    private ReplyCommentListener mReplyCommentListener;
    private LoadHistoryListener mOnLoadHistoryListener;

    public CommentAdapter(Activity context, List<Comment> comments, List<Topic> topicList) {
        mContext = context;
        mComments = comments;
        mTopicList = topicList;
    }

    @Override
    public int getCount() {
        // Example: 2 topics and 3 comments give 5 rows.
        return mComments.size() + mTopicList.size();
    }

    @Override
    public Object getItem(int position) {
        // Topics come first, so with 2 topics position 3 maps to mComments.get(1).
        if (position < mTopicList.size()) {
            return mTopicList.get(position);
        } else {
            return mComments.get(position - mTopicList.size());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        DetailsCommentViewHolder viewHolder2 = null;
        // Every row uses the same comment_item layout, so one holder caches both the topic views
        // and the comment views, and a recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.comment_item, null);
            viewHolder2 = new DetailsCommentViewHolder(this, null);
            viewHolder2.actionLayout = (RelativeLayout) convertView.findViewById(R.id.history_view);
            viewHolder2.contentLayout = (LinearLayout) convertView.findViewById(R.id.history_loading);
            viewHolder2.deleteText = (TextView) convertView.findViewById(R.id.history_text);

            viewHolder2.replyContainer = (ViewGroup) convertView.findViewById(R.id.comment_main_layout);
            viewHolder2.footerLayout = (RelativeLayout) convertView.findViewById(R.id.comment_avatar_layout);
            viewHolder2.photo = (ImageViewEx) convertView.findViewById(R.id.comment_list_avatar);
            viewHolder2.likeText = (TextView) convertView.findViewById(R.id.comment_list_text);
            viewHolder2.hintText = (TextView) convertView.findViewById(R.id.comment_list_time);
            viewHolder2.countText = (TextView) convertView.findViewById(R.id.comment_list_record);
            viewHolder2.likeButton = (Button) convertView.findViewById(R.id.comment_list_delete_btn);
            viewHolder2.replyButton = (Button) convertView.findViewById(R.id.comment_list_reply_btn);
            viewHolder2.rootLayout = (LinearLayout) convertView.findViewById(R.id.detail_list_topic_layout);
            viewHolder2.bottomContainer = (ViewGroup) convertView.findViewById(R.id.detail_image_layout);
            viewHolder2.avatar = (ImageViewEx) convertView.findViewById(R.id.detail_list_topic_photo);
            viewHolder2.nameText = (TextView) convertView.findViewById(R.id.detail_list_topic_photo_wait);
            viewHolder2.timeText = (TextView) convertView.findViewById(R.id.detail_list_topic_text);
            viewHolder2.contentText = (TextView) convertView.findViewById(R.id.detail_list_topic_location);
            viewHolder2.replyText = (TextView) convertView.findViewById(R.id.detail_list_topic_text_time);
            viewHolder2.imageContainer = (ViewGroup) convertView.findViewById(R.id.comment_bubble_bg);
            convertView.setTag(viewHolder2);
        } else {
            viewHolder2 = (DetailsCommentViewHolder) convertView.getTag();
        }
        // Clears any topic image left from a recycled row before the new row is bound.
        viewHolder2.avatar.setImageDrawable(null);
        int topicCount = mTopicList.size();

        // Topic row: only the topic block is shown, with the history bar and comment bubble
        // hidden.
        if (position < topicCount) {
            viewHolder2.rootLayout.setVisibility(View.VISIBLE);
            viewHolder2.actionLayout.setVisibility(View.GONE);
            viewHolder2.replyContainer.setVisibility(View.GONE);

            Topic topic = mTopicList.get(position);
            String strImageUrl = topic.getOriginImageUrl();
            // The image block is wired only when the topic has an image URL; its tag is the
            // adapter position, which the detail_image_layout case of onClick reads back.
            if ( !TextUtils.isEmpty(strImageUrl)) {
                TopicUtils.loadDetailImage(viewHolder2.avatar, viewHolder2.bottomContainer, topic.getImage_width(),
                    topic.getImage_height(), strImageUrl, TopicUtils.getWidthWithMargin(mContext.getResources()
                        .getDimensionPixelSize(R.dimen.detail_image_left_all)), true);
                User me = HupanApplication.getInstance().getCurrentUser();
                // Only the topic's owner gets the long-press context menu on the image.
                if (topic.getUserId() == me.getUserId()) {
                    viewHolder2.bottomContainer.setOnCreateContextMenuListener(new CommentMenuListener(this, position));
                }
                viewHolder2.bottomContainer.setTag(position);
                viewHolder2.bottomContainer.setOnClickListener(this);
            }
            // 文本内容
            String strTopicText = topic.getText();
            if (strTopicText != null) {
                strTopicText = strTopicText.trim();
            }
            // Text is trimmed first, so whitespace-only text hides the view like empty text.
            if ( !TextUtils.isEmpty(strTopicText)) {
                viewHolder2.timeText.setVisibility(View.VISIBLE);
                SpannableStringBuilder sb = SpannableTextUtils.buildCommentText(mContext, null, null, strTopicText, mContext
                    .getResources().getDimensionPixelSize(R.dimen.share_list_text_size), 0, 0,
                    -16777216);
                viewHolder2.timeText.setText(sb);
            } else {
                viewHolder2.timeText.setVisibility(View.GONE);
            }
            // 位置信息
            TopicLocation location = topic.getLocation();
            if (location != null) {
                String add = location.getAddress();
                // The address view is made clickable and tagged with the whole Topic, which the
                // detail_list_topic_location case of onClick uses to open the map.
                if ( !TextUtils.isEmpty(add)) {
                    viewHolder2.contentText.setVisibility(View.VISIBLE);
                    viewHolder2.contentText.setText(add);
                    viewHolder2.contentText.setOnClickListener(this);
                    viewHolder2.contentText.setTag(topic);
                } else {
                    viewHolder2.contentText.setVisibility(View.GONE);
                }
            } else {
                viewHolder2.contentText.setVisibility(View.GONE);
            }
            // 显示时间
            long time = topic.getPostTime();
            // Post time is in seconds and is scaled to milliseconds for formatting; 1,000 s
            // becomes 1,000,000 ms.
            viewHolder2.replyText.setText(TimeFormatUtil.formatPostTime(time * 1000L));
            // nameText shows only when the share id is zero or more and the topic id is zero or
            // less.
            if (topic.getShareId() >= 0 && topic.getTopicId() <= 0) {
                viewHolder2.nameText.setVisibility(View.VISIBLE);
            } else {
                viewHolder2.nameText.setVisibility(View.GONE);
            }
        } else {
            // Comment row: the topic block is hidden and the comment index is the position minus
            // the topic count.
            viewHolder2.rootLayout.setVisibility(View.GONE);
            Comment comment = mComments.get(position - topicCount);
            if (comment != null) {
                // Each bound comment records its adapter position on the model.
                comment.setPositon(position);
            }
            // With unshown history, the row at position topicCount, which would hold the first
            // comment, shows the load-history bar and returns early without calling initlayout.
            if (mOldDataNum > 0) { // 在顶部添加一个item用于显示更多历史记录
                if (position == mTopicList.size()) {
                    viewHolder2.actionLayout.setVisibility(View.VISIBLE);
                    viewHolder2.replyContainer.setVisibility(View.GONE);
                    viewHolder2.actionLayout.setOnClickListener(this);
                    viewHolder2.actionLayout.setTag(viewHolder2);
                    // While a load is running the progress layout takes the place of the count
                    // text.
                    if (isLoading) {
                        viewHolder2.contentLayout.setVisibility(View.VISIBLE);
                        viewHolder2.deleteText.setVisibility(View.GONE);
                    } else {
                        viewHolder2.contentLayout.setVisibility(View.GONE);
                        viewHolder2.deleteText.setVisibility(View.VISIBLE);
                        StringBuffer number = new StringBuffer();
                        // Above ten the count reads as "10/" followed by the total, so 25 gives
                        // "10/25"; ten or fewer shows just the number, such as 7.
                        if (mOldDataNum > 10) {
                            number.append("10/");
                        }
                        number.append(mOldDataNum);
                        viewHolder2.deleteText.setText(mContext.getString(R.string.load_history, number.toString()));
                    }
                    return convertView;
                } else {
                    initlayout(viewHolder2, comment);
                }
            } else {
                initlayout(viewHolder2, comment);
            }
        }

        return convertView;
    }

    /**
     * Binds one comment bubble. Avatar and name come from the comment or, when empty, from
     * UserCache, and are written back onto the comment so later binds skip the lookup. Own
     * comments get a right-side bubble and a delete button, others a left-side bubble and a reply
     * button. The text is built from name, an optional reply target and the content.
     */
    private void initlayout(DetailsCommentViewHolder viewHolder2, Comment comment) {
        viewHolder2.actionLayout.setVisibility(View.GONE);
        viewHolder2.replyContainer.setVisibility(View.VISIBLE);
        viewHolder2.footerLayout.setOnClickListener(this);
        // The avatar area carries the comment's user id, which onClick unboxes to choose between
        // the own and the other-user home page.
        viewHolder2.footerLayout.setTag(comment.getUserId());
        // 设置时间信息
        viewHolder2.hintText.setText(TimeFormatUtil.formatCommentTime(mContext, comment.getTime()));
        User me = HupanApplication.getInstance().getCurrentUser();
        // 设置头像信息
        String strUrl = comment.getAvatarUrl();
        if (TextUtils.isEmpty(strUrl)) {
            // If the cache has no such user the URL stays empty and the default avatar bitmap is
            // used.
            User user = UserCache.getInstance().getUser(comment.getUserId());
            if (null != user) {
                strUrl = user.getAvatar();
            }
            comment.setAvatarUrl(strUrl);
        }
        viewHolder2.photo.loadImage(strUrl, HupanApplication.getInstance().getDefaultAvatarBmp());
        // 名字
        String name = comment.getUserName();
        if (TextUtils.isEmpty(name)) {
            User user = UserCache.getInstance().getUser(comment.getUserId());
            if (null != user) {
                name = user.getUserName();
            }
            comment.setUserName(name);
        }
        // 评论内容
        String content = comment.getText();
        if (content != null) {
            content = content.trim();
        }

        // Own comment: the reply button is hidden and the delete button depends on the content.
        if (comment.getUserId() == me.getUserId()) {
            viewHolder2.replyButton.setVisibility(View.GONE);
            viewHolder2.imageContainer.setBackgroundResource(R.drawable.detail_comment_right_bg);
            if ( !TextUtils.isEmpty(content)) {
                // Delete is hidden when the text equals the comment_delete_text string, and shown
                // for empty text, which covers image and voice comments.
                if ( !content.equals(mContext.getString(R.string.comment_delete_text))) {
                    viewHolder2.likeButton.setVisibility(View.VISIBLE);
                    viewHolder2.likeButton.setOnClickListener(this);
                    viewHolder2.likeButton.setTag(comment);
                } else {
                    viewHolder2.likeButton.setVisibility(View.GONE);
                }
            } else {
                viewHolder2.likeButton.setVisibility(View.VISIBLE);
                viewHolder2.likeButton.setOnClickListener(this);
                viewHolder2.likeButton.setTag(comment);
            }
        } else {
            viewHolder2.likeButton.setVisibility(View.GONE);
            viewHolder2.imageContainer.setBackgroundResource(R.drawable.detail_comment_left_bg);
            viewHolder2.replyButton.setVisibility(View.VISIBLE);
            viewHolder2.replyButton.setOnClickListener(this);
            viewHolder2.replyButton.setTag(comment);
        }

        String reply = comment.getReplyTo();
        boolean hasRich = false;
        // Hidden first so a recycled row does not keep a previous recording's length.
        viewHolder2.countText.setVisibility(View.GONE);
        // Empty text is replaced by a label: the image label when an image URL exists, otherwise
        // the recording label, with the length shown as for example 12" and made clickable.
        // hasRich then picks the text_default_color resource for the content instead of the fixed
        // color value.
        if (TextUtils.isEmpty(content)) {
            if ( !TextUtils.isEmpty(comment.getImageUrl())) { // 带图片
                content = mContext.getResources().getString(R.string.share_list_comment_image);
                hasRich = true;
            } else if ( !TextUtils.isEmpty(comment.getSoundUrl())) {
                content = mContext.getResources().getString(R.string.share_list_comment_record);
                hasRich = true;
                viewHolder2.countText.setText(comment.getSoundLength() + "\""); // 设置录音长度
                viewHolder2.countText.setVisibility(View.VISIBLE);
                viewHolder2.countText.setOnClickListener(this);
                viewHolder2.countText.setTag(comment);
            } else {
                content = "";
            }
        }
        SpannableStringBuilder str = null;

        String tail;
        // A reply target adds the share_list_comment_reply text with one space on each side
        // between name and content; without a target the tail is empty.
        if (TextUtils.isEmpty(reply)) {
            tail = "";
        } else {
            tail = " " + mContext.getResources().getString(R.string.share_list_comment_reply, reply) + " ";
        }
        if (hasRich) {
            str = SpannableTextUtils.buildCommentText(mContext, name, tail, content, mContext.getResources().getDimensionPixelSize(
                R.dimen.share_list_text_size), mContext.getResources().getColor(R.color.comment_name_color), mContext
                .getResources().getColor(R.color.comment_reply_color), mContext.getResources().getColor(
                R.color.text_default_color));
        } else {
            str = SpannableTextUtils.buildCommentText(mContext, name, tail, content, mContext.getResources().getDimensionPixelSize(
                R.dimen.share_list_text_size), mContext.getResources().getColor(R.color.comment_name_color), mContext
                .getResources().getColor(R.color.comment_reply_color), -16777216);
        }
        if (str != null) {
            viewHolder2.likeText.setText(str);
        }
    }

    /**
     * Every clickable view of every row shares this listener; each case relies on the tag type set
     * for that view id during binding.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The isLoading check blocks repeat requests while one is pending; the progress view is
        // shown at once on the tagged holder, and the flag stays set until setLoading(false).
        case R.id.history_view:
            DetailsCommentViewHolder tag = (DetailsCommentViewHolder) v.getTag();
            if ( !isLoading && null != tag) {
                isLoading = true;
                tag.contentLayout.setVisibility(View.VISIBLE);
                tag.deleteText.setVisibility(View.GONE);
                if (null != mOnLoadHistoryListener) {
                    mOnLoadHistoryListener.onLoadHistory();
                }
            }
            break;
        case R.id.comment_avatar_layout:
            // The tag is the Long user id set in initlayout.
            long userId = (Long) v.getTag();
            User me = HupanApplication.getInstance().getCurrentUser();
            if (me.getUserId() == userId) {
                Intent intent = new Intent(mContext, HomePageActivity.class);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, TAHomePageActivity.class);
                intent.putExtra("user_id", userId);
                mContext.startActivity(intent);
            }
            break;
        // The viewer gets the main topic's image first unless it is deleted, then every topic in
        // mTopicList, so the clicked position moves up by one when the main image is included.
        // With 3 topics and a click on position 1, urls has 4 entries and position 2 is sent.
        case R.id.detail_image_layout:
            int position = (Integer) v.getTag();
            // The host Activity must be ShareDetailsActivity, otherwise this cast throws
            // ClassCastException.
            ShareDetailsActivity detailContext = (ShareDetailsActivity) mContext;
            int size = mTopicList.size();
            String[] urls;
            Intent intent = new Intent(mContext, ImageDetailActivity.class);
            Topic topic = detailContext.getmTopicDetails();
            if (topic.isImageDelete()) {
                urls = new String[size];
                for (int i = 0; i < size; i++) {
                    topic = mTopicList.get(i);
                    urls[i] = topic.getOriginImageUrl();
                }
                intent.putExtra("position", position);
            } else {
                urls = new String[size + 1];
                urls[0] = topic.getOriginImageUrl();
                for (int i = 0; i < size; i++) {
                    topic = mTopicList.get(i);
                    urls[i + 1] = topic.getOriginImageUrl();
                }
                intent.putExtra("position", position + 1);
            }
            intent.putExtra("urls", urls);
            mContext.startActivity(intent);
            break;
        // The map opens only when latitude and longitude are both non-zero; the topic image and,
        // for other users' topics, their avatar URL go along as extras.
        case R.id.detail_list_topic_location:
            Topic item = (Topic) v.getTag();
            TopicLocation location = item.getLocation();
            if (location != null) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                if (lat != 0 && lon != 0) {
                    Intent mapIntent = new Intent(mContext, MapShowActivity.class);
                    mapIntent.putExtra("lat", lat);
                    mapIntent.putExtra("lon", lon);
                    if ( !TextUtils.isEmpty(item.getOriginImageUrl())) {
                        String ImageUrl = item.getOriginImageUrl();
                        if ( !TextUtils.isEmpty(ImageUrl)) {
                            mapIntent.putExtra("urls", new String[]{ImageUrl});
                        }
                    }
                    // 取头像
                    if (item.getUserId() != HupanApplication.getInstance().getCurrentUser().getUserId()) {
                        mapIntent.putExtra("taavatar_url", item.getAvatarUrl());
                    }
                    mContext.startActivity(mapIntent);
                }
            }
            break;
        // Opens the player with the voice comment's URL and length taken from the tagged Comment.
        case R.id.comment_list_record:
            Comment comment = (Comment) v.getTag();
            if (comment != null) {
                Intent recordIntent = new Intent(mContext, RecordPlayActivity.class);
                recordIntent.putExtra("url", comment.getSoundUrl());
                recordIntent.putExtra("length", comment.getSoundLength());
                mContext.startActivity(recordIntent);
            }
            break;
        // Stores the comment id and its topic id on the host activity, then asks that activity to
        // show dialog 16.
        case R.id.comment_list_delete_btn:
            comment = (Comment) v.getTag();
            ShareDetailsActivity context = (ShareDetailsActivity) mContext;
            context.setCommentId(comment.getCommentId(), comment.getComment_topic_id());
            context.showDialog(16);
            break;
        // Reply is forwarded to the listener only when both the comment and the listener are
        // present.
        case R.id.comment_list_reply_btn:
            Comment c = (Comment) v.getTag();
            if ((c != null) && (null != mReplyCommentListener)) {
                mReplyCommentListener.onReplyComment(c);
            }
            break;
        default:
            break;
        }
    }

    public void setOnLoadHistoryListener(LoadHistoryListener onLoadHistoryListener) {
        mOnLoadHistoryListener = onLoadHistoryListener;
    }

    /**
     * A value above zero makes getMyView draw the history bar at the first comment position.
     */
    public void setOldDataNum(int oldDataNum) {
        mOldDataNum = oldDataNum;
    }

    /**
     * The only way isLoading is cleared once a history click has set it.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setReplyCommentListener(ReplyCommentListener replyCommentListener) {
        this.mReplyCommentListener = replyCommentListener;
    }
}
