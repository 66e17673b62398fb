/*
 * Dialog button handler that puts the lover management screen back to state 3 whichever button is
 * pressed. It sends no request.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.LoversSpaceManagerActivity;

public class LoverManageCancelListener implements android.content.DialogInterface.OnClickListener {
    final LoversSpaceManagerActivity activity;

    public LoverManageCancelListener(final LoversSpaceManagerActivity loversspacemanageractivity) {
        super();
        activity = loversspacemanageractivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        activity.changeLoverManageState(3);
    }
}
