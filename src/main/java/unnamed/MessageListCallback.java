/*
 * Fetches the message list. onSuccess turns data.message into Message objects, saves them with
 * DatabaseManager.replace, and then has the activity reclassify its lists, its unread counters and
 * the share list view. onStart and onFinish show and hide the progress bar around the request.
 */
package unnamed;

import android.view.View;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.MessageActivity;
import com.taobao.hupan.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListCallback extends ApiRequest{

    final MessageActivity activity;
    public MessageListCallback(MessageActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject jsonobject) {
        JSONObject data = JsonUtils.getObjectFromObject(jsonobject, "data");
        JSONArray jsonArray = JsonUtils.getArrayFromObject(data, "message");

        // The list stays empty when data or its message array is missing, and the steps after the
        // loop still run with it.
        List<Message> messageList = new ArrayList<Message>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Message message = new Message();
                JSONObject jsonObject = JsonUtils.getObjectFromArray(jsonArray, i);
                int type = JsonUtils.getIntFromObject(jsonObject, "type");
                // Entries of type 7 are skipped and are never stored or shown.
                if (type != 7) {
                    message.setUserId(JsonUtils.getLongFromObject(jsonObject, "uid"));
                    message.setName(JsonUtils.getStringFromObject(jsonObject, "name"));
                    message.setAvatarUrl(JsonUtils.getStringFromObject(jsonObject, "avatar"));
                    message.setText(JsonUtils.getStringFromObject(jsonObject, "text"));
                    message.setTime(JsonUtils.getLongFromObject(jsonObject, "time"));
                    message.setType(type);
                    message.setMessageType(JsonUtils.getIntFromObject(jsonObject, "message_type"));
                    message.setTopicId(JsonUtils.getLongFromObject(jsonObject, "topic_id"));
                    message.setCommentId(JsonUtils.getLongFromObject(jsonObject, "comment_id"));
                    message.setCrowdType(JsonUtils.getIntFromObject(jsonObject, "crowd_type"));
                    message.setCrowdRelation(JsonUtils.getIntFromObject(jsonObject, "crowd_relation"));

                    // The boolean is_new is kept as 1 for true or 0 for false.
                    if (JsonUtils.getBooleanFromObject(jsonObject, "is_new")) {
                        message.setNew(1);
                    } else {
                        message.setNew(0);
                    }
                    message.setMessageId(JsonUtils.getLongFromObject(jsonObject, "message_id"));
                    // Inserting at index 0 reverses the server order: entries a, b, c end up as c,
                    // b, a.
                    messageList.add(0, message);
                }
            }
        }
		// validateList runs before replace, so the database receives the list as it stands after
		// that call. classifyLists then works from the same list.
		activity.validateList(messageList);
        DatabaseManager.getInstance().replace(Message.class, messageList);
        activity.classifyLists(messageList, true);
        activity.classfyUnReadTextViews();
        activity.classifyView(activity.shareList);
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_message);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        activity.mProgressBar.setVisibility(View.GONE);
    }
}
