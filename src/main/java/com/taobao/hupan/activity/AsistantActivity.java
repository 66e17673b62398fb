/*
 * Shows one topic (author avatar, name and text) as a list header above its comments, with a
 * comment bar for sending text or voice replies. onCreate builds the views and calls requestAll,
 * which starts a LoadTopicTask for the first page. initLayout needs mTopicDetails and mComments to
 * be filled before it runs. When older comments exist, it puts a null placeholder at index 0 of
 * mComments, and onLoadHistory depends on that layout to find the oldest loaded comment. Both
 * sends build form parameters and hand them to a SendCommentTask.
 */
package com.taobao.hupan.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.Topic;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.LoadCommentsTask;
import unnamed.LoadTopicTask;
import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.SendCommentTask;
import unnamed.TopicUtils;

public class AsistantActivity extends CommentBarActivity implements
		View.OnClickListener {
	/**
	 * onLoadHistory stores this in mLoadingMode before it requests the older page.
	 */
	static final int LOAD_HISTORY = 3;
	public String commentText;
	private ImageViewEx mUserAvatar;
	private TextView mUsernameText;
	public ListView mCommentList;
	private TextView mTopicText;
	private View mHeaderView;
	public List<Comment> mComments;
	public AsistantCommentAdapter mAdapter;

	public FrameLayout frameLayout;
	/**
	 * Sent as page_size by both the first topic load and each history request.
	 */
	public int mPageSize = 15;
	/**
	 * Id of the oldest loaded comment, sent as start_id when loading history.
	 */
	private long curCommentId;
	public int mLoadingMode;
	/**
	 * Number of older comments on the server, taken from the topic; a value above zero adds the
	 * placeholder row.
	 */
	public int mOldDataNum;

	public Topic mTopicDetails;
	private ImageButton mBackBtn;

	static final int LOAD_MORE = 4;

	private void backAction() {
		finish();
	}

	public final void initLayout() {
		// The adapter holds the same mComments list, so later inserts show up after
		// notifyDataSetChanged.
		mAdapter = new AsistantCommentAdapter(this, this, mComments);
		mCommentList.setAdapter(mAdapter);

		mUserAvatar.loadImage(mTopicDetails.getAvatarUrl(), HupanApplication.getInstance().getDefaultAvatarBmp());

		String topicText = mTopicDetails.getText();
		// Text that is null, empty or only whitespace leaves the header text view unchanged.
		if (topicText != null) {
			topicText = topicText.trim();
		}
		if (!TextUtils.isEmpty(topicText)) {
			mTopicText.setText(topicText);
		}
		mUsernameText.setText(mTopicDetails.getUserName());

		// The placeholder is added only when at least one comment is loaded and mOldDataNum is
		// above zero.
		if (mComments != null && mComments.size() > 0) {
			mOldDataNum = mTopicDetails.getOldCommentNum();
			if (mOldDataNum > 0) {
				// a null entry at the top stands for the "load history" row
				mComments.add(0, null);
			}
			mAdapter.setOldDataNum(mOldDataNum);
			mAdapter.notifyDataSetChanged();
		}
		findViewById(R.id.comment_bar_main).setVisibility(View.VISIBLE);
	}

	/**
	 * Loads a page of comments starting at curId; the order parameter is sent only when state is
	 * non-empty, as with "pre" from onLoadHistory.
	 */
	private void request(long curId, String state) {
		RequestParams params = new RequestParams();
		params.put("start_id", curId);
		if (!TextUtils.isEmpty(state)) {
			params.put("order", state);
		}
		params.put("page_size", mPageSize);
		LoadCommentsTask task = new LoadCommentsTask(this, this);
		task.execute(params);
	}

	/**
	 * Starts from id 0 with no order, which gives the first page together with the topic.
	 */
	private void requestAll() {
		RequestParams params = new RequestParams();
		params.put("start_id", 0);
		params.put("page_size", mPageSize);
		new LoadTopicTask(this, this).execute(params);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open smiley panel and only leaves the activity when the panel is
		// not visible.
		if (this.smilyScroller != null
				&& this.smilyScroller.getVisibility() == View.VISIBLE) {
			showSmilyVisible(View.GONE);
		} else {
			backAction();
		}
	}

	@Override
	public void onClick(View v) {
		// The base comment bar handles the click first, and the cases below add the behaviour for
		// this screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.send_btn:
			if (!NetworkUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(this, getString(R.string.network_null), Toast.LENGTH_SHORT).show();
				return;
			}
			commentText = mEditText.getText().toString().trim();
			// A field holding only whitespace trims to "" and gets the error toast, so nothing is
			// sent.
			if ("".equals(commentText)) { 
				Toast.makeText(mContext, mContext.getString(R.string.reply_error), Toast.LENGTH_SHORT).show();
			} else {
				// The field is cleared, the keyboard hidden and the smiley panel closed before the
				// send starts.
				this.mEditText.setText("");
				this.mImm.hideSoftInputFromWindow(this.mEditText.getWindowToken(), 0);
				showSmilyVisible(View.GONE);
				onSendState(commentText);
			}
			break;
		case R.id.recording_btn:
			// Here the record button only shows a toast when there is no network, and does nothing
			// otherwise.
			if (!NetworkUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, mContext.getString(R.string.long_press_record), Toast.LENGTH_SHORT).show();
			} 
			break;
		case R.id.back_btn:
			backAction();
			break;
		default: 
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.asistance);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.share_asistant_header, null);
		mUserAvatar = (ImageViewEx) mHeaderView.findViewById(R.id.detail_user_avatar);
		mUserAvatar.setOnClickListener(this);
		mUsernameText = (TextView) mHeaderView.findViewById(R.id.share_detail_name);
		mTopicText = (TextView) mHeaderView.findViewById(R.id.asistant_topic_text);
		mComments = new ArrayList<Comment>();
		mCommentList = (ListView) findViewById(R.id.comment_list);
		mCommentList.addHeaderView(mHeaderView);
		frameLayout = (FrameLayout) findViewById(R.id.progressLayout);
		this.init();
		mEditText.setHint(R.string.asistant_comment_hint);
		requestAll();
	}

	public void onLoadHistory() {
		// index 0 is the history placeholder, so the oldest loaded comment is at 1
		curCommentId = mComments.get(1).getCommentId();
		mLoadingMode = LOAD_HISTORY;
		// For example, if the comment at index 1 has id 500, this asks for the page before id 500.
		request(curCommentId, "pre");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onReplyComment(final Comment comment) {
		// Scrolls the list to the comment's stored position, then opens the keyboard for the
		// reply.
		this.mCommentList.setSelection(comment.getPositon());
		this.mImm.showSoftInput(this.mEditText,InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onSendState(String commentText) {
		// The check runs on the escaped text, so text that escapes to empty gets the feedback
		// error instead of being sent.
		commentText = TopicUtils.escapeJson(commentText);
		if(TextUtils.isEmpty(commentText)){
			Toast.makeText(this, getString(R.string.feed_back_error), Toast.LENGTH_SHORT).show();
		}else{
			RequestParams params = new RequestParams();
			params.put("text", commentText);
			String phone = HupanApplication.getInstance().getCurrentUser().getPhoneNum();
			// The phone number and app version are added only when non-empty, and the same is done
			// for voice sends.
			if(!TextUtils.isEmpty(phone)){
				params.put("phone_num", phone);
			}
			String mVersion = ApplicationHelper.getStrLocalversion();
			if (!TextUtils.isEmpty(mVersion)){
				params.put("version", mVersion);
			}
			SendCommentTask task = new SendCommentTask(this, this);
			// This flag tells the task whether the form holds text or a sound file.
			task.isVoice = false;
			task.sendForm(params);
		}
	}

	@Override
	public void sendRecord(int second, String soundPath) {
		File file = new File(soundPath);
		this.mSoundPath = soundPath;
		// A length of zero seconds counts as too short: the user is told, the file is deleted if
		// it exists, and nothing is sent.
		if (second == 0) {
			Toast.makeText(mContext, mContext.getString(R.string.record_short),Toast.LENGTH_SHORT).show();
			if (file.exists()){
				file.delete();
			}
		}else{
			RequestParams params = new RequestParams();
			try {
				params.put("sound", new File(soundPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			params.put("sound_name", FileUtils.getFileName(soundPath));
			// The length goes as a decimal string, so 12 seconds is sent as "12".
			params.put("sound_length", String.valueOf(second));
			String phone = HupanApplication.getInstance().getCurrentUser().getPhoneNum();
			if(!TextUtils.isEmpty(phone)){
				params.put("phone_num", phone);
			}
			String mVersion = ApplicationHelper.getStrLocalversion();
			if (!TextUtils.isEmpty(mVersion)){
				params.put("version", mVersion);
			}
			SendCommentTask task = new SendCommentTask(this, this);
			task.isVoice = true;
			task.sendForm(params);
		}
	}
}
