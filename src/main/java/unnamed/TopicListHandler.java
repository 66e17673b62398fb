/*
 * Loads the share topic list into ShareListBaseActivity and caches topics and their users in the
 * database. onStart spins the refresh image, onSuccess merges parsed topics into mTopicList, and
 * onFinish stops the spinner and fixes list and footer visibility. The refreshing flag picks the
 * merge: when false, sinceId 0 replaces the list and other values add each topic through
 * addNewTopic; when true, topics not yet shown are appended.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListBaseActivity;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 请求分享列表的handler
 */
public class TopicListHandler extends ApiRequest {
	final ShareListBaseActivity activity;

	/**
	 * Zero makes onSuccess replace mTopicList; any other value adds topics one by one.
	 */
	public long sinceId = 0;
	/**
	 * Selects the onSuccess path and gates the footer and freshView steps in onFinish.
	 */
	public Boolean refreshing = false;
	/**
	 * Set once onSuccess runs; onFinish hides the footer when a refreshing request got no
	 * response.
	 */
	private boolean responded = false;
	/**
	 * Set when a sinceId-0 response replaced the list; if still false, onFinish calls freshView.
	 */
	private boolean cleared = false;
    /**
     * Picks the key for the saved stamp: 0 topic_stamp, 1 topic_family_stamp, 2 topic_lover_stamp;
     * other values save nothing.
     */
    public int listType = 0;



	public TopicListHandler(ShareListBaseActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response) {
		responded = true;
		JSONObject data = JsonUtils.getObjectFromObject(response, "data");
		long stamp = JsonUtils.getLongFromObject(data, "stamp");
		List<Topic> fullList = new ArrayList<Topic>();
		ModelJsonParser.parseTopicList(data, fullList, 0);
		if (!refreshing) {
			int size = fullList.size();
			List<Topic> list = new ArrayList<Topic>();
			if (size > 0) {
				try{
					// Deleting removed topics and writing topics and users share one transaction,
					// ended in finally even if a write throws.
					DatabaseManager.getInstance().beginTransaction();
					for (int i = 0; i < size; i++) {
						Topic topic = fullList.get(i);
						if (!topic.isDelete()) {
							list.add(topic);
						} else {
							DatabaseManager.getInstance().delete(Topic.class, "topic_id=" + topic.getTopicId(), null);
						}
					}
					DatabaseManager.getInstance().replace(Topic.class, list);
					
					User[] topicUsers = TopicUtils.collectUsers(list);
					if (topicUsers != null) {
						int length = topicUsers.length;
						if (length > 0) {
							ContentValues[] values = new ContentValues[length];
							for (int i = 0; i < length; i++) {
									values[i] = topicUsers[i].getContentValues();
							}

							DatabaseManager.getInstance().replace(User.class, values);
						}
					}
					
				}finally{
					DatabaseManager.getInstance().endTransaction();
				}
				
			}
			// list holds only non-deleted topics, so deleted ones drop out of the replaced list.
			if (sinceId == 0) {
		    	 activity.mTopicList.clear();
		    	 activity.mTopicList.addAll(list);
				cleared = true;
		    }
			else{
				// Walks fullList from last to first and, unlike the replace path, includes topics
				// marked deleted.
				for( int i = fullList.size()  - 1  ; i >= 0 ; i-- ) {
	    			activity.addNewTopic(activity.mTopicList, fullList.get( i ) );
	    		}
			}
			activity.addDownloadOfflineTopic();
		    activity.mAdapter.notifyDataSetChanged();
			activity.mListView.setSelection(0);
			activity.setNoneVisible();
			// A zero stamp is never saved.
			if (stamp != 0) {
				SharedPreferences sp = activity.getSharedPreferences("hupan", Context.MODE_PRIVATE);
                if(0 == listType){
                    sp.edit().putLong("topic_stamp", stamp).commit();
                }else if(1 == listType){
                    sp.edit().putLong("topic_family_stamp", stamp).commit();
                }else if(2 == listType){
					sp.edit().putLong("topic_lover_stamp", stamp).commit();
				}
            }
		} else {
			if (fullList == null || fullList.size() == 0) {
				activity.isLoadMore = false;
			} else {
				// A full page keeps load-more on: 20 topics with a page size of 20 gives true, 19
				// gives false.
				if (fullList.size() >= activity.mPageSize) {
					activity.isLoadMore = true;
				} else {
					activity.isLoadMore = false;
				}

				// Here topics are written as parsed, deleted ones included, without a transaction.
				DatabaseManager.getInstance().replace(Topic.class, fullList);
				

				User[] topicUsers = TopicUtils.collectUsers(fullList);
				if (topicUsers != null) {
					int length = topicUsers.length;
					if (length > 0) {
						ContentValues[] values = new ContentValues[length];
						for (int i = 0; i < length; i++) {
								values[i] = topicUsers[i].getContentValues();
						}

						DatabaseManager.getInstance().replace(User.class, values);
					}
				}

				int size_refresh = activity.mTopicList.size();
				int refresh_topics_size = fullList.size();
				// Each new topic is checked against the entries present before the loop;
				// duplicates within one response are not compared with each other.
				for (int i = 0; i < refresh_topics_size; i++) {
					Topic refresh_topic = fullList.get(i);
					boolean isContains = false;
					for (int j = 0; j < size_refresh; j++) {
						if (refresh_topic.getTopicId() == activity.mTopicList.get(j).getTopicId()) {
							isContains = true;
						}
					}
					if (!isContains) {
						activity.mTopicList.add(refresh_topic);
					}
				}
				activity.addDownloadOfflineTopic();
				activity.mAdapter.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_activities);
	}


	@Override
	public void onStart() {
		activity.isAnimatioinStop = false;
		activity.mRefreshImage.startAnimation(activity.mAnimationFlush);
		// RefreshAnimationListener gets this handler and is attached right after the animation
		// starts.
		activity.mAnimationFlush.setAnimationListener(new RefreshAnimationListener(this));
		activity.mRefreshImage.setEnabled(false);
	}

	@Override
	public void onFinish() {
		activity.isLoading = false;
		activity.isAnimatioinStop = true;
		activity.frameLayout.setVisibility(View.GONE);
		activity.mListView.setVisibility(View.VISIBLE);
		if (!activity.isLoadMore) {
			activity.mListView.removeFooterView(activity.mFooterView);
		}
		if (!responded && refreshing) {
			activity.setFootViewGone();
		}
		// Only an endlessly repeating animation is cleared and the button re-enabled; the repeat
		// count is reset to 0 in both cases.
		if (activity.mAnimationFlush.getRepeatCount() == Animation.INFINITE) {
            activity.mRefreshImage.clearAnimation();
			activity.mRefreshImage.setEnabled(true);
		}
		activity.mAnimationFlush.setRepeatCount(0);
		if (!refreshing) {
			if(!cleared){
				activity.freshView();
			}
		}


	}

}
