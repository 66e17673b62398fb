/*
 * Saves the dialog index that was clicked as the server choice, both in the hupan preferences
 * under SwitchUrl and in ApiRequest.switchUrl for the running process.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.taobao.hupan.activity.EntryActivity;

public class ServerSwitchListener implements DialogInterface.OnClickListener {

    final EntryActivity mActivity;

    public ServerSwitchListener(EntryActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = mActivity.getSharedPreferences("hupan", Context.MODE_PRIVATE);
        prefs.edit().putInt("SwitchUrl", which).commit();
        // The static field takes effect for requests made in this run; the saved preference holds
        // the same value.
        ApiRequest.switchUrl = which;
    }

}
