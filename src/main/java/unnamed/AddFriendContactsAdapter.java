/*
 * Feeds a list view with two groups of contacts kept by the activity: first the mAddFriendList
 * entries, then the mInviteList entries, addressed through one flat position. getMyView picks the
 * group by comparing the position with the first list's size. It reuses row views through a
 * ContactViewHolder stored as the row tag and switches buttons on or off per group. bindContact
 * fills the name and avatar of add-friend rows from the contact, the activity's mDownloadMap or
 * the user cache. Each button carries its Contact as tag and has this adapter as click listener,
 * so onClick reads the contact back to send a request, call, message or crowd add, and logs the
 * event.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.AddFriendFromContactsActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.Contact;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

/**
 * 搜索联系人 "添加好友、邀请朋友"界面的联系人列表适配器
 */
public class AddFriendContactsAdapter extends AZusBaseAdapter implements View.OnClickListener{

    /**
     * The adapter keeps no list of its own: every method reads the activity's lists, index map,
     * context and download map directly, so the adapter must be notified whenever those lists
     * change.
     */
    final AddFriendFromContactsActivity activity;

    private AddFriendContactsAdapter(AddFriendFromContactsActivity activity) {
        this.activity = activity;
    }

    public AddFriendContactsAdapter(AddFriendFromContactsActivity activity, ContactsActivityAccess access) {
        this(activity);
    }

    @Override
    public int getCount() {
        // Row count is both lists combined, e.g. 3 contacts to add and 10 to invite give 13 rows.
        return activity.mAddFriendList.size() + activity.mInviteList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions below the first list's size index into it; the rest are shifted down by that
        // size, so with 3 add-friend entries position 5 returns invite entry 2.
        return position < activity.mAddFriendList.size()?activity.mAddFriendList.get(position):activity.mInviteList.get(position - activity.mAddFriendList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        // A row is inflated only when no recycled view is given; its child views are looked up
        // once and cached in the tag, so every recycled row must have been created by this branch.
        if (null == convertView) {
            holder = new ContactViewHolder();
            convertView = View.inflate(activity.mContext, R.layout.contacts_friends_list_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.contacts_item_name);
            holder.addButton = (ImageView) convertView.findViewById(R.id.contacts_button_add);
            holder.inviteButton = (ImageView) convertView.findViewById(R.id.contacts_button_invitation);
            holder.callButton = (ImageView) convertView.findViewById(R.id.contacts_button_call);
            holder.crowdAddButton = (ImageView) convertView.findViewById(R.id.contacts_button_crowd_add);
            holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
            holder.avatarView = (ImageViewEx) convertView.findViewById(R.id.contacts_list_avatar);
            holder.descText = (TextView) convertView.findViewById(R.id.contacts_item_name_des);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        Contact contact = null;
        // Same split as getItem: below addFriendSize the row is an add-friend contact, otherwise
        // an invite contact.
        final int addFriendSize = activity.mAddFriendList.size();
        if(position < addFriendSize){
            contact = activity.mAddFriendList.get(position);
        }else{
            contact = activity.mInviteList.get(position - addFriendSize);
        }
        if (contact != null) {
            // A recycled row may still show a header from its last use, so the header is hidden
            // first and shown again only on a row that starts a section.
            holder.alphaText.setVisibility(View.GONE);
            if(position >= addFriendSize){
                // 设置 字母提示
                String alpha = contact.getSortKey().substring(0, 1);
                // alphaIndexer maps a first letter to the invite-list index where that letter's
                // contacts begin, and the header appears only on that row; with 3 add-friend rows
                // and 'B' starting at invite index 4, only position 7 shows 'B'.
                Integer nPos = activity.alphaIndexer.get(alpha);
                if (nPos + activity.mAddFriendList.size() == position) {
                    holder.alphaText.setVisibility(View.VISIBLE);
                    holder.alphaText.setTextSize(12f);
                    holder.alphaText.setText(alpha);
                }
                // 设置 uiaction
                holder.crowdAddButton.setVisibility(View.GONE);
                // Invite rows hide every add-friend control and show only invite and call, because
                // a recycled view may come from the other group.
                holder.addButton.setVisibility(View.GONE);
                holder.avatarView.setVisibility(View.GONE);
                holder.descText.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.VISIBLE);
                holder.callButton.setVisibility(View.VISIBLE);
                // 设置 数据
                holder.nameText.setText(contact.getName());
                // The contact is stored on each button so onClick can recover it without a
                // position lookup.
                holder.inviteButton.setTag(contact);
                holder.inviteButton.setOnClickListener(this);
                holder.callButton.setTag(contact);
                holder.callButton.setOnClickListener(this);
            }else {
                // Position 0 reaches this branch only when the add-friend list is non-empty, and
                // it carries a larger header with the count of contacts who can be added.
                if(position == 0){
                    // 设置 数量提示
                    holder.alphaText.setVisibility(View.VISIBLE);
                    holder.alphaText.setTextSize(16f);
                    holder.alphaText.setText(activity.getString(R.string.contacts_list_friend_count, activity.mAddFriendList.size()));
                }
                // mCrowdType 0 shows the plain add-friend button; any other value shows the
                // crowd-add button, but only for contacts whose ismIsCanCrowdAdd is true.
                if(activity.mCrowdType == 0){
                    // 设置 uiaction
                    bindContact(holder, contact);
                    holder.crowdAddButton.setVisibility(View.GONE);
                    holder.addButton.setVisibility(View.VISIBLE);
                    // 设置数据
                    holder.addButton.setTag(contact);
                    holder.addButton.setOnClickListener(this);
                }else{
                    // 设置 uiaction
                    bindContact(holder, contact);
                    holder.addButton.setVisibility(View.GONE);
                    if(contact.ismIsCanCrowdAdd()){
                        holder.crowdAddButton.setVisibility(View.VISIBLE);
                        // 设置数据
                        holder.crowdAddButton.setTag(contact);
                        holder.crowdAddButton.setOnClickListener(this);
                    }else{
                        // Hiding the button here matters because the row may have been bound to a
                        // crowd-addable contact before.
                        holder.crowdAddButton.setVisibility(View.GONE);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Binds an add-friend row: invite and call are hidden and a non-empty contact name becomes the
     * bracketed description. The main name text and avatar are set only for contacts with a phone
     * hash.
     */
    private void bindContact(final ContactViewHolder viewHolder, final Contact contact) {
        viewHolder.inviteButton.setVisibility(View.GONE);
        viewHolder.callButton.setVisibility(View.GONE);
        String nickname = contact.getName();
        if (!TextUtils.isEmpty(nickname)) {
            viewHolder.descText.setVisibility(View.VISIBLE);
            viewHolder.descText.setText("(" + nickname + ")");
        }else{
            viewHolder.descText.setVisibility(View.GONE);
        }
        String phoneMd5 = contact.getPhoneNumberMd5();
        if (TextUtils.isEmpty(phoneMd5)) {
            return;
        } else {
            viewHolder.avatarView.setVisibility(View.VISIBLE);
        }
        String avatarUrl = contact.getAvatar();
        String userName = contact.getHpName();
        // With no avatar on the contact, the activity's mDownloadMap entry for the same phone hash
        // is used first, then a cached User. Either source also copies its user id onto the
        // contact, which onClick later sends. When neither is found, the contact's own name and
        // empty avatar stay.
        if(TextUtils.isEmpty(avatarUrl)){
            Contact c = activity.mDownloadMap.get(contact.getPhoneNumberMd5());
            if (c == null) {
                User user = UserCache.getInstance().getUser(phoneMd5);
                if(user != null){
                    contact.setUserId(user.getUserId());
                    avatarUrl = user.getAvatar();
                    userName = user.getUserName();
                }
            } else {
                contact.setUserId(c.getUserId());
                avatarUrl = c.getAvatar();
                userName = c.getHpName();
            }
        }
        viewHolder.nameText.setText(userName);
        viewHolder.avatarView.loadImage(avatarUrl, HupanApplication.getInstance().getDefaultAvatarBmp());
    }

    @Override
    public void onClick(View v) {
        // Each case reads back the Contact that getMyView stored as the tag of the clicked button.
        switch (v.getId()){
            case R.id.contacts_button_add:{
                final Contact contact = (Contact) v.getTag();
                StringBuilder sb = new StringBuilder();
                // The request body is the literal JSON {"data":{"type":0}}; the target user id
                // goes to AddFriendCallback, and it may have been filled in by bindContact from
                // the download map or cache.
                sb.append("{\"data\":{\"type\":"+0);
                sb.append("}}");

                RequestParams params = new RequestParams();
                params.put("data", sb.toString());
                params.put("PUT", "");

                AddFriendCallback addFriendCallback = new AddFriendCallback(activity, activity.mContext, contact.getUserId());
                addFriendCallback.execute(params);
                HupanUserLogTrack.recordEvent(activity.getString(R.string.LogStat_AddFriBtn), activity.mContext);
                break;
            }
            case R.id.contacts_button_call:{
                Contact contact = (Contact) v.getTag();
                activity.callPhone(contact);
                HupanUserLogTrack.recordEvent(activity.getString(R.string.LogStat_CallBtn), activity.mContext);
                break;
            }
            case R.id.contacts_button_invitation:{
                Contact contact = (Contact) v.getTag();
                activity.sendMessage(contact);
                HupanUserLogTrack.recordEvent(activity.getString(R.string.LogStat_InvitBtn), activity.mContext);
                break;
            }
            case R.id.contacts_button_crowd_add:{
                Contact contact = (Contact) v.getTag();
                // The request is built only for a non-null tag; the event is logged either way.
                if (contact != null) {
                    RequestParams params = new RequestParams();
                    params.put("uids", contact.getUserId());
                    AddCrowdMembersCallback callback = new AddCrowdMembersCallback(activity, activity.mContext, contact);
                    callback.execute(params);
                }
                HupanUserLogTrack.recordEvent(activity.getString(R.string.LogStat_AddFriBtn), activity.mContext);
                break;
            }
        }
    }
}
