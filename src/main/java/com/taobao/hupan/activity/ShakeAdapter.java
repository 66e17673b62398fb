package com.taobao.hupan.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.User;

import java.util.ArrayList;

import unnamed.AddFriendCallback2;
import unnamed.FriendViewHolder2;
import unnamed.RefuseFriendCallback;
import unnamed.RequestParams;

/**
 * 发现更多朋友-数据适配器
 *
 */
public class ShakeAdapter extends BaseAdapter implements View.OnClickListener{

	final FoundMoreFriendsActivity activity;
	
	public ArrayList<Long> loadingList = new ArrayList<Long>();
	
	private ArrayList<User> list;
	
	ShakeAdapter(FoundMoreFriendsActivity p, ArrayList l)
	{
		activity = p;
		list = l;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getUserId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder2 viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new FriendViewHolder2(activity);
			convertView = LayoutInflater.from(activity.mContext).inflate(R.layout.addme_list_item, null);
			viewHolder.avatarView = (ImageViewEx) convertView.findViewById(R.id.item_avatar);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.addButton = (Button) convertView.findViewById(R.id.add_button);
			viewHolder.refuseButton = (Button) convertView.findViewById(R.id.ignore_button);
			viewHolder.infoText = (TextView) convertView.findViewById(R.id.item_text);
			
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.add_or_ignore_progressbar);
			
			convertView.setTag(R.id.tag_found_friend_list_item_view_id, viewHolder);
		} else {
			viewHolder = (FriendViewHolder2) convertView.getTag(R.id.tag_found_friend_list_item_view_id);
		}

		User user = list.get(position);
		convertView.setTag(R.id.tag_found_friend_list_item_position_id, position);
		convertView.setOnClickListener(this);
		viewHolder.addButton.setTag(user);
		viewHolder.refuseButton.setTag(user);
		viewHolder.avatarView.loadImage(user.getAvatar(), HupanApplication.getInstance().getDefaultAvatarBmp());
		viewHolder.nameText.setText(user.getUserName());
		viewHolder.infoText.setText(user.getFriendReason());
		if(activity.buttonType){
			viewHolder.addButton.setVisibility(View.GONE);
			viewHolder.refuseButton.setVisibility(View.VISIBLE);
		}else{
			viewHolder.addButton.setVisibility(View.VISIBLE);
			viewHolder.refuseButton.setVisibility(View.GONE);
		}
		if (!user.isFriend()) {
			viewHolder.addButton.setOnClickListener(this);
			viewHolder.refuseButton.setOnClickListener(this);
		} else {
			viewHolder.addButton.setVisibility(View.INVISIBLE);
		}
			
		viewHolder.progressBar.setVisibility(View.GONE);
		
		// 正在处理的条目显示进度条
		for (int i = 0; i < loadingList.size(); i++) {
			long friendID = loadingList.get(i).longValue();
			if (user.getUserId() == friendID) {
				viewHolder.addButton.setVisibility(View.GONE);
				viewHolder.refuseButton.setVisibility(View.GONE);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/*
	 * 标记正在处理的条目
	 */
	public void setLoadingItem(long id) {
		loadingList.add(Long.valueOf(id));
		this.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()) {
		case R.id.addme_list_item_view: {
			int position = (Integer)v.getTag(R.id.tag_found_friend_list_item_position_id);
			if (position >= 0 && position < activity.mFriendList.size()) {
				intent = new Intent(activity, TAHomePageActivity.class);
				intent.putExtra("user_id", list.get(position).getUserId());
				intent.putExtra("mPosition", position);
				activity.startActivityForResult(intent, 38);
			}
		}
			break;

		case R.id.ignore_button: {
			// 取得获点击对象的user模型
			User user = (User) v.getTag();

			RequestParams params = new RequestParams();
			params.put("DELETE", "TRUE");
			params.put("type", String.valueOf(user.getType()));

			RefuseFriendCallback callback = new RefuseFriendCallback(this, user, activity.mContext);
			callback.sendForm(params);
			HupanUserLogTrack.recordEvent(
					activity.mContext.getString(R.string.LogStat_RecommendNeglect),
					activity.mContext);

		}
			break;

		case R.id.add_button: {
			// 取得获点击对象的user模型
			User user = (User) v.getTag();

			StringBuilder data = new StringBuilder("{\"data\":{\"type\":0")
					.append("}}");
			RequestParams params = new RequestParams();
			params.put("data", data.toString());
			params.put("PUT", "");

			AddFriendCallback2 callback = new AddFriendCallback2(this, user, activity.mContext);
			callback.sendForm(params);
			HupanUserLogTrack.recordEvent(activity.mContext.getString(R.string.LogStat_RecommendAdd),
					activity.mContext);
		}
			break;
		}
	}

}
