/*
 * Broadcast receiver bound to one LoversSpaceManagerActivity. onReceive checks the action string
 * itself, so any other action it receives is ignored. The user extra is cast to User. A missing
 * crowd_type reads as -1, which never matches.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.hupan.activity.LoversSpaceManagerActivity;
import com.taobao.hupan.model.User;

/**
 * Listens for "hupan_action_crowd" broadcasts. It moves the lover screen to state 3 when the crowd
 * type is 2 and showLover accepts the user.
 */
public class CrowdChangeReceiver extends BroadcastReceiver {
    final LoversSpaceManagerActivity activity;

    private CrowdChangeReceiver(final LoversSpaceManagerActivity loversspacemanageractivity) {
        super();
        activity = loversspacemanageractivity;
    }


    /**
     * The LoverDeleteClickListener argument is ignored; this constructor only forwards the
     * activity to the private one.
     */
    public CrowdChangeReceiver(final LoversSpaceManagerActivity loversspacemanageractivity, final LoverDeleteClickListener loverdeleteclicklistener) {
        this(loversspacemanageractivity);
    }

    public void onReceive(Context context, android.content.Intent intent) {
        String crowdString = "hupan_action_crowd";
        String action = intent.getAction();
        if(crowdString.equals(action)){
            User user = (User) intent.getSerializableExtra("user");
            int crowdType = intent.getIntExtra("crowd_type", -1);
            // Because of short-circuit evaluation, showLover is called only when the crowd type is
            // 2, and the state changes only if it returns true.
            if(crowdType == 2 && activity.showLover(user)){
                activity.changeLoverManageState(3);
            }
        }

    }

}
