/*
 * Confirms deletion of a topic. A topic with no server id (id at most 0) and a non-negative share
 * id exists only offline, so its offline rows are removed locally. Otherwise a full-topic
 * DeleteTopicCallback request is sent.
 */
package unnamed;

import android.content.DialogInterface;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.model.OfflineTopic;

/**
 * 删除分享的处理
 * 
 */
public class DeleteTopicConfirmListener implements DialogInterface.OnClickListener {

	final ShareDetailsActivity activity;

	public DeleteTopicConfirmListener(ShareDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if (activity.mTopicDetails != null) {
			// For example, topic id 0 with share id 5 deletes offline row 5 and all rows whose
			// parent_id is 5, with no network call.
			if (activity.mTopicDetails.getTopicId() <= 0 && activity.mTopicDetails.getShareId() >= 0) {
				DatabaseManager.getInstance().delete(OfflineTopic.class,
						"_id=" + activity.mTopicDetails.getShareId(),
						null);
				DatabaseManager.getInstance().delete(
						OfflineTopic.class,
						"parent_id = " + activity.mTopicDetails.getShareId(),
						null);
				activity.topicDeleteSuccess();
			} else {
				DeleteTopicCallback deleteCallback = new DeleteTopicCallback(activity, activity.mContext,
						false, activity.mTopicDetails.getTopicId());
				deleteCallback.execute(null);
			}
		}
	}
}
