/*
 * Loads the friend-visibility preference from the preferences URL. It sets the settings toggle's
 * checked state and icon from the server value and caches the value under
 * "notify_friend_preferences".
 */
package unnamed;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.SettingsActivity;

import org.json.JSONObject;

public class SettingsPreferencesCallback extends ApiRequest {
    final SettingsActivity activity;

    public SettingsPreferencesCallback(SettingsActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public String getUrl() {
        return this.activity.getString(R.string.url_preferences);
    }

    @Override
    public void onFailure(FailType failType, int code, String message, JSONObject response) {
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONObject preferencesType = JsonUtils.getObjectFromObject(JsonUtils.getObjectFromObject(response, "data"), "preferences_type");
        // Without a "preferences_type" object, nothing changes. The server value replaces the
        // toggle's state, whereas FriendPreferencesCallback caches the state the user set.
        if(preferencesType != null) {
            boolean seeFriend = JsonUtils.getBooleanFromObject(preferencesType, "see_friend");
            this.activity.mPreferences.setChecked(seeFriend);
            if(this.activity.mPreferences.isChecked()) {
                this.activity.mPreferences.setBackgroundResource(R.drawable.toggle_open);
            }
            else {
                this.activity.mPreferences.setBackgroundResource(R.drawable.toggle_close);
            }

            // The cache gets the server's value directly, which equals the toggle's state just set
            // above.
            this.activity.mSp.edit().putBoolean("notify_friend_preferences", seeFriend).commit();
        }
    }
}
