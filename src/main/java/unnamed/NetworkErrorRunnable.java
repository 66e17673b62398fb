/*
 * Clears the login activity's isRequesting flag. Only when the progress dialog is showing does it
 * dismiss the dialog and toast network_execute_error. With no dialog shown, the flag is still
 * cleared but no message appears.
 */
package unnamed;

import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.LoginActivity;

public class NetworkErrorRunnable implements Runnable {
    final LoginActivity activity;

    private NetworkErrorRunnable(final LoginActivity loginActivity) {
        super();
        activity = loginActivity;
    }

    public NetworkErrorRunnable(final LoginActivity loginActivity, final LoginActivityInner param) {
        this(loginActivity);
    }

    public void run() {
        activity.isRequesting = false;
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
            Toast.makeText(activity.mContext, R.string.network_execute_error, Toast.LENGTH_SHORT).show();
        }
    }
}
