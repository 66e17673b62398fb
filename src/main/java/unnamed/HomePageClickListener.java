/*
 * Click handler that opens HomePageActivity from the lover space screen for any clicked view. It
 * passes no extras and does not call finish on the current activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.taobao.hupan.activity.HomePageActivity;
import com.taobao.hupan.activity.LoversSpaceManagerActivity;

public class HomePageClickListener implements View.OnClickListener {
    final LoversSpaceManagerActivity activity;

    public HomePageClickListener(final LoversSpaceManagerActivity loversspacemanageractivity) {
        super();
        activity = loversspacemanageractivity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity, HomePageActivity.class);
        activity.startActivity(intent);
    }
}
