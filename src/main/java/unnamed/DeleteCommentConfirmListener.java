/*
 * When the dialog is confirmed, sends a delete request for the activity's pending comment through
 * DeleteCommentCallback.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.ShareDetailsActivity;

/**
 * 删除评论确认后处理
 * 
 */
public class DeleteCommentConfirmListener implements DialogInterface.OnClickListener {

	final ShareDetailsActivity activity;

	public DeleteCommentConfirmListener(ShareDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		RequestParams params = new RequestParams();
		// An empty DELETE parameter goes with the request, while the ids are placed in the URL by
		// the callback.
		params.put("DELETE", "");
		DeleteCommentCallback deleteCallback = new DeleteCommentCallback(activity, activity.mContext);
		deleteCallback.execute(params);
	}
}
