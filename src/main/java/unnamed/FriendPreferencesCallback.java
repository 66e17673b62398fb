/*
 * Sends the friend-visibility preference to the preferences URL. When the server reports success,
 * the toggle's icon is updated and its current checked state is cached under
 * "notify_friend_preferences".
 */
package unnamed;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.SettingsActivity;

import org.json.JSONObject;

public class FriendPreferencesCallback extends ApiRequest {
    final SettingsActivity activity;

    public FriendPreferencesCallback(SettingsActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public String getUrl() {
        return this.activity.getString(R.string.url_preferences);
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Only a true "status" inside "data" counts as accepted. Otherwise the toggle keeps
        // whatever checked state the user gave it, and nothing is cached.
        if(JsonUtils.getBooleanFromObject(JsonUtils.getObjectFromObject(response, "data"), "status")) {
            if(this.activity.mPreferences.isChecked()) {
                this.activity.mPreferences.setBackgroundResource(R.drawable.toggle_open);
            }
            else {
                this.activity.mPreferences.setBackgroundResource(R.drawable.toggle_close);
            }

            // The cached value is the toggle's current state, not a value read from the response.
            this.activity.mSp.edit().putBoolean("notify_friend_preferences", this.activity.mPreferences.isChecked()).commit();
        }
    }
}
