/*
 * A three-tab message inbox: shares, friend requests and notices. onCreate loads every stored
 * Message newest-first and classifyLists sorts them by type into three lists. It then builds one
 * adapter per list and starts MessageListCallback and NoticesCallback. The radio group picks which
 * adapter/list pair is the current one (currAdapter, currList). Leaving a tab, or the screen,
 * marks its messages read and persists them, and each list is trimmed to MAX_CLASS_MESSAGE_COUNT
 * with the trimmed rows also deleted from the database.
 */
package com.taobao.hupan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.activity.BaseActivityManager;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.HupanNoticesAdapter;
import com.taobao.hupan.adapter.MessageAdapter;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Message;
import com.taobao.hupan.model.User;
import com.taobao.hupan.push.AlarmPushManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageListCallback;
import unnamed.NoticesCallback;
import unnamed.RequestParams;

public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Per-list cap enforced by removeRemainList; entries past this index are dropped from memory
	 * and the database.
	 */
	private static final int MAX_CLASS_MESSAGE_COUNT = 50;

	public static final String MESSAGE_NUM = "com.taobao.hupan.MESSAGE_NUM";

	/**
	 * Always set together with currList through setCurrAdapter, so the adapter shown and the list
	 * that clicks index into stay paired.
	 */
	public BaseAdapter currAdapter;

	private List<Message> currList;

	private ListView mListView;

	private TextView mTextView_No_Msg;

	private TextView unReadShare, unReadFriendsRequest, unReadHupanNotices;

	private MessageAdapter shareAdapter, friendsRequestAdapter;
	public List<Message> shareList, hupanNoticesList;
	private List<Message> friendsRequestList;
	private HupanNoticesAdapter hupanNoticesAdapter;

	private boolean isShowImage;
	private ImageViewEx mWebView;
	private View mHeaderView;

	public ProgressBar mProgressBar;

	/**
	 * Set from the "is_notification" extra in setInitAdapter; it decides both the starting tab and
	 * what back does.
	 */
	private boolean isNotification;

	/**
	 * When opened from a notification, recycle is called on the activity manager and
	 * ShareListActivity is started before finishing, so back leads into the app rather than out of
	 * it.
	 */
	private void backAction() {
		if (isNotification) {
			BaseActivityManager.getInstance().recycle();
			startActivity(new Intent(this, ShareListActivity.class));
		}
		finish();
	}

	/**
	 * Only visibility is switched here: a badge shows when getUnReadCount returns a non-empty
	 * string, which means at least one message in that list has isNew() == 1.
	 */
	public final void classfyUnReadTextViews() {

		if (!TextUtils.isEmpty(getUnReadCount(shareList))) {
			unReadShare.setVisibility(View.VISIBLE);
		} else {
			unReadShare.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(getUnReadCount(friendsRequestList))) {
			unReadFriendsRequest.setVisibility(View.VISIBLE);
		} else {
			unReadFriendsRequest.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(getUnReadCount(hupanNoticesList))) {
			unReadHupanNotices.setVisibility(View.VISIBLE);
		} else {
			unReadHupanNotices.setVisibility(View.GONE);
		}

	}

	/**
	 * The three lists are created lazily here, so this must run before the adapters are built in
	 * onCreate, because they hold these same list references. isPush puts messages at the front,
	 * keeping newest first; otherwise they are appended, which keeps the database's messageId-desc
	 * order. Null entries and unlisted types are skipped. Trimming and the adapter refresh happen
	 * only when messages is non-empty.
	 */
	public final void classifyLists(List<Message> messages, boolean isPush) {
		if (shareList == null) {
			shareList = new ArrayList<Message>();

		}
		if (friendsRequestList == null) {
			friendsRequestList = new ArrayList<Message>();

		}
		if (hupanNoticesList == null) {
			hupanNoticesList = new ArrayList<Message>();
		}

		if (messages != null && messages.size() > 0) {
			for (Message message : messages) {
				if (message != null) {
					switch (message.getType()) {
					case 1:
					case 2:
					case 3:
					case 4:
						if (isPush) {
							shareList.add(0, message);
						} else {
							shareList.add(message);
						}

						break;
					case 5:
						// Type 5 with messageType 9 is filed under shares; every other type 5 goes
						// to friend requests.
						if (message.getMessageType() == 9) {
							if (isPush) {
								shareList.add(0, message);
							} else {
								shareList.add(message);
							}
						} else { // 互粉请求

							// Keeps one type-5 request per user: an older entry from the same
							// userId is removed from the list and its database row deleted before
							// the new one is added.
							for (int i = 0; i < friendsRequestList.size(); i++) {
								Message tMessage = friendsRequestList.get(i);
								if (tMessage.getType() == 5 && (tMessage.getUserId() == message.getUserId())) {

									DatabaseManager.getInstance().delete(Message.class,
											"messageId = " + tMessage.getMessageId(), null);
									friendsRequestList.remove(i);
								}
							}
							if (isPush) {
								friendsRequestList.add(0, message);
							} else {
								friendsRequestList.add(message);
							}
						}
						break;
					case 6:
						if (isPush) {
							friendsRequestList.add(0, message);
						} else {
							friendsRequestList.add(message);
						}
						break;
					case 240:// 忽扑通知
						if (isPush) {
							hupanNoticesList.add(0, message);
						} else {
							hupanNoticesList.add(message);
						}

						break;
					default:
						break;
					}
				}
			}

			// Trim after adding, so with isPush the newest messages at the front survive and the
			// oldest tail is dropped.
			removeRemainList(shareList);
			removeRemainList(friendsRequestList);
			removeRemainList(hupanNoticesList);
			if (currAdapter != null) {
				currAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The empty-state text and list visibility change only when the list passed in is the current
	 * tab's list. The adapter is always notified, so currAdapter must already be set.
	 */
	public final void classifyView(List<Message> list) {
		if (list == currList) {
			if (currList.size() > 0) {
				mTextView_No_Msg.setVisibility(View.GONE);
				if (mListView.getVisibility() == View.GONE) {
					mListView.setVisibility(View.VISIBLE);
				}
			} else {
				mTextView_No_Msg.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}

		}
		currAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts messages with isNew() == 1 and formats the count for a badge. For example, 0 gives
	 * "", 7 gives "7" and 120 gives "99+"; a null or empty list also gives "".
	 */
	private String getUnReadCount(List<Message> list) {
		int unReadCount = 0;
		if (list != null && list.size() > 0) {
			for (Message message : list) {
				unReadCount = message.isNew() == 1 ? unReadCount + 1 : unReadCount;
			}

			if (unReadCount > 0 && unReadCount < 100) {
				return String.valueOf(unReadCount);
			} else if (unReadCount >= 100) {
				return "99+";
			} else {
				return "";
			}

		} else {
			return "";
		}

	}

	// 对列表中多余的历史消息从数据库以及list中删除掉
	private void removeRemainList(List<Message> list) {
		// Example: 53 entries give tSize 3, so indices 50 to 52 are collected, deleted by
		// messageId, then removed. The first 50 stay, and those are the newest when the list is in
		// newest-first order.
		if (list != null && list.size() > MAX_CLASS_MESSAGE_COUNT) {

			int tSize = list.size() - 50;

			List<Message> tList = new ArrayList<Message>();

			for (int i = 50; i < tSize + 50; i++) {
				Message msg = list.get(i);
				if (msg == null) {
					continue;
				} else {
					tList.add(msg);
					DatabaseManager.getInstance().delete(Message.class, "messageId = " + msg.getMessageId(),
							null);
				}
			}
			list.removeAll(tList);
		}
	}

	@Override
	public void onBackPressed() {
		backAction();
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkId) {

		// The tab being left is marked read before the switch, so its badge clears once
		// classfyUnReadTextViews runs.
		if (currList != null) {
			setMessageReadState(currList);
			classfyUnReadTextViews();
		}

		switch (checkId) {
		case R.id.navi_share:
			// The header image appears only on the notices tab, and only when setInitAdapter found
			// an image URL.
			if (isShowImage) {
				mHeaderView.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
			setCurrAdapter(shareAdapter, shareList);
			break;
		case R.id.navi_friends:
			if (isShowImage) {
				mHeaderView.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
			setCurrAdapter(friendsRequestAdapter, friendsRequestList);
			break;
		case R.id.navi_hupan:
			if (isShowImage) {
				mHeaderView.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.VISIBLE);
			}
			setCurrAdapter(hupanNoticesAdapter, hupanNoticesList);
			break;
		default:
			break;
		}
		classifyView(currList);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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
		setContentView(R.layout.message);

		RadioGroup navGroup = (RadioGroup) findViewById(R.id.navi_group);
		navGroup.setOnCheckedChangeListener(this);

		// header 上的返回按钮
		((ImageButton) this.findViewById(R.id.back_btn)).setOnClickListener(this);

		// 未读消息数的显示
		unReadShare = (TextView) this.findViewById(R.id.navi_share_unread);
		unReadFriendsRequest = (TextView) this.findViewById(R.id.navi_friends_unread);
		unReadHupanNotices = (TextView) this.findViewById(R.id.navi_hupan_unread);

		mListView = (ListView) findViewById(R.id.listview);

		// The header occupies adapter position 0, which is why onItemClick subtracts one from pos.
		mHeaderView = getLayoutInflater().inflate(R.layout.hupan_notice_webview, null);
		mListView.addHeaderView(mHeaderView);

		mWebView = (ImageViewEx) mHeaderView.findViewById(R.id.my_webview);
		mTextView_No_Msg = (TextView) this.findViewById(R.id.msg_no_message_infor);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

		// Ordered messageId desc, so element 0 is the newest stored message; request relies on
		// this for start_id.
		List<Message> messages = DatabaseManager.getInstance().select(Message.class, null, null, null, null, null,
				"messageId desc", null);

		classifyLists(messages, false);
		int num = getIntent().getIntExtra(MESSAGE_NUM, 0);
		// num, the MESSAGE_NUM extra, defaulting to 0, is passed only to the share adapter.
		shareAdapter = new MessageAdapter(MessageActivity.this, shareList, num);
		friendsRequestAdapter = new MessageAdapter(MessageActivity.this, friendsRequestList);
		hupanNoticesAdapter = new HupanNoticesAdapter(MessageActivity.this, hupanNoticesList);
		mListView.setOnItemClickListener(this);

		// setInitAdapter needs the adapters to exist, and request runs last so callbacks find the
		// lists and adapters in place.
		setInitAdapter();
		request(messages);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currList != null) {
			// Whatever tab is open when the activity is destroyed is marked read and saved.
			setMessageReadState(currList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// The header view opens WebActivity; any other row maps to currList.
		if (view.equals(mHeaderView)) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "http://web.hupan.com/banner_view.htm");
			startActivity(intent);
		} else {
			// id is -1 for the header row. A data row at pos 3 reads currList index 2 because of
			// the header offset.
			if (id != -1) {

				Message message = currList.get(pos - 1);
				if (message == null) {
					return;
				} else {
					// Clicking a row clears its unread flag and writes it back to the database
					// straight away.
					message.setNew(0);
					DatabaseManager.getInstance().update(Message.class, message.getContentValues());
				}

				if (message.getType() == 2 || message.getType() == 3 || message.getType() == 4 || message.getType() == 7) {
					Intent intent = new Intent(this, ShareDetailsActivity.class);
					intent.putExtra("topic_id", message.getTopicId());
					intent.putExtra("user_id", message.getUserId());
					intent.putExtra("comment_id", message.getCommentId());
					startActivity(intent);
				} else if (message.getType() == 5 || message.getType() == 6) {
					long userId = message.getUserId();
					User user = HupanApplication.getInstance().getCurrentUser();
					if (user != null && userId == user.getUserId()) {
						startActivity(new Intent(this, HomePageActivity.class));
					} else {
						Intent intent = new Intent(this, TAHomePageActivity.class);
						intent.putExtra("user_id", userId);
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refresh on return, since opened rows may have changed their unread flags.
		if (currAdapter != null) {
			currAdapter.notifyDataSetChanged();
		}
		classfyUnReadTextViews();
	}

	private void request(List<Message> messages) {

		RequestParams params = new RequestParams();

		params.put("show_num", false);
		params.put("version", 2.1);

		// start_id is sent only when something is stored; it is the messageId of the newest stored
		// message.
		if (messages != null && !messages.isEmpty()) {
			params.put("start_id", messages.get(0).getMessageId());
		}

		// Both requests are started here, one after the other; the notices request gets no params.
		MessageListCallback messageListCallback = new MessageListCallback(this);
		messageListCallback.execute(params);
		NoticesCallback noticesCallback = new NoticesCallback(this);
		noticesCallback.execute(null);
	}

	private void setCurrAdapter(BaseAdapter adapter, List<Message> list) {
		currAdapter = adapter;
		currList = list;

		if (mListView != null) {
			mListView.setAdapter(adapter);
		}
	}

	/**
	 * The starting tab follows isNotification. Checking the radio button can fire
	 * onCheckedChanged. That runs while isShowImage is still false, so it leaves the header
	 * visibility set here unchanged. With no notify image URL the header is hidden whichever tab
	 * is shown.
	 */
	private void setInitAdapter() {

		isNotification = getIntent().getBooleanExtra("is_notification", false);
		String url = AlarmPushManager.getNotifyImage(this);

		if (isNotification) {
			mHeaderView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.VISIBLE);
			setCurrAdapter(hupanNoticesAdapter, hupanNoticesList);
			((RadioButton) findViewById(R.id.navi_hupan)).setChecked(true);

		} else {
			mHeaderView.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
			setCurrAdapter(shareAdapter, shareList);
			((RadioButton) findViewById(R.id.navi_share)).setChecked(true);
		}

		if (TextUtils.isEmpty(url)) {
			isShowImage = false;
			mHeaderView.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
		} else {
			isShowImage = true;
			mWebView.loadImage(url);
		}
	}

	/**
	 * Clears the unread flag on every non-null message, then persists the whole list in one
	 * syncUpdate. Nothing is written when the list is null or empty.
	 */
	private void setMessageReadState(List<Message> messages) {
		if (messages != null && messages.size() > 0) {
			for (Message message : messages) {
				if (message != null) {
					if (message.isNew() == 1) {
						message.setNew(0);
					}
				}
			}
			DatabaseManager.getInstance().syncUpdate(Message.class, messages);
		}
	}

	/**
	 * For every type-5 entry in the argument, removes type-5 entries in shareList from the same
	 * userId and deletes their rows. The argument must be non-null. j-- makes the inner loop check
	 * the element that shifts into the removed slot.
	 */
	public final void validateList(List<Message> friendsRequestList2) {
		if (shareList != null) {
			for (int i = 0; i < friendsRequestList2.size(); i++) {
				if (friendsRequestList2.get(i).getType() == 5) { // 互粉申请
					for (int j = 0; j < shareList.size(); j++) {
						long userId = shareList.get(j).getUserId();
						if (shareList.get(j).getType() == 5) { // 是互粉申请
							if (friendsRequestList2.get(i).getUserId() == userId) { // 是同一个人

								DatabaseManager.getInstance().delete(Message.class,
										"messageId = " + shareList.get(j).getMessageId(), null);
								shareList.remove(j);
								j--;
							}
						}
					}

				}
			}
		}

	}

}
