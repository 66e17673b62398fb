/*
 * Posts a comment or reply for the details activity and mirrors the result locally, with a spinner
 * frame shown from start to finish. On success the parsed comment is stamped with the current
 * user's id, name and avatar. It is then appended, scrolled into view, counted, stored in the
 * database, and the topic is updated. On failure the saved draft is put back into the editor.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class CommentPostCallback extends ApiRequest {

	final ShareDetailsActivity activity;

	public CommentPostCallback(ShareDetailsActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onFailure(FailType type, int statusCode, String errorMessage, JSONObject errorResponse) {
		Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		// Restoring the saved text lets the user resend without retyping.
		activity.mEditText.setText(activity.commentText);
	}

	@Override
	public void onSuccess(JSONObject response) {
		activity.meCommentNum++;
		JSONObject dataObject = JsonUtils.getObjectFromObject(response, "data");
		Comment comment = new Comment();
		ModelJsonParser.parseComment(dataObject, comment, activity.mTopicId);
		User user = HupanApplication.getInstance().getCurrentUser();
		comment.setUserId(user.getUserId());
		comment.setUserName(user.getUserName());
		comment.setAvatarUrl(user.getAvatar());
		if (comment != null && activity.mComments != null) {
			activity.mComments.add(comment);
			activity.mAdapter.notifyDataSetChanged();
			// Selecting position equal to the item count moves the list to its end, where the new
			// comment sits.
			activity.mListView.setSelection(activity.mAdapter.getCount());
			activity.mCommentNumber += 1;
			activity.mTopicDetails.setCommentNum(activity.mCommentNumber);
			activity.setCommentNum();
			DatabaseManager.getInstance().insert(Comment.class, comment.getContentValues());
			activity.updateTopic();
		}
	}

	@Override
	public String getUrl() {
		long rootId = activity.mTopicId;
		long parentId = rootId;
		// A reply targets the comment only when its id is nonzero; otherwise the post goes to the
		// topic id.
		if (activity.isReply && activity.mCommentTopicId != 0) {
			parentId = activity.mCommentTopicId;
		}
		return context.getString(R.string.url_post, parentId);
	}

	@Override
	public void onStart() {
		activity.frameLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFinish() {
		activity.frameLayout.setVisibility(View.GONE);
	}
}
