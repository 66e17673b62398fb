/*
 * Loads a topic's comments and merges them into the details activity's list, counting those
 * written by the signed-in user. The parsed comments and their authors are written to the local
 * database before the list changes. Loading mode 3 inserts the page after the first entry and
 * updates the adapter's old-data count. Other modes append the page and recount the whole list.
 * onFinish turns off the loading state for modes 3 and 4.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListCallback extends ApiRequest {

	/**
	 * Set once a mode-3 page has been merged, so onFinish knows the adapter was already refreshed.
	 */
	private boolean appended;
	final ShareDetailsActivity activity;

	public CommentListCallback(ShareDetailsActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = JsonUtils.getObjectFromObject(response, "data");
		JSONArray array = JsonUtils.getArrayFromObject(data, "comment_list");
		List<Comment> comments = ModelJsonParser.parseComments(array, activity.mTopicId);
		if (comments != null && comments.size() > 0) {
			int commentSize = comments.size();
			if (commentSize > 0) {
				for (int i = 0; i < commentSize; i++) {
					if (comments.get(i).getUserId() == HupanApplication.getInstance().getCurrentUser()
							.getUserId()) {
						activity.meCommentNum++;
					}
				}
			}
			// Comment authors are stored as content rows, so the user table is updated together
			// with the comments.
			User[] users = TopicUtils.collectCommentUsers(comments);
			if (users != null && users.length > 0) {
				ContentValues[] values = new ContentValues[commentSize];
				for (int i = 0; i < users.length; i++) {
					values[i] = users[i].getContentValues();
				}
				DatabaseManager.getInstance().replace(User.class, values);
			}
		}
		DatabaseManager.getInstance().replace(Comment.class, comments);
		if (activity.mLoadingMode == 3) {
			// Inserting at index 1 keeps the entry at position 0 ahead of the newly loaded page.
			activity.mComments.addAll(1, comments);
			appended = true;
			activity.mAdapter.setLoading(false);
			// The old-data count drops by one page per load, e.g. 25 with page size 10 becomes 15.
			// Once it falls below a page it becomes 0, and the first entry is removed.
			if (activity.mOldDataNum >= activity.mPageSize) {
				activity.mOldDataNum -= activity.mPageSize;
			} else {
				activity.mOldDataNum = 0;
				activity.mComments.remove(0);
			}
			activity.mAdapter.setOldDataNum(activity.mOldDataNum);
			activity.mAdapter.notifyDataSetChanged();
		} else {
			activity.mComments.addAll(comments);
			// The count is rebuilt from the full list, replacing the per-page tally made above.
			activity.meCommentNum = 0;
			if (activity.mComments != null) {
				for (int i = 0; i < activity.mComments.size(); i++) {
					if (activity.mComments.get(i).getUserId() == HupanApplication.getInstance()
							.getCurrentUser().getUserId()) {
						activity.meCommentNum++;
					}
				}
			}
		}
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_comment_list, activity.mTopicId);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onFinish() {
		super.onFinish();

		// In mode 3, when onSuccess merged nothing, the loading row is still switched off here.
		if (activity.mLoadingMode == 3 && !appended) {
			activity.mAdapter.setLoading(false);
			activity.mAdapter.notifyDataSetChanged();
		}
		if (activity.mLoadingMode == 4) {
			activity.isLoading = false;
			activity.mAdapter.notifyDataSetChanged();
		}

	}

}
