package com.taobao.hupan.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.model.ShakeItem;

import unnamed.AddFriendClickListener;
import unnamed.ShakeItemViewHolder;

/**
 * Reads the activity's shakeList directly, so any change to that list needs notifyDataSetChanged.
 */
public class ShakeAdapter extends BaseAdapter {

	public final ShakeActivity activity;
	
	public ShakeAdapter(ShakeActivity activity,Context c) {
		this.activity = activity;
		mContext = c;
	}

	public int getCount() {
		return activity.shakeList.size();
	}

	public Object getItem(int position) {
		return activity.shakeList.get(position);
	}

	public long getItemId(int position) {
		// Returns 0 for positions past the end of the list.
		return position < activity.shakeList.size() ? activity.shakeList.get(position).getUserId() : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ShakeItemViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.shake_list_item, null);
			holder = new ShakeItemViewHolder();
			holder.avatar = (ImageViewEx)convertView.findViewById(R.id.face);
			holder.nameText = (TextView)convertView.findViewById(R.id.name);
			holder.subtitleText = (TextView)convertView.findViewById(R.id.common_count);
			holder.addButton = (Button)convertView.findViewById(R.id.add_button);
			convertView.setTag(holder);
		} else {
			holder = (ShakeItemViewHolder)convertView.getTag();
		}

		ShakeItem shakeItem = activity.shakeList.get(position);
		holder.addButton.setTag(shakeItem);
		//update avatar
		holder.avatar.loadImage(shakeItem.getAvatar());
		String name = shakeItem.getName();
		//update title
		holder.nameText.setText(name);
		//update common friends count
		if (!shakeItem.isFriend()) {
			// Views are recycled, so the listener and visibility are set again on every bind.
			holder.addButton.setOnClickListener(new AddFriendClickListener(this));
			holder.addButton.setVisibility(View.VISIBLE);
			// Clears any subtitle left by a recycled row before the common-friend count is
			// applied.
			holder.subtitleText.setText("");
			if(shakeItem.getCommonFriendNum() > 0) {
				holder.subtitleText.setText(activity.getString(R.string.shake_common_friend, shakeItem.getCommonFriendNum()));
			}
		} else {
			holder.addButton.setVisibility(View.INVISIBLE);
			holder.subtitleText.setText(activity.getString(R.string.shake_already_friend));
		}
		// A non-null reason replaces whichever subtitle either branch set above.
		if(shakeItem.getReason() != null) {
			holder.subtitleText.setText(shakeItem.getReason());
		}
		
		return convertView;
	}

	public Context mContext;
}
