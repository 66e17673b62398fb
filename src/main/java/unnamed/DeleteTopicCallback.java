/*
 * Handles the server reply to deleting a topic or one of its images. The imageOnly flag and the
 * topic id used in the URL are both fixed at construction. A true status lowers the image count.
 * Image mode then removes the sub-item at the activity's delete position. Full mode purges the
 * topic, its child topics and its offline child rows from the database, then tells the activity. A
 * false status shows a toast.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;

import org.json.JSONObject;

public class DeleteTopicCallback extends ApiRequest {

	private ProgressDialog progressDialog;
	private boolean imageOnly = false;
	private long topicId;
	final ShareDetailsActivity activity;

	public DeleteTopicCallback(ShareDetailsActivity activity, Context context, boolean imageOnly, long topicId) {
		super(context);
		this.activity = activity;
		this.imageOnly = imageOnly;
		this.topicId = topicId;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject object = JsonUtils.getObjectFromObject(response, "data");
		boolean status = JsonUtils.getBooleanFromObject(object, "status");
		boolean image_delete = JsonUtils.getBooleanFromObject(object, "image_delete");
		if (status) {
			activity.mTopicDetails.setImageNum(activity.mTopicDetails.getImageNum() - 1);
			if (imageOnly) {
				// When the server reports image_delete, the topic is flagged and the item is
				// removed without further checks. Otherwise removal requires the position to be no
				// greater than the list size.
				if (image_delete) {
					activity.mTopicDetails.setImageDelete(true);
					activity.deleteSubTopicSuccess(activity.deletePosition);
				} else if (activity.deletePosition <= activity.mTopicList.size()) {
					activity.deleteSubTopicSuccess(activity.deletePosition);
				}
			} else {
				// 删除热坛
				DatabaseManager.getInstance().delete(
						Topic.class,
						"topic_id=" + activity.mTopicDetails.getTopicId(), null);
				// 如果是群发热坛， 需要删除群发热坛下所有的子热坛, 不论是已读还是未读
				DatabaseManager.getInstance().delete(
						Topic.class,
						"parent_topic_id=" + activity.mTopicDetails.getTopicId(),
						null);
				// Offline rows keyed by parent_id are removed too, so queued children of the topic
				// do not remain.
				DatabaseManager.getInstance().delete(
						OfflineTopic.class,
						"parent_id = " + activity.mTopicDetails.getTopicId(),
						null);
				activity.topicDeleteSuccess();
			}

		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.delete_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_del_topic, topicId);
	}

	@Override
	public void onStart() {
		if (progressDialog == null) {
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
