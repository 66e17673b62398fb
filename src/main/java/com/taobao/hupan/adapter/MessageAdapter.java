/*
 * Binds Message objects to rows showing an avatar, name, text, time and either an arrow icon or an
 * add button, and handles taps on the avatar area and on the add button. An avatar tap opens the
 * user's own home page or another user's page, chosen by comparing ids. An add tap on a family or
 * lover invitation looks up an existing group of that type in the local database. If one exists it
 * sends a confirm request; if none exists it first asks for confirmation in a dialog. Any other
 * message gets a friend request. Network calls go through CrowdConfirmTask and AddFriendTask,
 * which receive this adapter.
 */
package com.taobao.hupan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.HomePageActivity;
import com.taobao.hupan.activity.TAHomePageActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.Message;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.util.List;

import unnamed.AddFriendTask;
import unnamed.CrowdConfirmTask;
import unnamed.LoverCancelListener;
import unnamed.MessageFamilyConfirmListener;
import unnamed.MessageLoverConfirmListener;
import unnamed.MessageViewHolder;
import unnamed.RequestParams;
import unnamed.TimeFormatUtil;

public class MessageAdapter extends AZusBaseAdapter implements OnClickListener {
    
    static final String TAG = "MessageAdapter";

    /**
     * 好友动态的消息类型
     */
    public final static int MT_LIKE_CONVERSATION = 1;
    
    public final static int MT_REPLY_CONVERSATION = 2;
    
    public final static int MT_REPLY_COMMENT = 3;
    
    public final static int MT_SHARE_LOCK_CONVERSATIOIN = 4;
    
    public final static int MT_FRIEND_ACTIVATE = 5;
    
    public final static int MT_ADD_ME = 6;
    
    public final static int MT_OUTOF_CROWD_CONVERSATION = 7;
    
    /**呼叛口袋通知*/
    public static final int MT_HUPAN_NOTICES = 240;

    /**
     * 圈子的消息状态（主要用在邀请加入用）
     */
    /**已经处理 0000 0001 */
    public final static int CT_CONFIRMED = 1;
    
    /**待处理 0000 0010*/
    public final static int CT_WAITING_CONFIRM = 2;

    /**
     * These codes are compared with Message.getCrowdType and are also built into database queries
     * such as "crowd_type=1".
     */
    public static final int CROWDTYPE_FAMILY = 1;

    public static final int CROWDTYPE_LOVER = 2;
    
    public Context mContext;

    public List<Message> mMessageList;

    /**
     * Rows before this position get a blue arrow and the rest a gray one. For example, with 3,
     * rows 0-2 are blue. The two-argument constructor leaves it at 0.
     */
    private int Message_num = 0;

    /**
     * Decoded once in the constructor and shared by every row as the placeholder while an avatar
     * loads.
     */
    private Bitmap defaultBitmap;

    public MessageAdapter(Context context, List<Message> messageList) {
        // Delegates with 0, so no row gets the blue arrow.
        this(context, messageList, 0);
    }

    public MessageAdapter(Context context, List<Message> messageList, int position) {
        mContext = context;
        mMessageList = messageList;
        Message_num = position;

        defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.avatar_default);
    }

    @Override
    public int getCount() {
        return mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getMyView(int position, View v, ViewGroup vg) {
        MessageViewHolder holder = null;
        if (v == null) {
            v = View.inflate(mContext, R.layout.message_item, null);
            holder = new MessageViewHolder(this, null);
            holder.iconView = (ImageView) v.findViewById(R.id.message_item_arrow);
            holder.avatar = (ImageViewEx) v.findViewById(R.id.msg_item_avatar);
            holder.nameText = (TextView) v.findViewById(R.id.message_item_name);
            holder.timeText = (TextView) v.findViewById(R.id.message_item_time);
            holder.contentText = (TextView) v.findViewById(R.id.message_item_text);
            holder.layout = (RelativeLayout) v.findViewById(R.id.msg_avatar_view);
            holder.badgeView = (ImageView) v.findViewById(R.id.button_add);
            v.setTag(holder);
        } else {
            holder = (MessageViewHolder) v.getTag();
        }

        Message msg = mMessageList.get(position);
        // The user id is autoboxed to a Long tag, which onClick casts back.
        holder.layout.setOnClickListener(this);
        long userId = msg.getUserId();
        holder.layout.setTag(userId);
        if (msg != null) {
            // A value of 1 marks the row as new. Setting resource 0 otherwise clears a highlight
            // left on a recycled row.
            if (msg.isNew() == 1) {
                v.setBackgroundResource(R.color.message_item_bg_new);
            } else {
                v.setBackgroundResource(0);
            }
            
            String avatar = msg.getAvatarUrl();
            holder.avatar.loadImage(avatar, defaultBitmap);

            holder.nameText.setText(msg.getName());
            if (position < Message_num) {
                holder.iconView.setImageResource(R.drawable.arrow_right_blue);
            } else {
                holder.iconView.setImageResource(R.drawable.arrow_right_gray);
            }

            if (msg.getText() == null) {
            }

            // 家人或情侣圈子的邀请，且关系状态不是1或2
            boolean isCrowdAdd = (msg.getCrowdType() == CROWDTYPE_FAMILY || msg.getCrowdType() == CROWDTYPE_LOVER) && 
                    msg.getCrowdRelation() != 1 && msg.getCrowdRelation() != 2;
            
            // && binds tighter than ||, so the badge shows in three cases. The first is an add-me
            // message from a user not already added. The second is a pending crowd invitation. The
            // third is a friend-activate message whose message type is not 9, from a user not
            // already added. For example, a type 6 message from a cached user with relation status
            // 2 shows the badge, while relation status 0 shows the arrow.
            if ((msg.getType() == MT_ADD_ME && !isAddTa(msg.getUserId())) 
                    || isCrowdAdd
                    || msg.getMessageType() != 9 && msg.getType() == MT_FRIEND_ACTIVATE && !isAddTa(msg.getUserId())) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setOnClickListener(this);
                // onClick uses this position to index mMessageList, so the list must still match
                // the rows when the tap arrives.
                holder.badgeView.setTag(position);
                holder.iconView.setVisibility(View.GONE);
            }else{
                holder.badgeView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
            }

            String recivedText = msg.getText();
            holder.contentText.setText(recivedText);

            String time = TimeFormatUtil.formatTime(mContext, msg.getTime());
            holder.timeText.setText(time);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
    	Intent intentTAHome = null;
    	long userId = 0;
        switch (v.getId()) {
        
        case R.id.msg_avatar_view: {
            userId = (Long) v.getTag();

            User me = HupanApplication.getInstance().getCurrentUser();
            // With no current user, the id is treated as another user's and that user's page
            // opens.
            if (me == null || userId != me.getUserId()) {// Ta的Home页
                intentTAHome = new Intent(mContext, TAHomePageActivity.class);
                intentTAHome.putExtra("user_id", userId);
                mContext.startActivity(intentTAHome);
            } else {// 自己的Home页
                Intent intent = new Intent(mContext, HomePageActivity.class);
                mContext.startActivity(intent);
            }
        }

            break;

        case R.id.button_add: { // 邀请加入＋加为好友

            int id = (Integer) v.getTag();
            Message m = mMessageList.get(id);

            if (m != null) {
                if (m.getCrowdType() == CROWDTYPE_FAMILY) {
                    // Only the first matching crowd's id is used. An empty or null result instead
                    // shows the invitation dialog, whose confirm is handled by
                    // MessageFamilyConfirmListener.
                    List<Crowd> crowdList = DatabaseManager.getInstance().select(Crowd.class, "crowd_type=" + CROWDTYPE_FAMILY, null);
                    if (crowdList != null && crowdList.size() != 0) {
                        Crowd familyCrowd = crowdList.get(0);
                        requestCrowdConfirm(CROWDTYPE_FAMILY, m, familyCrowd.getCrowdId());
                    } else {
                        String ssuc = mContext.getResources().getString(
                                R.string.invite_to_crowd, "家人", "【家人空间】?");
                        new AlertDialog.Builder(mContext)
                                .setMessage(ssuc)
                                .setPositiveButton(R.string.ok_btn,
                                        new MessageFamilyConfirmListener(this, m))
                                .setNegativeButton(R.string.cancel_btn, null).show();
                    }

                } else if (m.getCrowdType() == CROWDTYPE_LOVER) {
                    List<Crowd> crowdList = DatabaseManager.getInstance().select(Crowd.class, "crowd_type=" + CROWDTYPE_LOVER, null);
                    if (crowdList != null && crowdList.size() != 0) {
                        Crowd familyCrowd = crowdList.get(0);
                        // Same flow as the family branch, except that the confirm goes to
                        // MessageLoverConfirmListener.
                        requestCrowdConfirm(CROWDTYPE_LOVER, m, familyCrowd.getCrowdId());
                    } else {
                        String ssuc = mContext.getResources().getString(
                                R.string.invite_to_crowd, "情侣", "【二人世界】?");
                        new AlertDialog.Builder(mContext)
                                .setMessage(ssuc)
                                .setPositiveButton(R.string.ok_btn,
                                        new MessageLoverConfirmListener(this, m))
                                .setNegativeButton(R.string.cancel_btn, null).show();
                    }
                } else {
                    // The check is repeated at tap time because the user cache may have changed
                    // since the row was bound.
                    if (!isAddTa(m.getUserId())) {
                        HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_AddFriBtn), mContext);
                        addFriend(mContext, m.getUserId(), id);
                    }
                }
            }

        }
            break;
        default:
            break;
        }

    }

    /**
     * Both reply types share one string. Any type not listed, including unknown ones, falls back
     * to the share text.
     */
    private int getTypeResource(int type) {
        int txtId = -1;
        switch (type) {
        case MT_LIKE_CONVERSATION:
            txtId = R.string.msg_type_search;
            break;
        case MT_REPLY_CONVERSATION:
        case MT_REPLY_COMMENT:
            txtId = R.string.msg_type_replay;
            break;
        case MT_SHARE_LOCK_CONVERSATIOIN:
            txtId = R.string.msg_type_share;
            break;
        default:
            txtId = R.string.msg_type_share;
        }
        return txtId;
    }

    /**
     * Only the reference is replaced. Rows show the new list once they are rebound.
     */
    public void setList(List<Message> list) {
        this.mMessageList = list;
    }

    public List<Message> getList() {
        return this.mMessageList;
    }

    /**
     * Loads lover-crowd topics newest first and shows the clearing dialog only when at least one
     * exists. A null or empty result does nothing. The confirm is handled by LoverCancelListener.
     */
    public final void clearMemory() {
    	final List<Topic> loverTopicList = DatabaseManager.getInstance().select(Topic.class, null, "crowd_type="+CROWDTYPE_LOVER, null, null, null, "time DESC", null);
    	int num = loverTopicList == null ? 0 : loverTopicList.size();
    	if (num > 0) {
	        new AlertDialog.Builder(mContext)
	                .setMessage(mContext.getResources().getString(R.string.clear_lover_record))
	                .setPositiveButton(R.string.ok_btn, new LoverCancelListener(this))
	                .setNegativeButton(R.string.cancel_btn, null).show();
    	}
    }

    /**
     * Returns the first stored crowd with type 2, or null when the query returns nothing.
     */
    public final Crowd getLoverCrowd() {
        Crowd lover = null;
        List<Crowd> crowds = DatabaseManager.getInstance().select(Crowd.class, "crowd_type=2", null);
        if (crowds != null && crowds.size() > 0) {
            lover = crowds.get(0);
        }
        return lover;
    }

    /**
     * True only when the user is cached with relation status 0 or 1. An uncached user counts as
     * not added, so the add button appears for them.
     */
    private boolean isAddTa(long taUserId) {
        User user = UserCache.getInstance().getUser(taUserId);
        return user == null ? false : (user.getRelationStatus() == 0 || user
                .getRelationStatus() == 1);
    }

    /**
     * A null message makes this a no-op, and crowd_id is left out when crowdId is -1. For example,
     * type 1, user id 7 and crowd id -1 send only type=1 and uid=7.
     */
    public final void requestCrowdConfirm(int type, Message message, long crowdId) {
        if (message != null) {
            RequestParams params = new RequestParams();
            params.put("type", Integer.valueOf(type));
            params.put("uid", Long.valueOf(message.getUserId()));
            if (crowdId != -1) {
                params.put("crowd_id", Long.valueOf(crowdId));
            }
            CrowdConfirmTask crowdConfirmTask = new CrowdConfirmTask(this,message);
            crowdConfirmTask.sendForm(params);
        }
    }

    /**
     * The request body is always the fixed JSON {"data":{"type":0}} with an empty PUT entry. The
     * target user id and the row position go to AddFriendTask rather than into the params.
     */
    public void addFriend(Context context, long userId, int position) {
        // 增加为好友
        StringBuilder dataBuilder = new StringBuilder().append("{\"data\":{\"type\":0")
                .append("}}");

        RequestParams params = new RequestParams();
        params.put("data", dataBuilder.toString());
        params.put("PUT", "");
        new AddFriendTask(this, userId, position).sendForm(params);
    }
}
