/*
 * Broadcast receiver that forwards topic events to the details activity. For the offline action
 * with status 3, it passes the offline topics on. For the upload-success action, it keeps only the
 * current topic or its direct children and hands that list, which may be empty, to
 * handleUploadTopic.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class ShareDetailsReceiver extends BroadcastReceiver {

	final ShareDetailsActivity activity;

	private ShareDetailsReceiver(ShareDetailsActivity activity) {
		this.activity = activity;
	}

	/**
	 * The listener argument is ignored; only the activity is kept.
	 */
	public ShareDetailsReceiver(ShareDetailsActivity activity, EmptyDetailsDialogListener listener) {
		this(activity);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.taobao.hupan.offline".equals(action)) {
			int upload = intent.getIntExtra("offline", 0);
			if (upload == 3) {
				Topic[] tops = (Topic[]) intent.getSerializableExtra("offline_topic");
				if (tops != null) {
					activity.handleOfflineTopic(tops);
				}
			}
		} else if ("com.taobao.hupan.uploadsuccess".equals(action)) {
			Topic[] tops = (Topic[]) intent.getSerializableExtra("upload");
			if (tops != null) {
				// 上传成功处理
				List<Topic> list = new ArrayList<Topic>();
				for (Topic t : tops) {
					if (TopicUtils.isSameTopic(activity.mTopicDetails, t)) {
						list.add(t);
					} else {
						// A zero parent id never matches here, so topics without a parent are kept
						// only through isSameTopic.
						if (t.getParentTopicId() != 0
								&& t.getParentTopicId() == activity.mTopicDetails.getTopicId()) {
							list.add(t);
						}
					}
				}

				activity.handleUploadTopic(list);
			}
		}
	}

}
