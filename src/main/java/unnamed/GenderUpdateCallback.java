/*
 * Sends a gender change to the profile URL. isSendGender is set on the settings activity while the
 * request runs; SettingsHandler reads it to hold back further changes. Success saves the new
 * gender to the current user and the database. Failure sets the radio buttons back to the stored
 * gender.
 */
package unnamed;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.SettingsActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class GenderUpdateCallback extends ApiRequest {
    final SettingsActivity activity;
    private String gender;

    public GenderUpdateCallback(SettingsActivity activity, String gender) {
        super(activity);
        this.activity = activity;
        this.gender = gender;
    }

    @Override
    public String getUrl() {
        return this.activity.getString(R.string.url_profile);
    }

    @Override
    public void onFailure(FailType failType, int code, String message, JSONObject response) {
        super.onFailure(failType, code, message, response);
        // Restore the radio buttons to the stored gender
        User user = HupanApplication.getInstance().getCurrentUser();
        if(this.activity.getString(R.string.man).equals(user.getGender())) {
            this.activity.mMaleButton.setChecked(true);
            return;
        }

        if(!this.activity.getString(R.string.women).equals(user.getGender())) {
            return;
        }

        this.activity.mFemailButton.setChecked(true);
    }

    @Override
    public void onFinish() {
        // Cleared on every finish, so SettingsHandler's delayed retries can send the pending
        // gender.
        this.activity.isSendGender = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.activity.isSendGender = true;
    }

    @Override
    public void onSuccess(JSONObject response) {
        User user = HupanApplication.getInstance().getCurrentUser();
        // The local user changes only here, after the server accepts. Until then, SettingsHandler
        // still compares against the old gender.
        user.setGender(this.gender);
        DatabaseManager.getInstance().update(User.class, user.getContentValues());
    }
}
