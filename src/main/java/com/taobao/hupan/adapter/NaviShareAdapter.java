/*
 * Binds a list of Topic posts to recycled row views and opens viewers when parts of a row are
 * tapped. getMyView gets or creates a NaviShareViewHolder for each row and clears its images and
 * optional sections. It then fills the header, comment count and address, and hands the body to
 * showLifeImage, which picks images, a map, a voice clip or a video by the topic's publish type.
 * The bind methods store the Topic as a view tag, and onClick reads that tag back to choose
 * between a video, the image viewer or the recording player. The adapter and onClick both use the
 * Activity given at construction to load resources and start activities.
 */
package com.taobao.hupan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.core.AZusBaseAdapter;
import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.RecordPlayActivity;
import com.taobao.hupan.activity.VideoDownActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.ImageUrl;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.TopicLocation;
import com.taobao.hupan.touchimage.ImageDetailActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import unnamed.DiskCache;
import unnamed.FileUtils;
import unnamed.NaviShareViewHolder;
import unnamed.SpannableTextUtils;
import unnamed.TimeFormatUtil;
import unnamed.TopicUtils;

public class NaviShareAdapter extends AZusBaseAdapter implements View.OnClickListener
{
    /**
     * Activity used for inflating rows, reading resources, showing toasts and starting the detail,
     * download and playback activities.
     */
    private Activity             mContext;

    /**
     * Held by reference, not copied, so changes the owner makes to this list show up on the next
     * bind; it must be non-null because getCount calls size on it.
     */
    private List<Topic>          mTopicList;

    /**
     * 24-hour hour:minute pattern passed to TimeFormatUtil for every row's time label.
     */
    private SimpleDateFormat     mDateFormat = new SimpleDateFormat("HH:mm");

    public NaviShareAdapter( Activity context , List<Topic> topicList )
    {
        super();
        this.mContext = context;
        mTopicList = topicList;
    }

    /**
     * Looks up every child view of a freshly inflated share_list_item once, so recycled rows skip
     * findViewById. Field names do not follow the ids: for example nameText is bound to
     * share_comment_num, and getMyView uses it for the comment count.
     */
    private NaviShareViewHolder createHolder( View root )
    {
        NaviShareViewHolder holder = new NaviShareViewHolder(this, null);
        holder.bottomIcon3 = (ImageViewEx)root.findViewById(R.id.share_comment_avatar1);
        holder.bottomIcon4 = (ImageViewEx)root.findViewById(R.id.share_comment_avatar2);
        holder.bottomIcon5 = (ImageViewEx)root.findViewById(R.id.share_comment_avatar3);
        holder.bottomIcon6 = (ImageViewEx)root.findViewById(R.id.share_comment_avatar4);
        holder.extraImage = (ImageViewEx)root.findViewById(R.id.share_comment_avatar5);
        holder.nameText = (TextView)root.findViewById(R.id.share_comment_num);
        holder.bodyLayout = (LinearLayout)root.findViewById(R.id.share_comment_num_layout);
        holder.icon1 = (ImageViewEx)root.findViewById(R.id.share_list_photo);
        holder.icon2 = (ImageViewEx)root.findViewById(R.id.share_list_photo2);
        holder.linkText = (TextView)root.findViewById(R.id.share_list_photo_num);
        holder.shareLayout = (RelativeLayout)root.findViewById(R.id.share_list_photo_layout);
        holder.actionContainer = (ViewGroup)root.findViewById(R.id.share_list_video_time_layout);
        holder.checkIcon = (ImageView)root.findViewById(R.id.share_list_video_mark);
        holder.actionText = (TextView)root.findViewById(R.id.share_list_video_time);
        holder.sideLayout = (RelativeLayout)root.findViewById(R.id.share_list_mapview_layout);
        holder.sideIcon = (ImageViewEx)root.findViewById(R.id.share_list_mapview);
        holder.bottomIcon1 = (ImageViewEx)root.findViewById(R.id.share_list_mapview_image);
        holder.bottomLayout = (RelativeLayout)root.findViewById(R.id.share_list_mapview_image_layout);
        holder.bottomIcon2 = (ImageViewEx)root.findViewById(R.id.share_list_mapview_address);
        holder.iconContainer = (ViewGroup)root.findViewById(R.id.share_list_image_layout);
        holder.timeText = (TextView)root.findViewById(R.id.share_list_location);
        holder.footerLayout = (LinearLayout)root.findViewById(R.id.share_list_record_layout);
        holder.descText = (TextView)root.findViewById(R.id.share_list_record_time);
        holder.headerLayout = (RelativeLayout)root.findViewById(R.id.share_list_avatar_layout);
        holder.avatar = (ImageViewEx)root.findViewById(R.id.share_list_avatar);
        holder.countText = (TextView)root.findViewById(R.id.share_list_text);
        holder.titleText = (TextView)root.findViewById(R.id.share_list_text_time);
        return holder;
    }

    /**
     * Fills the photo area in one of two modes. The two-thumbnail mode needs both imageNum above 1
     * and at least two ImageUrl entries. The single-image mode covers everything else, including
     * imageNum 3 with only one entry.
     */
    private void diaplayIamge( NaviShareViewHolder holder , Topic topic )
    {
        ImageUrl[] filePicture = topic.getImageUrl();
        // The area is made visible here because getMyView hides it on every bind.
        holder.shareLayout.setVisibility(View.VISIBLE);
        int imageNum = topic.getImageNum();
        if ( imageNum > 1 && filePicture != null && filePicture.length > 1 )
        {
            holder.linkText.setVisibility(View.VISIBLE);
            holder.linkText.setText(String.valueOf(imageNum));
            // Two-digit counts get a smaller font and no right padding so they fit the badge, e.g.
            // 12 is drawn at size 12 with padding 0, while 4 is drawn at size 14 with 5 px of
            // right padding.
            if ( imageNum >= 10 )
            {
                holder.linkText.setPadding(0, 0, 0, 0);
                holder.linkText.setTextSize(12);
            }
            else
            {
                holder.linkText.setPadding(0, 0, 5, 0);
                holder.linkText.setTextSize(14);
            }
            // Width 0 with weight 1 on both cells splits the row evenly between the two
            // thumbnails, and each cell is a third of the screen width tall, e.g. 360 px on a 1080
            // px-wide screen.
            LinearLayout.LayoutParams page1Params = (LinearLayout.LayoutParams)holder.iconContainer.getLayoutParams();
            page1Params.width = 0;
            page1Params.height = ApplicationHelper.getScreenWidth() / 3;
            page1Params.weight = 1;
            holder.iconContainer.setLayoutParams(page1Params);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)holder.icon2.getLayoutParams();
            params2.width = 0;
            params2.height = ApplicationHelper.getScreenWidth() / 3;
            params2.weight = 1;
            holder.icon2.setLayoutParams(params2);
            holder.icon2.setVisibility(View.VISIBLE);
            // The recycled layout may hold a fixed size left by loadListImage in single-image
            // mode, so it is reset to wrap its content at full width.
            ViewGroup.LayoutParams params = holder.shareLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.shareLayout.setLayoutParams(params);
            TopicUtils.loadImage(holder.icon1, TopicUtils.pickImageUrl(filePicture, 0));
            TopicUtils.loadImage(holder.icon2, TopicUtils.pickImageUrl(filePicture, 1));
            holder.icon1.setOnClickListener(this);
            // onClick reads the Topic from the clicked photo's parent for the first thumbnail and
            // from the keyed tag tag_navi_photo2 for the second, so both tags must be set.
            holder.iconContainer.setTag(topic);
            holder.icon2.setOnClickListener(this);
            holder.icon2.setTag(R.id.tag_navi_photo2, topic);
        }
        else
        {
            // The topic's origin URL is used only when the array is null, empty or ends in a null
            // entry. Otherwise the last entry wins, and its local path is preferred over its
            // server URL.
            String imageUrl = topic.getOriginImageUrl();
            if ( filePicture != null && filePicture.length - 1 >= 0 && filePicture[filePicture.length - 1] != null )
            {
                imageUrl = filePicture[filePicture.length - 1].getLcoalUrl() == null ? filePicture[filePicture.length - 1].getServerUrl()
                        : filePicture[filePicture.length - 1].getLcoalUrl();
            }
            holder.linkText.setVisibility(View.GONE);
            // Undoes the weighted two-cell sizing a recycled row may carry, so the single image
            // fills the container.
            LinearLayout.LayoutParams page1Params = (LinearLayout.LayoutParams)holder.iconContainer.getLayoutParams();
            page1Params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            page1Params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            page1Params.weight = 0;
            holder.iconContainer.setLayoutParams(page1Params);
            holder.icon2.setVisibility(View.GONE);
            // Both image dimensions go to loadListImage together with the layout, which it can
            // size to the picture's aspect. The two flags are passed in the opposite order from
            // the video thumbnail call.
            TopicUtils.loadListImage(mContext, holder.icon1, holder.shareLayout, topic.getImage_width(), topic.getImage_height(), imageUrl, false, true);
            holder.icon1.setOnClickListener(this);
            holder.iconContainer.setTag(topic);
        }
    }

    /**
     * Shows the video thumbnail and its duration in the single-image layout. It does not make
     * shareLayout visible, so callers in showLifeImage do that first.
     */
    private void diaplayVideo( NaviShareViewHolder holder , Topic topic )
    {
        String thumbUrl = topic.getVideoThumb();
        holder.linkText.setVisibility(View.GONE);
        LinearLayout.LayoutParams page1Params = (LinearLayout.LayoutParams)holder.iconContainer.getLayoutParams();
        page1Params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        page1Params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        page1Params.weight = 0;
        holder.iconContainer.setLayoutParams(page1Params);
        // Tagging the container lets onClick find this Topic through the photo's parent and play
        // the video.
        holder.iconContainer.setTag(topic);
        holder.icon1.setOnClickListener(this);
        holder.icon2.setVisibility(View.GONE);
        // The duration is formatted by TopicUtils from getVideoLength and drawn in actionText,
        // whose container the caller has made visible.
        holder.actionText.setText(TopicUtils.formatDuration(topic.getVideoLength()));
        TopicUtils.loadListImage(mContext, holder.icon1, holder.shareLayout, topic.getImage_width(), topic.getImage_height(), thumbUrl, true, false);
    }

    /**
     * Shows up to five commenter avatars. Every slot is hidden first, so a recycled row never
     * keeps avatars from an earlier topic, and ids past the fifth are ignored by the default
     * branch.
     */
    private void showCommentAvatar( NaviShareViewHolder holder , Topic topic )
    {
        long[] userId = topic.getDiscussUserIds();
        holder.bottomIcon3.setVisibility(View.GONE);
        holder.bottomIcon4.setVisibility(View.GONE);
        holder.bottomIcon5.setVisibility(View.GONE);
        holder.bottomIcon6.setVisibility(View.GONE);
        holder.extraImage.setVisibility(View.GONE);
        if ( userId != null && userId.length > 0 )
        {
            for ( int i = 0; i < userId.length; i++ )
            {
                // If the avatar array is null or shorter than the id array, the slot still appears
                // and loadImage gets an empty URL along with the default avatar bitmap, e.g. 3 ids
                // and 2 avatars leave slot three with an empty URL.
                String url = "";
                String[] avatarUrl = topic.getDiscussUserAvatars();
                if ( avatarUrl != null && avatarUrl.length >= i + 1 )
                {
                    url = avatarUrl[i];
                }
                switch (i)
                {
                    case 0:
                        holder.bottomIcon3.setVisibility(View.VISIBLE);
                        holder.bottomIcon3.loadImage(url, HupanApplication.getInstance().getDefaultAvatarBmp());
                        break;
                    case 1:
                        holder.bottomIcon4.setVisibility(View.VISIBLE);
                        holder.bottomIcon4.loadImage(url, HupanApplication.getInstance().getDefaultAvatarBmp());
                        break;
                    case 2:
                        holder.bottomIcon5.setVisibility(View.VISIBLE);
                        holder.bottomIcon5.loadImage(url, HupanApplication.getInstance().getDefaultAvatarBmp());
                        break;
                    case 3:
                        holder.bottomIcon6.setVisibility(View.VISIBLE);
                        holder.bottomIcon6.loadImage(url, HupanApplication.getInstance().getDefaultAvatarBmp());
                        break;
                    case 4:
                        holder.extraImage.setVisibility(View.VISIBLE);
                        holder.extraImage.loadImage(url, HupanApplication.getInstance().getDefaultAvatarBmp());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Chooses the media sections and the caption text from topicType, then builds the caption with
     * the user's name. When a topic has no text, a localized placeholder such as share_picture or
     * share_record stands in for it, and isRMB records that the placeholder should be drawn in the
     * default text color instead of black.
     */
    private void showLifeImage( Topic topic , NaviShareViewHolder holder , int topicType , String userName )
    {
        // true when the text is a placeholder and is drawn in the default text color
        boolean isRMB = false;
        String soundUrl = topic.getSoundUrl();
        String imageUrl = topic.getOriginImageUrl();
        String mapUrl = topic.getMap_url();
        String content = topic.getText();
        // Trimming makes whitespace-only text count as empty, so such a topic also gets a
        // placeholder.
        if ( content != null )
            content = content.trim();
        TopicLocation location = topic.getLocation();
        String videoUrl = topic.getVideoUrl();
        switch (topicType)
        {
            // Type 0 tests image, then sound, then location, in that order. A topic with both an
            // image and a sound shows only the image, and a location-only topic shows no media,
            // only the address placeholder.
            case 0:
                if ( !TextUtils.isEmpty(imageUrl) )
                {
                    if ( TextUtils.isEmpty(content) )
                    {
                        isRMB = true;
                        content = mContext.getResources().getString(R.string.share_picture);
                    }
                    else
                    {
                        isRMB = false;
                    }
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.actionContainer.setVisibility(View.GONE);
                    // checkIcon and the duration container are hidden before diaplayIamge because
                    // they belong only to video rows and may still be visible on a recycled row.
                    diaplayIamge(holder, topic);
                }
                else if ( !TextUtils.isEmpty(soundUrl) )
                {
                    // The footer is made visible only here and in type 4; getMyView hides it on
                    // every bind.
                    holder.footerLayout.setVisibility(View.VISIBLE);
                    holder.footerLayout.setOnClickListener(this);
                    holder.footerLayout.setTag(topic);
                    if ( TextUtils.isEmpty(content) )
                    {
                        isRMB = true;
                        content = mContext.getResources().getString(R.string.share_record);
                    }
                    holder.descText.setText(TopicUtils.formatVoiceLength(topic.getSoundLength()));
                }
                else if ( location != null && TextUtils.isEmpty(content) )
                {
                    isRMB = true;
                    content = mContext.getResources().getString(R.string.share_address);
                }
                break;
            // Type 1 always uses the address placeholder when there is no text. The map section
            // appears only with a map URL, and the photo inset inside it only when there is also
            // an origin image. Without an image, bottomIcon2 is shown in place of the inset.
            case 1:
                if ( TextUtils.isEmpty(content) )
                {
                    isRMB = true;
                    content = mContext.getResources().getString(R.string.share_address);
                }
                else
                {
                    isRMB = false;
                }
                if ( !TextUtils.isEmpty(mapUrl) )
                {
                    holder.sideLayout.setVisibility(View.VISIBLE);
                    TopicUtils.loadListImage(mContext, holder.sideIcon, holder.sideLayout, 0, 0, mapUrl, true, false);
                    if ( !TextUtils.isEmpty(imageUrl) )
                    {
                        holder.bottomIcon2.setVisibility(View.GONE);
                        holder.bottomLayout.setVisibility(View.VISIBLE);
                        // The tagged Topic is read back in onClick's
                        // share_list_mapview_image_layout case to open the origin image full
                        // screen.
                        holder.bottomLayout.setOnClickListener(this);
                        holder.bottomLayout.setTag(topic);
                        TopicUtils.loadImage(holder.bottomIcon1, imageUrl);
                    }
                    else
                    {
                        holder.bottomLayout.setVisibility(View.GONE);
                        holder.bottomIcon2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Type 2 shows the video if one exists and otherwise falls back to the image layout. A
            // topic with neither gets no media and keeps its text, which may be null.
            case 2:
                if ( !TextUtils.isEmpty(videoUrl) )
                {
                    holder.shareLayout.setVisibility(View.VISIBLE);
                    if ( TextUtils.isEmpty(content) )
                    {
                        isRMB = true;
                        content = mContext.getResources().getString(R.string.share_video);
                    }
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.actionContainer.setVisibility(View.VISIBLE);
                    diaplayVideo(holder, topic);
                }
                else if ( !TextUtils.isEmpty(imageUrl) )
                {
                    holder.shareLayout.setVisibility(View.VISIBLE);
                    if ( TextUtils.isEmpty(content) )
                    {
                        isRMB = true;
                        content = mContext.getResources().getString(R.string.share_picture);
                    }
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.actionContainer.setVisibility(View.GONE);
                    diaplayIamge(holder, topic);
                }
                break;
            // Type 3 is text-only. With no text it uses the address placeholder when a location
            // exists, and an empty string otherwise, still drawn in black.
            case 3:
                if ( TextUtils.isEmpty(content) )
                {
                    if ( location != null )
                    {
                        isRMB = true;
                        content = mContext.getResources().getString(R.string.share_address);
                    }
                    else
                    {
                        content = "";
                    }
                }
                break;
            // Type 4 shows only a voice clip, and type 5 below shows only a video. Without the
            // matching URL these types show no media and no placeholder.
            case 4:
                if ( !TextUtils.isEmpty(soundUrl) )
                {
                    holder.footerLayout.setVisibility(View.VISIBLE);
                    holder.footerLayout.setOnClickListener(this);
                    holder.footerLayout.setTag(topic);
                    if ( TextUtils.isEmpty(content) )
                    {
                        isRMB = true;
                        content = mContext.getResources().getString(R.string.share_record);
                    }
                    holder.descText.setText(TopicUtils.formatVoiceLength(topic.getSoundLength()));
                }
                break;
            case 5:
                if ( !TextUtils.isEmpty(videoUrl) )
                {
                    holder.shareLayout.setVisibility(View.VISIBLE);
                    if ( TextUtils.isEmpty(content) )
                    {
                        isRMB = true;
                        content = mContext.getResources().getString(R.string.share_video);
                    }
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.actionContainer.setVisibility(View.VISIBLE);
                    diaplayVideo(holder, topic);
                }
                break;
            // Unknown types fall through with no media and the raw trimmed text.
            default:
                break;
        }
        SpannableStringBuilder span = null;
        // The only difference between the two calls is the last color argument: text_default_color
        // for placeholders, black for text the user wrote.
        if ( isRMB )
        {
            span = SpannableTextUtils.buildCommentText(mContext, userName, null, content, mContext.getResources().getDimensionPixelSize(R.dimen.share_list_text_size), mContext
                    .getResources().getColor(R.color.list_name_color), Typeface.NORMAL, mContext.getResources().getColor(R.color.text_default_color));
        }
        else
        {
            span = SpannableTextUtils.buildCommentText(mContext, userName, null, content, mContext.getResources().getDimensionPixelSize(R.dimen.share_list_text_size), mContext
                    .getResources().getColor(R.color.list_name_color), Typeface.NORMAL, Color.BLACK);
        }
        // If buildCommentText returns null, countText keeps whatever text it held before, which on
        // a recycled row belongs to an earlier topic.
        if ( span != null )
        {
            holder.countText.setText(span);
        }
    }

    @Override
    public int getCount()
    {
        return mTopicList.size();
    }

    @Override
    public Object getItem( int position )
    {
        return mTopicList.get(position);
    }

    /**
     * Returns the position itself, so ids are not tied to topics and change when the list is
     * reordered.
     */
    @Override
    public long getItemId( int position )
    {
        return position;
    }

    /**
     * Rows are inflated only when there is no view to reuse, and the holder travels as the row
     * view's tag. Every optional part is reset before binding because recycled views keep the
     * previous topic's state.
     */
    @Override
    public View getMyView( int position , View convertView , ViewGroup parent )
    {
        NaviShareViewHolder holder;
        if ( convertView == null )
        {
            convertView = View.inflate(mContext, R.layout.share_list_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (NaviShareViewHolder)convertView.getTag();
        }
        // Clearing the drawables first keeps a recycled row from showing the old topic's pictures
        // while the new ones load.
        holder.icon1.setImageDrawable(null);
        holder.icon2.setImageDrawable(null);
        holder.avatar.setImageDrawable(null);
        holder.bottomIcon2.setImageDrawable(null);
        holder.bottomIcon1.setImageDrawable(null);
        holder.sideIcon.setImageDrawable(null);
        Topic topic = mTopicList.get(position);
        // A null entry leaves the recycled row exactly as the previous topic left it, apart from
        // the cleared images.
        if ( topic != null )
        {
            String userName = topic.getUserName();
            String avatarUrl = topic.getAvatarUrl();
            holder.avatar.loadImage(avatarUrl, HupanApplication.getInstance().getDefaultAvatarBmp());
            // A topic id of -1 marks a local post. Its client_time, when nonzero, is divided by
            // 1000 to match the scale of postTime before formatting, e.g. 1,700,000,000,000
            // becomes 1,700,000,000. A zero client_time falls back to postTime.
            if ( topic.getTopicId() == -1 )
            {
                long client_time = topic.getClient_time();
                if ( client_time == 0 )
                {
                    long postTime = topic.getPostTime();
                    holder.titleText.setText(TimeFormatUtil.formatTime(mContext, postTime, mDateFormat));
                }
                else
                {
                    holder.titleText.setText(TimeFormatUtil.formatTime(mContext, client_time / 1000, mDateFormat));
                }
            }
            else
            {
                holder.titleText.setText(TimeFormatUtil.formatTime(mContext, topic.getPostTime(), mDateFormat));
            }
            // A positive share id with no positive topic id shows wait_for_upload in place of the
            // count and removes the icon.
            if ( topic.getShareId() > 0 && topic.getTopicId() <= 0 )
            {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(mContext.getString(R.string.wait_for_upload));
            }
            else
            {
                int commentCount = topic.getCommentNum();
                // A count of zero clears the text and shows the no-comment icon. Any other count
                // gets a leading space to separate it from the icon, e.g. 7 becomes " 7".
                if ( commentCount == 0 )
                {
                    holder.nameText.setText(null);
                    holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_list_comment_no_icon, 0, 0, 0);
                }
                else
                {
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(" " + String.valueOf(commentCount));
                    holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_list_comment_num_icon, 0, 0, 0);
                }
            }
            // The address from the location is shown in timeText and hidden when the location is
            // null or its address is empty.
            TopicLocation location = topic.getLocation();
            if ( location != null )
            {
                String address = location.getAddress();
                if ( !TextUtils.isEmpty(address) )
                {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(address);
                }
                else
                {
                    holder.timeText.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.timeText.setVisibility(View.GONE);
            }
            // These three sections are hidden before showLifeImage, which reopens only the ones
            // the topic's type needs.
            holder.shareLayout.setVisibility(View.GONE);
            holder.footerLayout.setVisibility(View.GONE);
            holder.sideLayout.setVisibility(View.GONE);
            int topicType = topic.getTopic_publish();
            showLifeImage(topic, holder, topicType, userName);
            showCommentAvatar(holder, topic);
        }
        return convertView;
    }

    /**
     * Returns the adapter's own list, not a copy, so edits made through it change what the adapter
     * shows.
     */
    public List<Topic> getTopicList()
    {
        return mTopicList;
    }

    /**
     * Serves every clickable view that the bind methods register. Each case reads back the Topic
     * the bind step stored in a tag on the clicked view or its parent, so a click handled here
     * always follows a bind.
     */
    @Override
    public void onClick( View view )
    {
        switch (view.getId())
        {
            case R.id.share_list_photo:
            {
                // The first thumbnail has no tag of its own; the Topic sits on its parent, which
                // diaplayIamge and diaplayVideo tag as iconContainer.
                Topic topic = (Topic)((ViewGroup)view.getParent()).getTag();
                String videoUrl = topic.getVideoUrl();
                if ( !TextUtils.isEmpty(videoUrl) )
                {
                    // Storage is checked before any path is resolved. A missing or full SD card
                    // only shows a toast and returns, so neither playback nor a download starts.
                    if ( !FileUtils.isSdCardMounted() )
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.please_insert_sdcard), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ( FileUtils.isSdCardFull() )
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.storage_is_full), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // DiskCache maps the URL to a cache path. An existing file plays at once, and
                    // otherwise VideoDownActivity receives the remote URL under "url".
                    String localPath = DiskCache.resolveUrlPath(videoUrl);
                    if ( new File(localPath).exists() )
                    {
                        TopicUtils.openVideo(localPath, mContext);
                    }
                    else
                    {
                        Intent intent = new Intent(mContext, VideoDownActivity.class);
                        intent.putExtra("url", videoUrl);
                        mContext.startActivity(intent);
                    }
                }
                else
                {
                    // Non-video taps open ImageDetailActivity at index 0. It shows the whole set
                    // when the topic has more than one image and at least two entries, and
                    // otherwise only the origin URL.
                    String imageUrl = topic.getOriginImageUrl();
                    int num = topic.getImageNum();
                    ImageUrl[] fileUrls = topic.getImageUrl();
                    if ( num > 1 && fileUrls != null && fileUrls.length > 1 )
                    {
                        String[] imageUrls = new String[fileUrls.length];
                        for ( int i = 0; i < fileUrls.length; i++ )
                        {
                            ImageUrl bean = fileUrls[i];
                            // Unlike the single-image display, this gallery prefers each entry's
                            // server URL over its local path. An entry with neither stays null in
                            // the array.
                            String url = bean.getServerUrl();
                            String localUrl = bean.getLcoalUrl();
                            if ( !TextUtils.isEmpty(url) )
                            {
                                imageUrls[i] = url;
                            }
                            else if ( !TextUtils.isEmpty(localUrl) )
                            {
                                imageUrls[i] = localUrl;
                            }
                        }
                        Intent intent = new Intent(mContext, ImageDetailActivity.class);
                        intent.putExtra("urls", imageUrls);
                        intent.putExtra("position", 0);
                        mContext.startActivity(intent);
                    }
                    else if ( !TextUtils.isEmpty(imageUrl) )
                    {
                        String[] imageUrls = new String[1];
                        imageUrls[0] = imageUrl;
                        Intent intent = new Intent(mContext, ImageDetailActivity.class);
                        intent.putExtra("urls", imageUrls);
                        intent.putExtra("position", 0);
                        mContext.startActivity(intent);
                    }
                }
            }
            break;
            case R.id.share_list_photo2:
            {
                // The second thumbnail carries its Topic under the keyed tag set in diaplayIamge,
                // and its gallery opens at index 1 so the tapped picture shows first.
                Topic topic = (Topic)view.getTag(R.id.tag_navi_photo2);
                int num = topic.getImageNum();
                ImageUrl[] fileUrls = topic.getImageUrl();
                if ( num > 1 && fileUrls != null && fileUrls.length > 1 )
                {
                    String[] imageUrls = new String[fileUrls.length];
                    for ( int i = 0; i < fileUrls.length; i++ )
                    {
                        ImageUrl bean = fileUrls[i];
                        String url = bean.getServerUrl();
                        String localUrl = bean.getLcoalUrl();
                        if ( !TextUtils.isEmpty(url) )
                        {
                            imageUrls[i] = url;
                        }
                        else if ( !TextUtils.isEmpty(localUrl) )
                        {
                            imageUrls[i] = localUrl;
                        }
                    }
                    Intent intent = new Intent(mContext, ImageDetailActivity.class);
                    intent.putExtra("urls", imageUrls);
                    intent.putExtra("position", 1);
                    mContext.startActivity(intent);
                }
                else
                {
                    // Outside the multi-image case this branch reads the view's plain tag as a
                    // String. For http URLs, stripImageSuffix is applied before the single URL is
                    // passed on.
                    String imageUrl = (String)view.getTag();
                    if ( !TextUtils.isEmpty(imageUrl) )
                    {
                        if ( imageUrl.startsWith("http") )
                        {
                            imageUrl = TopicUtils.stripImageSuffix(imageUrl);
                        }
                        String[] imageUrls = new String[1];
                        imageUrls[0] = imageUrl;
                        Intent intent = new Intent(mContext, ImageDetailActivity.class);
                        intent.putExtra("urls", imageUrls);
                        intent.putExtra("position", 0);
                        mContext.startActivity(intent);
                    }
                }
            }
            break;
            case R.id.share_list_mapview_image_layout:
            {
                // The map section's inset photo opens only the topic's origin image, at index 0.
                Topic topic = (Topic)view.getTag();
                String imageUrl = topic.getOriginImageUrl();
                if ( !TextUtils.isEmpty(imageUrl) )
                {
                    String[] imageUrls = new String[1];
                    imageUrls[0] = imageUrl;
                    Intent intent = new Intent(mContext, ImageDetailActivity.class);
                    intent.putExtra("urls", imageUrls);
                    intent.putExtra("position", 0);
                    mContext.startActivity(intent);
                }
            }
            break;
            case R.id.share_list_record_layout:
            {
                Topic topic = (Topic)view.getTag();
                String soundUrl = topic.getSoundUrl();
                int length = topic.getSoundLength();
                // Playback starts only with a nonempty URL and a positive length.
                // RecordPlayActivity gets both, under "url" and "length".
                if ( !TextUtils.isEmpty(soundUrl) && length > 0 )
                {
                    Intent intent = new Intent(mContext, RecordPlayActivity.class);
                    intent.putExtra("url", soundUrl);
                    intent.putExtra("length", length);
                    mContext.startActivity(intent);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Only swaps the list reference. Nothing here notifies observers, so the list view shows the
     * new data only after the caller triggers a refresh.
     */
    public void setTopicList( List<Topic> topicList )
    {
        mTopicList = topicList;
    }

}
