/*
 * Submits the new password and, when the server confirms it, sends the user to log in again; other
 * answers leave the screen as it is.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.LoginActivity;
import com.taobao.hupan.activity.SetNewPwdActivity;

import org.json.JSONObject;

public class SetNewPasswordCallback extends ApiRequest {
    /**
     * The screen that sent the request; it supplies the URL string and is closed on success.
     */
    final SetNewPwdActivity activity;

    public SetNewPasswordCallback(SetNewPwdActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public String getUrl() {
        // The URL is a string resource, so it is read through the activity rather than built here.
        return this.activity.getString(R.string.url_setting_password);
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Only a true data.status counts as success. Otherwise nothing happens, not even a
        // message.
        if(JsonUtils.getBooleanFromObject(JsonUtils.getObjectFromObject(response, "data"), "status")) {
            // The confirmation toast is shown before the screen changes.
            Toast.makeText(this.context, this.context.getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show();
            // Sends the user back to login after the password change.
            Intent intent = new Intent(this.activity, LoginActivity.class);
            this.activity.startActivity(intent);
            this.activity.finish();
            // Called after finish() so the right-slide animation applies to this exit.
            this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
