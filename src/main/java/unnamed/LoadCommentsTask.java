/*
 * Handles a comment-page response for AsistantActivity: it parses comment_list against the current
 * topic id, merges the comments into the activity's list and refreshes the adapter.
 */
package unnamed;

import android.content.Context;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.AsistantActivity;
import com.taobao.hupan.model.Comment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadCommentsTask extends ApiRequest{

    final AsistantActivity activity;

    public LoadCommentsTask(AsistantActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        JSONObject jsonObject = JsonUtils.getObjectFromObject(json, "data");
        JSONArray commentsJsonArray = JsonUtils.getArrayFromObject(jsonObject, "comment_list");
        List<Comment> comments = ModelJsonParser.parseComments(commentsJsonArray, activity.mTopicDetails.getTopicId());
        // Loading mode 3 inserts older comments at index 1, behind the element at index 0, and
        // counts mOldDataNum down by one page; once less than a page remains the count becomes 0
        // and index 0 is removed. E.g. 25 older comments with page size 10 go 15, 5, then 0. Other
        // modes append at the end.
        if (activity.mLoadingMode == 3) {
            activity.mComments.addAll(1, comments);
            activity.mAdapter.setLoading(false);
            if (activity.mOldDataNum >= activity.mPageSize) {
                activity.mOldDataNum -= activity.mPageSize;
            } else {
                activity.mOldDataNum = 0;
                activity.mComments.remove(0);
            }
            activity.mAdapter.setOldDataNum(activity.mOldDataNum);
        } else {
            activity.mComments.addAll(comments);
        }
        activity.mAdapter.notifyDataSetChanged();
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_feedback);
    }
}
