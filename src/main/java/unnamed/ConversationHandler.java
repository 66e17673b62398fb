/*
 * Loads a topic's conversation into ShareDetailsActivity: onStart shows the loading frame,
 * onSuccess fills the activity's fields, and onFinish hides the frame. When the response says
 * need_update is false, the topic's comments come from the local database. Otherwise the topic and
 * its comments are parsed from the response, cached in the database and copied into the activity's
 * lists. Both paths count the current user's comments and locate the comment named by
 * mCommentFromId before the layout is built or refreshed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 请求对话数据的类
 */
public class ConversationHandler extends ApiRequest {
	
	final ShareDetailsActivity activity;

	public ConversationHandler(ShareDetailsActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONObject data = JsonUtils.getObjectFromObject(response, "data");
		// The cached path runs only when need_update is present and false; a missing key falls
		// through to parsing the response.
		if (data.has("need_update") && !JsonUtils.getBooleanFromObject(data, "need_update")) {
			// Comments of the current topic, oldest first; a null result leaves mComments as it
			// was.
			List<Comment> comments = DatabaseManager.getInstance().select(Comment.class, null, "topic_id=" + activity.mTopicId, null, null, null, "time ASC", null);
            if(comments != null){
            	activity.mComments.addAll(comments);
            	// The scan covers all of mComments, including entries there before addAll.
            	for(int i = 0; i < activity.mComments.size(); i++){
            		if(activity.mComments.get(i).getUserId() == HupanApplication.getInstance().getCurrentUser().getUserId()){
            			activity.isMeExists =true;
            			activity.meCommentNum++;
            		}
            		// mCommentPosition is one-based: a match at index 2 gives 3; a zero
            		// mCommentFromId skips the match.
            		if(activity.mCommentFromId != 0 && activity.mCommentFromId == activity.mComments.get(i).getCommentId())
	    			 		activity.mCommentPosition = i+1;
            	}
            }
			activity.afterInitLayout();

		} else {
			boolean comment_deleted = JsonUtils.getBooleanFromObject(data, "comment_deleted");
			if (comment_deleted) {
				Toast.makeText(activity, activity.getString(R.string.comnent_has_deleted), Toast.LENGTH_SHORT).show();
			}
			ArrayList<Topic> topics = new ArrayList<Topic>();
			Topic topic = new Topic();
			// ModelJsonParser fills both topic and topics from data; topics is later cached and
			// copied into mTopicList.
			ModelJsonParser.parseTopicDetail(data, topic, topics);
            activity.mIsTopicDelete = topic.isDelete();
            if(activity.mIsTopicDelete) {
                DatabaseManager.getInstance().delete(Topic.class, "topic_id = " + topic.getTopicId(), null);
            }
			List<Comment> comments = ModelJsonParser.parseComments(JsonUtils.getArrayFromObject(data, "comment_list"), topic.getTopicId());
			if(topic != null){
				int localSize = comments.size();
				// Comments counted on the server but not returned become old data: a count of 30
				// with 20 parsed gives mOldDataNum 10, also stored on the topic.
				if(topic.getCommentNum() > localSize){
					activity.mOldDataNum = topic.getCommentNum() - localSize;
					topic.setOldCommentNum(activity.mOldDataNum);
				}
				else{
					activity.mOldDataNum = 0;
				}
			}
			// The topic's cached comments are deleted before the new set is written; a deleted
			// topic or an empty list leaves the cache as it was.
			if(!topic.isDelete() && comments.size() > 0) {
                DatabaseManager.getInstance().delete(Comment.class, "topic_id = " + activity.mTopicId, null);
				DatabaseManager.getInstance().replace(Comment.class, comments);
			}
			if(null != comments&& comments.size()>0){
				int size = comments.size();
				for(int i = 0; i < size; i++){
					if(comments.get(i).getUserId() == HupanApplication.getInstance().getCurrentUser().getUserId()){
            			activity.isMeExists =true;
            			activity.meCommentNum++;
            		}
					if(activity.mCommentFromId != 0 && activity.mCommentFromId == comments.get(i).getCommentId())
	            			 		activity.mCommentPosition = i+1;
				}
				// Authors of the parsed comments are written to the User table as content values.
				User[] commentUsers = TopicUtils.collectCommentUsers(comments);
				if(commentUsers != null && commentUsers.length > 0){
					ContentValues[] values = new ContentValues[size];
					for (int i = 0; i < commentUsers.length; i++) {
						values[i] = commentUsers[i].getContentValues();
					}
					DatabaseManager.getInstance().replace(User.class, values);
				}
			}
			int size = 0;
			if(topics != null){
				size = topics.size();
			}
			// Topics are cached only when not opened from a notification; updateTopic below is
			// skipped in that case too.
			if (size > 0 && activity.isNotification == false) {
				DatabaseManager.getInstance().replace(Topic.class, topics);
			}
			
			// The new topic keeps the type of the details already shown, or 0 when none were.
			if(activity.mTopicDetails != null){
				topic.setTopic_type(activity.mTopicDetails.getTopic_type());
			}else
				topic.setTopic_type(0);
			
			activity.mTopicDetails = topic;
			
			if(activity.isNotification == false)
				activity.updateTopic();
			
			activity.mTopicList.clear();
			if (size > 0) {
				activity.mTopicList.addAll(topics);
			}
			if (comments != null && comments.size() > 0) {
				activity.mComments.addAll(comments);
			}
			
			// afterInitLayout runs only when the layout was already built and the topic still
			// exists; otherwise initLayout builds it.
			if (activity.hasInit && !activity.mIsTopicDelete)
				activity.afterInitLayout();
			else
            activity.initLayout();
		}
	}

	@Override
	public String getUrl() {
		// The URL comes from a string resource formatted with the topic id.
		return activity.getString(R.string.url_conversation_content, activity.mTopicId);
	}


    @Override
    public void onStart() {
        super.onStart();
        activity.frameLayout.setVisibility(View.VISIBLE);
    }

    @Override
	public void onFinish() {
        activity.frameLayout.setVisibility(View.GONE);
	}

}
