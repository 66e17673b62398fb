/*
 * Same logout flow as LogoutDialogListener, but for dialogs raised by PlainApiRequest. It also
 * uses ApiRequest.loginActivity, so that field must be set for this path too.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.obrilia.android.activity.BaseActivityManager;
import com.taobao.hupan.core.HupanApplication;

class PlainLogoutListener implements android.content.DialogInterface.OnClickListener {

    final PlainApiRequest owner;

    PlainLogoutListener(PlainApiRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HupanApplication.getInstance().logout();

        Intent intent = new Intent(owner.context, ApiRequest.loginActivity);
        BaseActivityManager.getInstance().recycle();
        // The login screen is started from the request's context after the tracked activities have
        // been recycled.
        owner.context.startActivity(intent);
    }

}
