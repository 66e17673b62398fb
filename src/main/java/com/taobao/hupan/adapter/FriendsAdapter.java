/*
 * Binds a list of User objects to friend rows, each with an avatar, a name, a status label, a
 * delete button and a progress spinner. A nonzero delState turns on delete mode, in which every
 * row shows a delete button tagged with that user's id. Tapping the button logs an event and opens
 * a confirmation dialog, and FriendDeleteConfirmListener handles the confirm with this adapter and
 * the id. Ids in deleteLoadingList make their rows show the spinner in place of the button. The
 * context must be a FriendsActivity because row sizing asks it for a height.
 */
package com.taobao.hupan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.FriendsActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import unnamed.FriendDeleteConfirmListener;
import unnamed.FriendListener;
import unnamed.ProgressItemHolder;

public class FriendsAdapter extends AZusBaseAdapter implements OnClickListener {
	
    /**
     * getMyView casts this to FriendsActivity when inflating a row, so any other Context type
     * fails there.
     */
    public Context mContext = null;
	
    /**
     * The list passed to the constructor is stored directly and must not be null, because getCount
     * calls size on it.
     */
    public List<User> itemList = null;
    
    public FriendListener listener;
    /**存放正在删除的好友*/
    public List<Long> deleteLoadingList = new ArrayList<Long>();
    
	/**
	 * 0 hides every delete button; any other value shows them.
	 */
	private int delState = 0;
	
	public FriendsAdapter(Context context, List<User> list,FriendListener listerner) {
		this.mContext = context;
		this.itemList = list;
		this.listener = listerner;
	}
	
	public boolean areAllItemsEnabled() {
		return false;
	}

	public int getCount() {
		return itemList.size();
	}
	
	public Object getItem(int position) {
		User user = itemList.get(position);
		return null;
	}

	/**
	 * The row id is the user id, but hasStableIds reports false.
	 */
	public long getItemId(int position) {
	    User user = itemList.get(position);
		return user.getUserId();
	}
	
	@Override
    public boolean hasStableIds() {
        return false;
    }

	public boolean isEmpty() {
		return false;
	}

	public View getMyView(int position, View _v, ViewGroup parent) {
		User user = itemList.get(position);
		ProgressItemHolder holder = null;
		if (_v == null) {
			holder = new ProgressItemHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			_v = inflater.inflate(R.layout.friends_item,null);
			holder.thumbImage = (ImageViewEx) _v.findViewById(R.id.item_avatar);
			holder.titleText = (TextView) _v.findViewById(R.id.friends_item_item_name);
			holder.actionButton = (Button) _v.findViewById(R.id.del_img);
			holder.statusText = (TextView) _v.findViewById(R.id.waiting_for_add_btn);
			holder.progressBar = (ProgressBar) _v.findViewById(R.id.delete_progressbar);
			
			// The height is measured once, when the row is inflated. Both the avatar and its
			// background image are set to a square of that size, and recycled rows keep it.
			int height = ((FriendsActivity)mContext).measureChildHeight();
			//设置图标宽高
            ViewGroup.LayoutParams lp = holder.thumbImage.getLayoutParams();
            lp.width = height;
            lp.height = height;
            //设置背影图标宽高
			holder.iconImage = (ImageView)_v.findViewById(R.id.item_avatar_bg);
			lp = holder.iconImage.getLayoutParams();
            lp.width = height;
            lp.height = height;
			
            _v.setTag(holder);
		}else{
			holder = (ProgressItemHolder)_v.getTag();
		}
		holder.titleText.setText(user.getUserName());
		String url = user.getAvatar();
		holder.thumbImage.loadImage(url, HupanApplication.getInstance().getDefaultAvatarBmp());

		if (delState == 0){
			holder.actionButton.setVisibility(View.GONE);
		}else{
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setOnClickListener(this);
			// The id is autoboxed to a Long tag, which delChildItem casts back to Long.
			holder.actionButton.setTag(user.getUserId());
		}
		
		// Relation status 1 shows the status label. If the name's right edge already passes the
		// label's left edge, the name's maximum width is reduced by that overlap.
		if (user.getRelationStatus() == 1) {
			holder.statusText.setVisibility(View.VISIBLE);
			if(holder.titleText.getRight() > holder.statusText.getLeft()){
				holder.titleText.setMaxWidth(2131361806 - (holder.titleText.getRight() - holder.statusText.getLeft()));
			}
		}else{
			holder.statusText.setVisibility(View.GONE);
		}

		// The spinner is first hidden because a recycled row may still show it from another user.
		// The loop below then turns it back on only for ids that are being deleted. For example,
		// with deleteLoadingList [42], the row for user 42 hides its button and shows the spinner
		// even when delState is 0.
		holder.progressBar.setVisibility(View.GONE);
		for (int i = 0; i < deleteLoadingList.size(); i++){
			long uId = deleteLoadingList.get(i);
			if (user.getUserId() == uId){
				holder.actionButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
		}
		return _v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.del_img:
        	HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_SearchBtn), mContext);
        	delChildItem(v);
        	break;
        default:
            break;
		}
	}
	
	public int getDelState() {
		return delState;
	}

	public void setDelState(int delState) {
		this.delState = delState;
	}
	
	/**
	 * 确认后删除view上标记的好友
	 * @param view
	 */
	private void delChildItem(View view) {
		// The tag is the Long id set in getMyView. The positive button hands this adapter and the
		// id to FriendDeleteConfirmListener, and the negative button only closes the dialog.
		final long uId = (Long)view.getTag();
		new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(mContext.getString(R.string.toast_title))
				.setMessage(mContext.getString(R.string.del_friends_hint))
				.setPositiveButton(R.string.ok_btn, new FriendDeleteConfirmListener(this, uId))
				.setNegativeButton(R.string.cancel_btn,null).show();
	}
}
