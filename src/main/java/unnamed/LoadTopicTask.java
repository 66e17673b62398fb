/*
 * Fills AsistantActivity's topic from a response: the author's avatar, id and name, the text and
 * the comment count, then the first page of comments. It works out how many older comments lie
 * beyond one page, then calls initLayout. onFinish hides the activity's frameLayout after the base
 * handling.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.AsistantActivity;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.Topic;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadTopicTask extends ApiRequest{

    final AsistantActivity activity;

    public LoadTopicTask(AsistantActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        JSONObject jsonObject = JsonUtils.getObjectFromObject(json, "data");
        // Created only when absent, so an existing topic keeps fields this response does not
        // carry, such as the topic id used for parsing below.
        if (activity.mTopicDetails == null) {
            activity.mTopicDetails = new Topic();
        }
        JSONObject authorJsonObject = JsonUtils.getObjectFromObject(jsonObject, "author");
        // Author fields change only when the response has an author object.
        if (authorJsonObject != null) {
            activity.mTopicDetails.setAvatarUrl(JsonUtils.getStringFromObject(authorJsonObject, "avatar"));
            activity.mTopicDetails.setUserId(JsonUtils.getLongFromObject(authorJsonObject, "user_id"));
            activity.mTopicDetails.setUserName(JsonUtils.getStringFromObject(authorJsonObject, "name"));
        }
        activity.mTopicDetails.setText(JsonUtils.getStringFromObject(jsonObject, "text"));
        activity.mTopicDetails.setCommentNum(JsonUtils.getIntFromObject(jsonObject, "comments"));
        JSONArray commentsJsonArray = JsonUtils.getArrayFromObject(jsonObject, "comment_list");
        List<Comment> comments = ModelJsonParser.parseComments(commentsJsonArray, activity.mTopicDetails.getTopicId());

        if(activity.mTopicDetails != null){
            // mOldDataNum counts comments beyond the first page: 23 comments with page size 10
            // give 13, which is also stored on the topic; 10 or fewer give 0.
            if(activity.mTopicDetails.getCommentNum() > activity.mPageSize){
                activity.mOldDataNum = activity.mTopicDetails.getCommentNum() - activity.mPageSize;
                activity.mTopicDetails.setOldCommentNum(activity.mOldDataNum);
            }else
                activity.mOldDataNum = 0;
        }

        // A null or empty comment list adds nothing.
        if (comments != null && comments.size() > 0) {
            activity.mComments.addAll(comments);
        }
        activity.initLayout();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        activity.frameLayout.setVisibility(View.GONE);
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_feedback);
    }
}
