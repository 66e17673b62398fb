/*
 * Loads favorite topics, stores them and their authors locally and merges them into the activity's
 * list. The public loadMore flag, set before the request runs, chooses between a refresh path and
 * a paging path. The refresh path writes in one transaction, then either replaces the list (when
 * mStart_Id is 0) or puts newer topics on top, and saves the server stamp in shared preferences.
 * The paging path appends topics not yet listed and sets isLoadMore from the page size. onFinish
 * hides the progress bar, removes the footer when paging is over and shows the empty hint for an
 * empty list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.FavoriteActivity;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteTopicCallback extends ApiRequest {

	final FavoriteActivity activity;
	public boolean loadMore = false;
	/**
	 * Becomes true only at the end of onSuccess, so onFinish can tell that a paging request ended
	 * without a successful reply.
	 */
	private boolean dataLoaded = false;

	public FavoriteTopicCallback(FavoriteActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject dataResult = JsonUtils.getObjectFromObject(result, "data");
		long stamp = JsonUtils.getLongFromObject(dataResult, "stamp");
		ArrayList<Topic> topics = new ArrayList<Topic>();
		ModelJsonParser.parseTopicList(dataResult, topics, -1);
		if (!loadMore) {
			if (topics.size() > 0) {
				try {
					// endTransaction sits in finally so the transaction is closed even when a
					// write throws.
					DatabaseManager.getInstance().beginTransaction();
					// 向User中插入数据
					User[] users = TopicUtils.collectUsers(topics);
					if (users != null) {
						int size = users.length;
						if (size > 0) {
							ContentValues[] values = new ContentValues[size];
							for (int i = 0; i < size; i++) {
								values[i] = users[i].getContentValues();
							}
							DatabaseManager.getInstance().replace(User.class,
									values);
						}
					}

					// 插入收藏数据
					DatabaseManager.getInstance().replace(Topic.class, topics);
				} finally {
					DatabaseManager.getInstance().endTransaction();
				}

			}
			// A start id of 0 treats the reply as the complete first page and replaces the list
			// outright.
			if (activity.mStart_Id == 0) {
				activity.mTopicList.clear();
				activity.mTopicList.addAll(topics);
				activity.mAdapter.notifyDataSetChanged();
			} else {
				int topicSize = topics.size();
				int currenttopicsize = activity.mTopicList.size();
				// Like time of the list's first item; with an empty list it stays 0.
				long topictime = 0;
				if (currenttopicsize > 0) {
					topictime = activity.mTopicList.get(0).getLike_time();
				}
				List<Topic> tempList = new ArrayList<Topic>();
				// 去重
				if (topicSize > 0) {
					for (int i = 0; i < topicSize; i++) {
						Topic topic = topics.get(i);
						// Topics liked no later than the first item overwrite the entry with the
						// same topic id, or are dropped if none matches. Later ones are prepended
						// in reply order. Example: first item at 100, reply times 120 and 90 put
						// the 120 topic on top and let the 90 topic replace its match.
						if (topic.getLike_time() <= topictime) {
							for (int j = 0; j < currenttopicsize; j++) {
								Topic topic2 = activity.mTopicList.get(j);
								if (topic2.getTopicId() == topic.getTopicId()) {
									activity.mTopicList.set(j, topic);
									break;
								}
							}
						} else {
							tempList.add(topic);
						}
					}
					activity.mTopicList.addAll(0, tempList);
				}
				// Jumps back to the top so the prepended topics are in view.
				activity.mListView.setSelection(0);
				activity.mAdapter.notifyDataSetChanged();
			}
			// stamp不为0时存入stamp
			if (stamp != 0) {
				SharedPreferences pre = activity.getSharedPreferences("hupan",
						Context.MODE_PRIVATE);
				// commit writes the preference synchronously on this thread.
				pre.edit().putLong("topic_favorite_stamp", stamp).commit();
			}
		} else {
			if (topics != null && topics.size() != 0) {

				// A page of 30 or more means more may follow. Example: 12 topics set isLoadMore to
				// false, and onFinish then removes the footer.
				if (topics.size() >= 30) {
					activity.isLoadMore = true;
				} else {
					activity.isLoadMore = false;
				}
				// 向User中插入数据
				User[] users = TopicUtils.collectUsers(topics);
				if (users != null) {
					int size = users.length;
					if (size > 0) {
						ContentValues[] values = new ContentValues[size];
						for (int i = 0; i < size; i++) {
							values[i] = users[i].getContentValues();
						}
						DatabaseManager.getInstance().replace(User.class,
								values);
					}
				}

				// 插入收藏数据
				DatabaseManager.getInstance().replace(Topic.class, topics);

				// 更新UI，判断重复
				int currentsize = activity.mTopicList.size();
				int currentadd = topics.size();
				boolean isAdd = false;
				// The inner loop has no break and only checks the entries that were present before
				// this page. A topic whose id appears twice in one reply is therefore appended
				// twice.
				for (int i = 0; i < currentadd; i++) {
					Topic topic = topics.get(i);
					isAdd = false;
					for (int j = 0; j < currentsize; j++) {
						if (topic.getTopicId() == activity.mTopicList.get(j)
								.getTopicId()) {
							isAdd = true;
						}
					}
					if (!isAdd) {
						activity.mTopicList.add(topic);
					}
				}
				activity.mAdapter.notifyDataSetChanged();
			} else {
				activity.isLoadMore = false;
			}
		}

		dataLoaded = true;
	}

	@Override
	public void onFinish() {
		activity.mProgressBar.setVisibility(View.GONE);
		activity.isLoading = false;
		// 没有更多数据时去掉footView
		if (!activity.isLoadMore) {
			activity.mListView.removeFooterView(activity.mFooterView);
		}
		// A paging request that reached onFinish without onSuccess hides the footer view.
		if (!dataLoaded && loadMore) {
			activity.setFootViewGone();
		}
		// With no topics at all, the hint layout replaces the time line and the list.
		if (activity.mTopicList.size() == 0) {
			activity.findViewById(R.id.favorite_hint_layout).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.time_line_view).setVisibility(
					View.INVISIBLE);
			activity.mListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_activities);
	}

}
