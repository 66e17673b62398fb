/*
 * Dialog button handler that starts removal of the current lover. It sends the user id from
 * mLoverInfo as uids, plus a DELETE entry, through a CrowdMemberRemoveCallback, which sets the
 * screen state from the reply. The button index is not checked.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.LoversSpaceManagerActivity;

public class DeleteLoverDialogListener implements android.content.DialogInterface.OnClickListener {
    final LoversSpaceManagerActivity activity;

    public DeleteLoverDialogListener(final LoversSpaceManagerActivity loversspacemanageractivity) {
        super();
        activity = loversspacemanageractivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        RequestParams requestparams = new RequestParams();
        requestparams.put("uids", Long.valueOf(activity.mLoverInfo.getUserId()));
        requestparams.put("DELETE","");
        CrowdMemberRemoveCallback crowdmemberremovecallback = new CrowdMemberRemoveCallback(activity, activity);
        crowdmemberremovecallback.execute(requestparams);
    }
}
