/*
 * Shows a single-row panel whose two texts and two button actions depend on the type field, where
 * 1 selects the family strings and log events and 2 selects the lover ones. The constructor or
 * setType sets the type. getMyView reads it to pick the texts, and onClick reads it to pick the
 * event name and to fill the crowd_type extra of the activity it starts. The adapter is itself the
 * listener for both buttons and tells them apart by view id.
 */
package com.taobao.hupan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.AddFriendFromContactsActivity;
import com.taobao.hupan.activity.CheckFriendsActivity;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

import unnamed.FamilySuccessViewHolder;

public class FamilySuccessAdapter extends AZusBaseAdapter implements OnClickListener {
    
    private Activity mContext;
    /**
     * Values other than 1 or 2 make getMyView return null. onClick then logs nothing but still
     * starts the activity, passing that value as crowd_type.
     */
    private int type;
    
    public FamilySuccessAdapter(Activity context,int crowd_type) {
        mContext = context;
        type = crowd_type;
    }
    
    @Override
    public int getCount() {
        // There is always exactly one row and no backing data, so getItem gives null and getItemId
        // gives 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getMyView(int pos, View v, ViewGroup vg) {
        FamilySuccessViewHolder holder = null;
        // The row is inflated only when no recycled view is passed in. The holder is stored in the
        // view's tag so that a reused row skips the findViewById lookups.
        if (v == null) {
            holder = new FamilySuccessViewHolder(this);
            v = View.inflate(mContext, R.layout.family_success_item, null);
            holder.okButton = (Button)v.findViewById(R.id.family_open_friend);
            holder.cancelButton = (Button)v.findViewById(R.id.family_open_contact);
            holder.titleText = (TextView)v.findViewById(R.id.family_success_text1);
            holder.subtitleText = (TextView)v.findViewById(R.id.family_success_text2);
            v.setTag(holder);
        }else{
            holder = (FamilySuccessViewHolder) v.getTag();
        }
        // 1: 家人, 2: 情侣
        if (type == 1) {
            holder.titleText.setText(mContext.getString(R.string.family_des_text));
            holder.subtitleText.setText(mContext.getString(R.string.family_des_text2));
        } else if (type == 2) {
            holder.titleText.setText(mContext.getString(R.string.lover_des_text));
            holder.subtitleText.setText(mContext.getString(R.string.lover_des_text2));
        } else {
            // For an unknown type no view is returned at all, and the click listeners below are
            // never attached.
            return null;
        }
        // Both buttons share this adapter as their listener, and onClick separates them by their
        // layout ids.
        holder.okButton.setOnClickListener(this);
        holder.cancelButton.setOnClickListener(this);
        return v;
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.family_open_friend: {
            if (type == 1) {
                HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_AddFromFriends_Family), mContext);
            } else if (type == 2) {
                HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_AddFromFriends_Lover), mContext);
            }
            // The crowd_type extra carries the current type to the next screen. For example, with
            // type 2 a tap on the friend button logs the lover event and then opens
            // CheckFriendsActivity with crowd_type=2.
            Intent intentFamily = new Intent(mContext, CheckFriendsActivity.class);
            intentFamily.putExtra("crowd_type", type);
            mContext.startActivity(intentFamily);
            break;
        }

        case R.id.family_open_contact: {
            if (type == 1) {
                HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_Invit_Family), mContext);
            } else if (type == 2) {
                HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_Invit_Lover), mContext);
            }
            Intent intentLover = new Intent(mContext, AddFriendFromContactsActivity.class);
            intentLover.putExtra("crowd_type", type);
            mContext.startActivity(intentLover);
            
            break;
        }
        default:
            break;

        }

    }
    
    /**
     * Only the field changes here. The texts on screen follow the new type only when the row is
     * bound again.
     */
    public void setType(int type){
    	this.type = type;
    }
    
}
