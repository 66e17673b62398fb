/*
 * Deletes the comment named by the activity's pending delete ids. When the server confirms, the
 * comment is removed from the list, the database and the comment counts. A false status shows a
 * toast instead. A progress dialog covers the request; it is created on the first start and reused
 * afterwards.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.model.Comment;

import org.json.JSONObject;

public class DeleteCommentCallback extends ApiRequest {

	private ProgressDialog progressDialog;
	final ShareDetailsActivity activity;

	public DeleteCommentCallback(ShareDetailsActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject object = JsonUtils.getObjectFromObject(response, "data");
		boolean status = JsonUtils.getBooleanFromObject(object, "status");

		if (status) {
			activity.meCommentNum--;
			// Only the first comment with a matching id is removed, and null entries are skipped.
			for (int i = 0; i < activity.mComments.size(); i++) {
				if (activity.mComments.get(i) != null
						&& activity.mDeleteCommentId == activity.mComments.get(i).getCommentId()) {
					activity.mComments.remove(i);
					DatabaseManager.getInstance().delete(
							Comment.class,
							"comment_id=" + activity.mDeleteCommentId, null);
					activity.mCommentNumber -= 1;
					activity.mTopicDetails.setCommentNum(activity.mCommentNumber);
					activity.updateTopic();
					activity.setCommentNum();
					break;
				}
			}
			// Pending ids are cleared after any confirmed delete, even if no matching entry was
			// found.
			activity.mDeleteCommentId = 0;
			activity.mDeleteParentId = 0;
			activity.mAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.delete_fail),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public String getUrl() {
		// A nonzero parent id addresses the comment under that parent; otherwise the current
		// topic's id is used. For example, parent 0 and comment 7 give the topic id and 7.
		return (activity.mDeleteParentId != 0) ? activity.getString(R.string.url_del_comment,
				activity.mDeleteParentId, activity.mDeleteCommentId) : activity.getString(
				R.string.url_del_comment, activity.mTopicDetails.getTopicId(), activity.mDeleteCommentId);
	}

	@Override
	public void onStart() {
		if (progressDialog == null) {
			// The dialog is indeterminate and cannot be cancelled, so it stays until onFinish
			// dismisses it.
			progressDialog = ProgressDialog.show(context, null, activity.getString(R.string.msg_detail_delete), true,
					false);
		} else {
			progressDialog.show();
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
