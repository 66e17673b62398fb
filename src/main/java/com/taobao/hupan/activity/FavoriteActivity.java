/*
 * Shows the user's favorited topics, first from the local database and then from the server, and
 * pages in older ones as the list is scrolled to its end. onCreate builds the list, a hidden
 * footer and a ShareAdapter over mTopicList, then init picks cached or network loading. request
 * hands its parameters to a FavoriteTopicCallback that is given this activity, which is why the
 * list, flags and views are public. onScroll and onScrollStateChanged share isEnd, isLoadMore and
 * isLoading to start at most one page request at a time. onActivityResult edits mTopicList in
 * place when the details screen reports a removal or an updated topic.
 */
package com.taobao.hupan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.ShareAdapter;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.view.AsyncListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FavoriteTopicCallback;
import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.TopicUtils;

/**
 * 空间收藏事件列表ListActivity
 * 
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	public ListView mListView;
	public ShareAdapter mAdapter;
	private ImageButton mBackBtn;
	/**
	 * Backing list of mAdapter; any change to it must be followed by notifyDataSetChanged to reach
	 * the screen.
	 */
	public List<Topic> mTopicList = new ArrayList<Topic>();
	private static final int FROM_FAVORITE = 1;
	/**
	 * Start id of the most recent request, recorded in request.
	 */
	public long mStart_Id;
	private static final int PAGE_SIZE = 30;
	public FrameLayout mProgressBar;

	public View mFooterView;
	protected ProgressBar mLoadingProgress;
	private TextView mLoadingText;
	/**
	 * Starts true and is not cleared in this class; paging stops only when it is false.
	 */
	public boolean isLoadMore = true;
	/**
	 * Set when a page request starts so a second idle scroll cannot send another.
	 */
	public boolean isLoading;
	private boolean isEnd;

	/**
	 * Favorited top-level topics only (like=1, parent_topic_id=0), newest favorite first.
	 */
	private List<Topic> getTopicList() {
		return DatabaseManager.getInstance().select(Topic.class, null,
				"like=1 AND parent_topic_id=0", null, null, null,
				"like_time DESC", null);
	}

	/**
	 * With a cache it shows it at once and asks the server for newer items; with no cache it loads
	 * from start 0, or shows the empty hint when offline.
	 */
	private void init() {
		List<Topic> topics = getTopicList();
		if (topics != null && topics.size() > 0) {
			mTopicList.addAll(topics);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (NetworkUtil.isNetworkAvailable(this)) {
				// The first row is the most recent favorite because of the like_time DESC order,
				// so it anchors the "pre" request.
				long id = mTopicList.get(0).getTopicId();
				SharedPreferences pref = getSharedPreferences(
						"hupan", Context.MODE_PRIVATE);
				long stamp = pref.getLong("topic_favorite_stamp", 0);
				// Example: 12 cached rows and no saved stamp send start_id=first id, show_size=12,
				// order=pre, and no stamp parameter.
				request(id, PAGE_SIZE, false, mTopicList.size(), stamp);
			}
		} else {
			if (NetworkUtil.isNetworkAvailable(this)) {
				request(0, PAGE_SIZE, false, 0, 0);
			} else {
				mProgressBar.setVisibility(View.INVISIBLE);
				setNoTopic();
			}
		}
	}

	public final void setFootViewGone() {
		mFooterView.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
		mLoadingProgress.setVisibility(View.GONE);
	}

	private void setFootViewVisible() {
		mFooterView.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
		mLoadingProgress.setVisibility(View.VISIBLE);
	}

	private void setNoTopic() {
		findViewById(R.id.favorite_hint_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.time_line_view).setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FROM_FAVORITE:
		case 2: // ShareAdapter's comment-count tap opens the details with request code 2
			if (resultCode == RESULT_OK) {
				// The details screen reports back through these extras; "topic" may be absent, so
				// it is null-checked before use.
				boolean isDelete = data.getBooleanExtra("isDelete", false);
				boolean isCancelFavorite = data.getBooleanExtra(
						"cancle_favorite", false);
				Topic topic = (Topic) data.getSerializableExtra("topic");
				if (isDelete || isCancelFavorite) {
					long topicId = data.getLongExtra("topic_id", 0);
					long shareId = -1;
					// A topic_id of 0 means the id was not sent, so fall back to the returned
					// topic's id and to share_id. Example: topic_id 0, no topic, share_id 57
					// removes the row whose share id is 57.
					if (topicId == 0) {
						topicId = topic != null ? topic.getTopicId() : topicId;
						shareId = data.getLongExtra("share_id", -1);
					}
					// Removes only the first match; the break also avoids skipping an item after
					// the indexes shift.
					for (int i = 0; i < mTopicList.size(); i++) {
						Topic t = mTopicList.get(i);
						if ((topicId > 0 && t.getTopicId() == topicId)
								|| (shareId > 0 && t.getShareId() == shareId)) {
							mTopicList.remove(i);
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
					break;
				} else {
					// An edited topic replaces the matching row in place, keeping its position.
					if (topic != null) {
						int size = mTopicList.size();
						for (int i = 0; i < size; ++i) {
							if (TopicUtils.isSameTopic(topic, mTopicList.get(i))) {
								mTopicList.set(i, topic);
								break;
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
		}
		// Checked after every result, so removing the last favorite switches to the empty hint.
		if (mTopicList.isEmpty()) {
			findViewById(R.id.favorite_hint_layout)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.time_line_view).setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);
		mListView = (ListView) findViewById(R.id.list_listview);
		mListView.setOnItemClickListener(this);
		((AsyncListView) mListView).setOnScrollListener(this);
		mFooterView = this.getLayoutInflater().inflate(
				R.layout.sharelist_footer_view, null);
		mLoadingText = (TextView) mFooterView
				.findViewById(R.id.pull_to_loading_text);
		mLoadingProgress = (ProgressBar) mFooterView
				.findViewById(R.id.progress);
		// The footer is added before setAdapter, which older Android versions require.
		mListView.addFooterView(mFooterView);
		setFootViewGone();
		// The adapter shares mTopicList, so later edits to the list show after a
		// notifyDataSetChanged.
		mAdapter = new ShareAdapter(this, mTopicList, FROM_FAVORITE);
		mListView.setAdapter(mAdapter);
		mProgressBar = (FrameLayout) findViewById(R.id.progress_Layout);
		mProgressBar.setVisibility(View.VISIBLE);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		// init runs last because it uses mProgressBar and the adapter's list.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row sits at position mTopicList.size(), so taps on it fall outside this range
		// and are ignored.
		if (position >= 0 && position < mTopicList.size()) {
			Topic topic = mTopicList.get(position);
			if (topic != null) {
				Intent intent = new Intent(this, ShareDetailsActivity.class);
				// Rows without a positive topic id are identified by share id, which
				// onActivityResult can match on.
				if (topic.getTopicId() <= 0) {
					intent.putExtra("share_id", topic.getShareId());
				}
				intent.putExtra("topic_id", topic.getTopicId());
				startActivityForResult(intent, FROM_FAVORITE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. Example: 30 topics plus footer give 31; first 21
		// with 9 visible gives 30 >= 30, so isEnd is true.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			isEnd = true;
		} else {
			isEnd = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits until scrolling stops so a fling does not fire several requests.
		if (isEnd && isLoadMore && !isLoading
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLoading = true;
			if (mTopicList.size() > 0) {
				long last_id = mTopicList.get(mTopicList.size() - 1)
						.getTopicId();
				// A non-positive last id becomes 0, which makes request omit "order" and load from
				// the start.
				if (last_id <= 0) {
					last_id = 0;
				}
				if (NetworkUtil.isNetworkAvailable(this)) {
					setFootViewVisible();
					mLoadingText
							.setText(R.string.pull_to_refresh_refreshing_label);
					request(last_id, PAGE_SIZE, true, 0, 0);
				} else {
					Toast.makeText(this, getString(R.string.network_null),
							Toast.LENGTH_SHORT).show();
					// Cleared here so the next idle scroll can retry once the network is back.
					isLoading = false;
				}
			}
		}
	}

	/**
	 * show_size and stamp are sent only when non-zero, and "order" only when start_id is non-zero:
	 * "next" for older pages, "pre" for newer items.
	 */
	void request(long start_id, int pageSize, Boolean loadMore, int showSize,
			long stamp) {
		RequestParams params = new RequestParams();
		params.put("start_id", start_id);
		params.put("pageSize", pageSize);
		params.put("show_event", true);
		params.put("type", 4);

		if (showSize != 0) {
			params.put("show_size", showSize);
		}
		if (stamp != 0) {
			params.put("stamp", stamp);
		}

		if (start_id != 0) {
			if (loadMore) {
				params.put("order", "next");
			} else {
				params.put("order", "pre");
			}
		}

		FavoriteTopicCallback callBack = new FavoriteTopicCallback(this, this);
		mStart_Id = start_id;
		callBack.loadMore = loadMore;
		callBack.execute(params);
	}
}
