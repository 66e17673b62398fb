/*
 * Dialog button handler that sends scope 2 and a DELETE entry through CancelLoverTopicCallback,
 * which clears local Topic rows if the server reports an update.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.LoversSpaceManagerActivity;

public class DeleteTopicDialogListener implements android.content.DialogInterface.OnClickListener {
    final LoversSpaceManagerActivity activity;

    public DeleteTopicDialogListener(final LoversSpaceManagerActivity loversspacemanageractivity) {
        super();
        activity = loversspacemanageractivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("scope", Integer.valueOf(2));
        requestParams.put("DELETE", "");
        CancelLoverTopicCallback cancelLoverTopicCallback = new CancelLoverTopicCallback(activity, activity);
        cancelLoverTopicCallback.execute(requestParams);
        // mIsDeleteTopic is set to 5 right after execute is called, without waiting for the
        // response.
        activity.mIsDeleteTopic = 5;
    }
}
