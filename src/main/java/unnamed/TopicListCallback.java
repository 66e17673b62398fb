/*
 * Loads a page of topics from a URL supplied by the caller into a SingleBaseActivity. onStart
 * shows a cancelable progress dialog only for a non-refresh load with showProgress set; the dialog
 * is created once and reused. On success the parsed topics go to updateList, isLoadMore is set
 * when a full page arrived, InitRelation is told whether the list is non-empty, and the adapter is
 * notified. onFinish clears isLoading. When onSuccess did not complete, it also dismisses the
 * dialog and removes the footer if no more pages are expected.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.SingleBaseActivity;
import com.taobao.hupan.model.Topic;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicListCallback extends ApiRequest {
	final SingleBaseActivity activity;
	boolean isRefresh = false;
	String url = null;
	/**
	 * Set by onSuccess and read by onFinish to choose the cleanup.
	 */
	boolean requestSucceeded = false;
	boolean showProgress = true;
	

	public TopicListCallback(SingleBaseActivity activity, Context context, boolean isRefresh, String url) {
		super(context);
		this.activity = activity;
		this.isRefresh = isRefresh;
		this.url = url;
	}
	
	public TopicListCallback(SingleBaseActivity activity, Context context, boolean isRefresh, String url, boolean showProgress) {
		super(context);
		this.activity = activity;
		this.isRefresh = isRefresh;
		this.url = url;
		this.showProgress = showProgress;
	}

	@Override
	public void onFailure(FailType failType, int statusCode, String failMessage, JSONObject obj) {
		requestSucceeded = false;
		super.onFailure(failType, statusCode, failMessage, obj);
	}
	
	@Override
	public void onSuccess(JSONObject obj) {
		JSONObject dataObj = JsonUtils.getObjectFromObject(obj, "data");
		ArrayList<Topic> topicList = new ArrayList<Topic>();
		ModelJsonParser.parseTopicList(dataObj, topicList, -1);
		// A page at least mPageSize long means more may follow. With mPageSize 20, 20 topics set
		// isLoadMore and 19 clear it.
		if (topicList != null && topicList.size() >= activity.mPageSize) {
			activity.isLoadMore = true;
		}else {
			activity.isLoadMore = false;
		}
		activity.updateList(topicList, isRefresh);
		if (activity.mTopicList.size()==0) {
			activity.InitRelation(false);
		}else{
			activity.InitRelation(true);
		}
		activity.mAdapter.notifyDataSetChanged();
		
		requestSucceeded = true;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void onStart() {
		if (!isRefresh && showProgress) {
			if (activity.mProgressDialog == null) {
				activity.mProgressDialog = ProgressDialog.show(context, null, activity.getString(R.string.upload_avatar_progress), true,
						true);

			} else {
				activity.mProgressDialog.show();
			}
		}
		
		super.onStart();
	}

	@Override
	public void onFinish() {
		activity.isLoading = false;
		if (!requestSucceeded) {
			if (activity.mProgressDialog != null) {
				activity.mProgressDialog.dismiss();
			}
			if (!activity.isLoadMore) {
				activity.mListView.removeFooterView(activity.mFooterView);
			}
		}
		super.onFinish();
	}

}
