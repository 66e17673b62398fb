/*
 * Click handler whose action depends on mLoverState. In state 1 it calls findFriend. In state 3
 * with a non-null mLoverInfo, it opens TAHomePageActivity for the lover's user id with is_friend
 * false. In any other state it does nothing.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.taobao.hupan.activity.LoversSpaceManagerActivity;
import com.taobao.hupan.activity.TAHomePageActivity;

public class LoverSpaceClickListener implements View.OnClickListener {
    final LoversSpaceManagerActivity activity;

    public LoverSpaceClickListener(final LoversSpaceManagerActivity loversspacemanageractivity) {
        super();
        activity = loversspacemanageractivity;
    }

    public void onClick(View view) {
        if(activity.mLoverState == 1)
            activity.findFriend();
        else
            if(activity.mLoverState == 3 && activity.mLoverInfo != null)
            {
                Intent intent = new Intent(activity, TAHomePageActivity.class);
                intent.putExtra("user_id", activity.mLoverInfo.getUserId());
                intent.putExtra("is_friend", false);
                activity.startActivity(intent);
            }
    }
}
