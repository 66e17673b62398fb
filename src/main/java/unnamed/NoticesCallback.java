/*
 * Loads notices into the same Message model and table as ordinary messages. Each notice becomes a
 * Message of type 240 and is stored with DatabaseManager.replace. The parsed notices then replace
 * the activity's notices list before the view and the unread counters are refreshed.
 */
package unnamed;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.MessageActivity;
import com.taobao.hupan.model.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticesCallback extends ApiRequest{

    final MessageActivity activity;
    public NoticesCallback(MessageActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject jsonobject) {
        ArrayList<Message> messageList = new ArrayList<Message>();

        JSONArray jsonArray = JsonUtils.getArrayFromObject(jsonobject, "data");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JsonUtils.getObjectFromArray(jsonArray, i);
                // Null entries in the array are skipped.
                if (jsonObject != null) {
                    Message message = new Message();
                    // The notice id also becomes the user id. For example, notice_id 12 gives
                    // userId 12 and messageId -12.
                    message.setUserId(JsonUtils.getLongFromObject(jsonObject, "notice_id"));
                    // Notices share the Message table (messageId unique) with the messages: negative
                    // ids keep them apart and below the newest message id sent as start_id.
                    message.setMessageId(-JsonUtils.getLongFromObject(jsonObject, "notice_id"));
                    message.setName(JsonUtils.getStringFromObject(jsonObject, "name"));
                    message.setText(JsonUtils.getStringFromObject(jsonObject, "content"));
                    message.setTime(JsonUtils.getLongFromObject(jsonObject, "create_time"));
                    message.setType(240);
                    // A true no_read is stored as 1, otherwise as 0.
                    if (JsonUtils.getBooleanFromObject(jsonObject, "no_read")) {
                        message.setNew(1);
                    } else {
                        message.setNew(0);
                    }
                    messageList.add(message);
                }
            }

            // Nothing is written when data is missing or empty.
            DatabaseManager.getInstance().replace(Message.class, messageList);
        }

        // With no parsed notices, the activity's list and adapter are left as they were, so
        // earlier notices stay shown.
        if (messageList.size() > 0) {
            activity.hupanNoticesList.clear();
            activity.hupanNoticesList.addAll(messageList);
            activity.currAdapter.notifyDataSetChanged();
        }

        // These refresh calls always run, even when nothing was parsed.
        activity.classifyView(activity.hupanNoticesList);
        activity.classfyUnReadTextViews();
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_hupan_notices);
    }
}
