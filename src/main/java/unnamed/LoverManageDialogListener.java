/*
 * Handles picks from a lover management dialog. Index 0 opens CheckFriendsActivity and index 1
 * opens AddFriendFromContactsActivity, each with crowd_come_add and crowd_type 2, and both move
 * the screen to state 2. Index 2 returns to state 1, and any other index does nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.taobao.hupan.activity.AddFriendFromContactsActivity;
import com.taobao.hupan.activity.CheckFriendsActivity;
import com.taobao.hupan.activity.LoversSpaceManagerActivity;

public class LoverManageDialogListener implements android.content.DialogInterface.OnClickListener {
    final LoversSpaceManagerActivity activity;

    public LoverManageDialogListener(final LoversSpaceManagerActivity loversspacemanageractivity) {
        super();
        activity = loversspacemanageractivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        Intent loverIntent;
        switch(i) {
            case 0:
                loverIntent = new Intent(activity, CheckFriendsActivity.class);
                loverIntent.putExtra("crowd_come_add", true);
                loverIntent.putExtra("crowd_type", 2);
                // The result returns to LoversSpaceManagerActivity tagged with request code 1004.
                activity.startActivityForResult(loverIntent, 1004);
                activity.changeLoverManageState(2);
                break;
            case 1:
                loverIntent = new Intent(activity, AddFriendFromContactsActivity.class);
                activity.changeLoverManageState(2);
                loverIntent.putExtra("crowd_come_add", true);
                loverIntent.putExtra("crowd_type", 2);
                activity.startActivityForResult(loverIntent, 1004);
                activity.changeLoverManageState(2);
                break;
            case 2:
                activity.changeLoverManageState(1);
                break;

        }

    }
}
