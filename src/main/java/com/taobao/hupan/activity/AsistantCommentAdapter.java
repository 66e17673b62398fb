/*
 * Binds comment rows for AsistantActivity's comment list, with an optional history row at position
 * 0 while older comments wait to be loaded. getView keeps one CommentViewHolder per row view and
 * either shows the history row or fills the comment layout through initlayout. Taps on the history
 * row, an avatar or a sound length all arrive at onClick, which tells them apart by view id and
 * reads what the bind stored in each view's tag. The activity drives the history row through
 * setOldDataNum and setLoading, and is called back through onLoadHistory.
 */
package com.taobao.hupan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Comment;

import java.util.List;

import unnamed.CommentViewHolder;
import unnamed.SpannableTextUtils;
import unnamed.TimeFormatUtil;

/**
 * Adapter over the list the activity passes in. It stores that reference, so the activity's
 * inserts appear after notifyDataSetChanged.
 */
public class AsistantCommentAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Supplies mPageSize for the history count text, and receives onLoadHistory and the start of
	 * sound playback.
	 */
	final AsistantActivity activity;
	/**
	 * Number of older comments not yet shown. Any value above 0 turns position 0 into the history
	 * row.
	 */
	private int mOldDataNum;
	/**
	 * Set on a history tap and cleared only through setLoading.
	 */
	private boolean isLoading;

	private Activity mContext;
	private List<Comment> mComments;

	public AsistantCommentAdapter(final AsistantActivity activity, Activity context, List<Comment> comments) {
		this.activity = activity;
		mContext = context;
		mComments = comments;
	}

	@Override
	public int getCount() {
		// The size includes any null entry, which getView shows as the history row.
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so every id shifts by one when the placeholder is inserted at
		// index 0.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		if (convertView == null) {
			// Every row uses one layout that holds both the history row and a comment. Each bind
			// sets the visibility of both, because rows are recycled.
			convertView = View.inflate(mContext, R.layout.comment_item, null);
			// Each view is looked up once here and kept on the holder in the row's tag, so a
			// recycled row skips findViewById.
			holder = new CommentViewHolder(this, null);
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.history_view);
			holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.history_loading);
			holder.countText = (TextView) convertView.findViewById(R.id.history_text);
			holder.container = (ViewGroup) convertView.findViewById(R.id.comment_main_layout);
			holder.avatarView = (ImageViewEx) convertView.findViewById(R.id.comment_list_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.comment_list_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_list_time);
			holder.timeText = (TextView) convertView.findViewById(R.id.comment_list_record);
			holder.replyButton = (Button) convertView.findViewById(R.id.comment_list_delete_btn);
			holder.replyButton = (Button) convertView.findViewById(R.id.comment_list_delete_btn);
			holder.likeButton = (Button) convertView.findViewById(R.id.comment_list_reply_btn);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		// May be null for the placeholder entry. Every later use checks for null before reading
		// it.
		Comment comment = mComments.get(position);
		// Like and reply buttons are hidden on every row in this list.
		holder.likeButton.setVisibility(View.GONE);
		holder.replyButton.setVisibility(View.GONE);
		// The position is stored so onReplyComment can select the row. The null placeholder is
		// skipped.
		if(comment != null){
			comment.setPositon(position);
		}
		// Position 0 is the history row only while mOldDataNum > 0. This matches the null entry
		// the activity inserts.
		if (mOldDataNum > 0) {
			if (position == 0) {
				holder.rootLayout.setVisibility(View.VISIBLE);
				holder.container.setVisibility(View.GONE);
				holder.rootLayout.setOnClickListener(this);
				// The holder goes into the tag so that onClick can switch this exact row to its
				// progress view without a rebind.
				holder.rootLayout.setTag(holder);
				// While loading, the progress view replaces the count text.
				if (isLoading) {
					holder.bottomLayout.setVisibility(View.VISIBLE);
					holder.countText.setVisibility(View.GONE);
				} else {
					holder.bottomLayout.setVisibility(View.GONE);
					holder.countText.setVisibility(View.VISIBLE);
					StringBuffer countInfo = new StringBuffer();
					// With mPageSize 15 and 40 old comments the text reads "15/40". With 9 old
					// comments it reads "9".
					if (mOldDataNum > activity.mPageSize) {
						countInfo.append(activity.mPageSize).append("/")
								.append(mOldDataNum);
					} else {
						countInfo.append(mOldDataNum);
					}
					holder.countText.setText(mContext.getString(
							R.string.load_history, countInfo.toString()));
				}
			} else {
				// While history is pending, every other position is a normal comment.
				initlayout(holder, comment);
			}
		} else {
			initlayout(holder, comment);
		}
		return convertView;
	}

	/**
	 * Hides the history part and shows the comment part on every call, so a row recycled from
	 * position 0 turns back into a comment. A null comment leaves the comment views as the
	 * recycled row had them.
	 */
	private void initlayout(CommentViewHolder holder, Comment comment) {
		holder.rootLayout.setVisibility(View.GONE);
		holder.container.setVisibility(View.VISIBLE);
		if (comment != null) {
			String url = comment.getAvatarUrl();
			holder.avatarView.loadImage(url, HupanApplication.getInstance().getDefaultAvatarBmp());
			holder.avatarView.setOnClickListener(this);
			// onClick unboxes this boxed user id for comment_list_avatar.
			holder.avatarView.setTag(comment.getUserId());
			holder.contentText.setText(TimeFormatUtil.formatTime(mContext, comment.getTime()));
			String text = comment.getText();

			String replyToText = comment.getReplyTo();
			boolean isMediaComment = false;
			String tailContent = "";
			// Hidden by default, because a recycled row may still show a sound length.
			holder.timeText.setVisibility(View.GONE);
			// Empty text falls back to an image label, then to a sound label with its length (e.g.
			// 7"), then to "".
			if (TextUtils.isEmpty(text)) {
				if (!TextUtils.isEmpty(comment.getImageUrl())) {
					text = mContext.getResources().getString(R.string.share_list_comment_image);
					isMediaComment = true;
				} else if (!TextUtils.isEmpty(comment.getSoundUrl())) {
					text = mContext.getResources().getString(R.string.share_list_comment_record);
					holder.timeText.setText(String.valueOf(comment.getSoundLength()) + "\"");
					holder.timeText.setVisibility(View.VISIBLE);
					holder.timeText.setOnClickListener(this);
					holder.timeText.setTag(comment);
					isMediaComment = true;
				} else {
					text = "";
				}
			}
			if (!TextUtils.isEmpty(replyToText)) {
				// The reply label is padded with a space on each side to separate it from name and
				// text.
				tailContent = " " + mContext.getResources().getString(R.string.share_list_comment_reply, replyToText) + " ";
			}
			SpannableStringBuilder sbStringBuilder = null;
			// Media labels use the default text color, while typed text is drawn in black.
			if(isMediaComment){
				sbStringBuilder = SpannableTextUtils.buildCommentText(
						mContext,
						comment.getUserName(),
						tailContent,
						text,
						mContext.getResources().getDimensionPixelSize(R.dimen.share_list_text_size),
						mContext.getResources().getColor(R.color.comment_name_color),
						mContext.getResources().getColor(R.color.comment_reply_color),
						mContext.getResources().getColor(R.color.text_default_color));
			}else{
				sbStringBuilder = SpannableTextUtils.buildCommentText(
						mContext,
						comment.getUserName(),
						tailContent,
						text,
						mContext.getResources().getDimensionPixelSize(R.dimen.share_list_text_size),
						mContext.getResources().getColor(R.color.comment_name_color),
						mContext.getResources().getColor(R.color.comment_reply_color),
						Color.BLACK);
			}
			// The text is replaced only when the builder returned a result. A null result leaves
			// the recycled row's old text in place.
			if (sbStringBuilder != null) {
				holder.nameText.setText(sbStringBuilder);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each case relies on the tag set during the bind: the holder for the history row, a Long
		// for the avatar, and the Comment for the sound length.
		switch (v.getId()) {
		case R.id.history_view:
			CommentViewHolder holder = (CommentViewHolder) v.getTag();
			// The flag ignores repeated taps until setLoading(false). The progress view is shown
			// at once, before the request completes.
			if (!isLoading && holder != null) {
				isLoading = true;
				holder.bottomLayout.setVisibility(View.VISIBLE);
				holder.countText.setVisibility(View.GONE);
				activity.onLoadHistory();
			}
			break;
		case R.id.comment_list_avatar:
			// The tag must hold a Long user id. Your own id opens HomePageActivity with no extras,
			// and any other id opens TAHomePageActivity with user_id.
			long userId = (Long) v.getTag();
			// Compared as primitives, so equal ids match even though the tag holds a boxed Long.
			long curId = HupanApplication.getInstance().getCurrentUser().getUserId();
			Intent intent;
			if (curId == userId) {
				intent = new Intent(mContext, HomePageActivity.class);
				mContext.startActivity(intent);
			} else {
				intent = new Intent(mContext, TAHomePageActivity.class);
				intent.putExtra("user_id", userId);
				mContext.startActivity(intent);
			}
			break;
		case R.id.comment_list_record:
			// initlayout sets this tag only on rows of sound comments.
			Comment comment = (Comment) v.getTag();
			if (comment != null) {
				intent = new Intent(mContext, RecordPlayActivity.class);
				intent.putExtra("url", comment.getSoundUrl());
				intent.putExtra("length", comment.getSoundLength());
				activity.startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Only the flag changes here. The history row picks it up the next time getView runs for
	 * position 0.
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	/**
	 * Only read in getView, so rows already bound keep their history or comment layout until they
	 * are bound again.
	 */
	public void setOldDataNum(int oldDataNum) {
		mOldDataNum = oldDataNum;
	}
}
