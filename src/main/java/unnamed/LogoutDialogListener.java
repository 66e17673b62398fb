/*
 * Handles the OK button of the dialog that ApiRequest shows after a 401. It logs the user out,
 * recycles the activities tracked by BaseActivityManager, and then starts ApiRequest.loginActivity
 * from the request's context.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.obrilia.android.activity.BaseActivityManager;
import com.taobao.hupan.core.HupanApplication;

class LogoutDialogListener implements android.content.DialogInterface.OnClickListener {

    final ApiRequest owner;

    LogoutDialogListener(ApiRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HupanApplication.getInstance().logout();

        // The Intent is built from the owner's context before the activities are recycled, and
        // that same context is then used to start it.
        Intent intent = new Intent(owner.context, ApiRequest.loginActivity);
        BaseActivityManager.getInstance().recycle();
        owner.context.startActivity(intent);
    }

}
