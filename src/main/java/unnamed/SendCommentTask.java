/*
 * Posts a text or voice comment for AsistantActivity. On success it builds a local Comment from
 * the returned id and the current user and appends it to the list. isVoice must be set before the
 * request runs, since it decides whether the returned sound or the activity's commentText fills
 * the comment. onStart shows frameLayout, onFinish hides it and moves the list to the end, and on
 * failure the typed text goes back into the edit box and the server message is shown.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.AsistantActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Comment;
import com.taobao.hupan.model.User;

import java.util.Date;

import org.json.JSONObject;

public class SendCommentTask extends ApiRequest{

    public boolean isVoice = false;
    final AsistantActivity activity;

    public SendCommentTask(AsistantActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFailure(FailType failType, int code, String message, JSONObject json) {
        activity.mEditText.setText(activity.commentText);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(JSONObject json) {
        JSONObject responseJson = JsonUtils.getObjectFromObject(json, "data");
        Comment comment = new Comment();
        comment.setCommentId(JsonUtils.getLongFromObject(responseJson, "comment_id"));
        User currentUser = HupanApplication.getInstance().getCurrentUser();
        comment.setUserId(currentUser.getUserId());
        comment.setUserName(currentUser.getUserName());
        comment.setAvatarUrl(currentUser.getAvatar());
        // Time is stored in whole seconds: the current milliseconds divided by 1000, truncated.
        comment.setTime(new Date().getTime() / 1000);
        if (isVoice) {
            JSONObject soundJson = JsonUtils.getObjectFromObject(responseJson, "sound");
            if (soundJson != null) {
                comment.setSoundLength(JsonUtils.getIntFromObject(soundJson, "length"));
                String soundUrl = JsonUtils.getStringFromObject(soundJson, "url");
                comment.setSoundUrl(soundUrl);
                // The recorded file is copied into the disk cache under the returned URL only when
                // both the local path and the URL are non-empty.
                if (!TextUtils.isEmpty(activity.mSoundPath) && !TextUtils.isEmpty(soundUrl)) {
                    DiskCache.copyToCache(activity.mSoundPath, soundUrl);
                }
            }
        } else {
            // A null commentText is stored as an empty string.
            comment.setText(activity.commentText == null ? "" : activity.commentText);
        }
        String tip = JsonUtils.getStringFromObject(responseJson, "msg");
        Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
        if (comment != null && activity.mComments != null) {
            activity.mComments.add(comment);
            activity.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_feedback);
    }

    @Override
    public void onStart() {
        activity.frameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish() {
        activity.frameLayout.setVisibility(View.GONE);
        activity.mCommentList.setSelection(activity.mComments.size());
    }
}
