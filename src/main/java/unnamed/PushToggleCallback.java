/*
 * Sends one push-notification toggle to the push-message URL. When the server reports success, the
 * toggle's icon is updated and its checked state is cached as 1 or 0. The cache key is chosen from
 * the string stored in the toggle's tag.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.ToggleButton;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.SettingsActivity;

import org.json.JSONObject;

public class PushToggleCallback extends ApiRequest {
    final SettingsActivity activity;
    /**
     * The toggle whose state was sent; it already shows the user's choice before the response
     * arrives.
     */
    private ToggleButton toggle;

    public PushToggleCallback(SettingsActivity activity, ToggleButton toggle) {
        super(activity);
        this.activity = activity;
        this.toggle = toggle;
    }

    @Override
    public String getUrl() {
        return this.activity.getString(R.string.url_push_msg);
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Without a true "status" under "data", neither the icon nor the cache changes.
        if(JsonUtils.getBooleanFromObject(JsonUtils.getObjectFromObject(response, "data"), "status")) {
            if(this.toggle.isChecked()) {
                this.toggle.setBackgroundResource(R.drawable.toggle_open);
            }
            else {
                this.toggle.setBackgroundResource(R.drawable.toggle_close);
            }

            // The toggle's tag holds its request key; the cache is the int the settings screen reads
            String key = (String)this.toggle.getTag();
            if(!TextUtils.isEmpty(key)) {
                // "reply" maps to notify_replay_me and "invited" to notify_add_me. Any other
                // non-empty tag, such as "receive_share", falls through to notify_share_to_me. An
                // empty or null tag writes nothing.
                String prefKey = "reply".equals(key) ? "notify_replay_me" : "invited".equals(key) ? "notify_add_me" : "notify_share_to_me";
                this.activity.mSp.edit().putInt(prefKey, this.toggle.isChecked() ? 1 : 0).commit();
                return;
            }
        }
    }
}
