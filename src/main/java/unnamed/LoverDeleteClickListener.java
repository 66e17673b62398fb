/*
 * Click handler that calls the activity's DelLoverMember only while mLoverState is 4; in any other
 * state the click does nothing.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.LoversSpaceManagerActivity;

public class LoverDeleteClickListener implements View.OnClickListener {
    final LoversSpaceManagerActivity activity;

    public LoverDeleteClickListener(final LoversSpaceManagerActivity loversspacemanageractivity) {
        super();
        activity = loversspacemanageractivity;
    }

    public void onClick(View view) {
        if(activity.mLoverState == 4)
            activity.DelLoverMember();
    }
}
