/*
 * Lists a crowd's family members followed by one extra empty slot that acts as an add button.
 * getMyView binds each member's avatar, name and User tag, and in FAMILY_STATE_DELETE shows a
 * delete overlay on member cells, while the trailing slot keeps a null tag. onClick turns a null
 * tag into the add-member choice dialog, a member into their home page or the user's own, and the
 * delete overlay into a confirmation dialog whose listeners get this adapter and the user id. The
 * member list, crowd and state are supplied from outside through the setters.
 */
package com.taobao.hupan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.obrilia.android.image.ImageViewEx;
import com.obrilia.android.widget.RoundedCornersImage;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.HomePageActivity;
import com.taobao.hupan.activity.TAHomePageActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.User;

import java.util.ArrayList;

import unnamed.FamilyAddDialogListener;
import unnamed.FamilyCancelDeleteListener;
import unnamed.FamilyDeleteConfirmListener;
import unnamed.FamilyManageListener;
import unnamed.FamilyManageViewHolder;

public class FamilyManageAdapter extends AZusBaseAdapter implements View.OnClickListener {
    /**
     * Only FAMILY_STATE_DELETE changes how cells are drawn here; any other state draws the normal
     * member view.
     */
    public static final int FAMILY_STATE_SHOWING = 1;
    public static final int FAMILY_STATE_DELETE = 2;
    public static final int FAMILY_STATE_ADDING = 3;
    public ArrayList<User> mFamilyList;
    public Context mContext;
    private int mFamilyManageState;
    public Crowd mFamilyCrowd;
    public FamilyManageListener mListener;
    /**
     * Forwarded as the is_friend extra when another user's page is opened.
     */
    private boolean mIsFriend;

    public FamilyManageAdapter(Context context, FamilyManageListener listener, boolean isFriend) {
        mContext = context;
        mListener = listener;
        mIsFriend = isFriend;
    }

    @Override
    public int getCount() {
        // A null list gives no cells; otherwise one more than the members, so 3 members give 4
        // cells, the last being the add slot.
        if (null == mFamilyList) {
            return 0;
        }
        return mFamilyList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add slot and any out-of-range position return null.
        if ( (null == mFamilyList) || (position < 0) || position >= mFamilyList.size()) {
            return null;
        }
        return mFamilyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        FamilyManageViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new FamilyManageViewHolder(this);
            convertView = View.inflate(mContext, R.layout.family_manage, null);
            viewHolder.avatar = (RoundedCornersImage) convertView.findViewById(R.id.family_head);
            viewHolder.cover = (ImageViewEx) convertView.findViewById(R.id.family_del);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.family_member_layout);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.family_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FamilyManageViewHolder) convertView.getTag();
        }
        // Listeners are set and tags and image cleared on every bind because the view may come
        // from another cell; without this the add slot could keep a stale User and open that
        // user's page instead of the add dialog.
        viewHolder.layout.setOnClickListener(this);
        viewHolder.cover.setOnClickListener(this);
        viewHolder.avatar.setImageDrawable(null);
        viewHolder.avatar.setTag(null);
        viewHolder.layout.setTag(null);
        User user = null;
        if (position < mFamilyList.size()) {
            user = mFamilyList.get(position);
            if (null != user) {
                viewHolder.avatar.loadImage(user.getAvatar(), HupanApplication.getInstance().getDefaultAvatarBmp());
                viewHolder.nameText.setText(user.getUserName());
                viewHolder.layout.setTag(user);
            }
        }
        // The delete overlay appears only on member cells while in delete state.
        if ( (mFamilyManageState == FAMILY_STATE_DELETE) && position < mFamilyList.size()) {
            viewHolder.cover.setVisibility(View.VISIBLE);
            if (null != user) {
                viewHolder.cover.setTag(user);
            }
        } else {
            viewHolder.cover.setVisibility(View.GONE);
            // The add slot is blanked so a recycled member cell shows no name or avatar.
            if (position >= mFamilyList.size()) {
                viewHolder.layout.setTag(null);
                viewHolder.avatar.setImageDrawable(null);
                viewHolder.nameText.setText("");
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.family_member_layout:
            User user = (User) v.getTag();
            // A null tag means the add slot was tapped, so the add dialog opens instead of a
            // profile.
            if (null == user) {
                findFamily();
                return;
            }
            if (user.getUserId() == HupanApplication.getInstance().getCurrentUser().getUserId()) {
                // 自己
                Intent intent = new Intent(mContext, HomePageActivity.class);
                mContext.startActivity(intent);
            } else {
                // 其他用户
                Intent intent = new Intent(mContext, TAHomePageActivity.class);
                intent.putExtra("user_id", user.getUserId());
                intent.putExtra("is_friend", mIsFriend);
                mContext.startActivity(intent);
            }
            break;
        case R.id.family_del:
            user = (User) v.getTag();
            // An overlay without a user falls back to the add dialog.
            if (null != user) {
                DelFamilyMember(user.getUserId());
            } else {
                findFamily();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Asks for confirmation; the positive listener receives the user id to delete, the negative
     * one only this adapter.
     */
    private void DelFamilyMember(long userId) {
        new AlertDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.delete_your_family))
            .setPositiveButton(R.string.ok_btn, new FamilyDeleteConfirmListener(this, userId)).setNegativeButton(
                R.string.cancel_btn, new FamilyCancelDeleteListener(this)).show();
    }

    /**
     * Offers the choose_addcrowd choices, with the selection handled by FamilyAddDialogListener.
     */
    private void findFamily() {
        new AlertDialog.Builder(mContext).setItems(R.array.choose_addcrowd,
            new FamilyAddDialogListener(this)).show();
    }

    public ArrayList<User> getFamilyList() {
        return mFamilyList;
    }

    public int getFamilyManageState() {
        return mFamilyManageState;
    }

    public void setFamilyCrowd(Crowd crowd) {
        mFamilyCrowd = crowd;
    }

    /**
     * The previous list object is emptied before the reference is replaced, so any other holder of
     * it sees it empty.
     */
    public void setFamilyList(ArrayList<User> familyList) {
        if (mFamilyList != null) {
            mFamilyList.clear();
        }
        mFamilyList = familyList;
    }

    public void setFamilyManageState(int familyManageState) {
        this.mFamilyManageState = familyManageState;
    }
}
