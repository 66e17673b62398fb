/*
 * Sends a nickname change to the profile URL. On success it saves the name to the current user and
 * the database, then closes the inline editor: it hides the keyboard, copies the name into the
 * text view, and swaps the edit field back to the text view.
 */
package unnamed;

import android.view.View;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.SettingsActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class NicknameUpdateCallback extends ApiRequest {
    final SettingsActivity activity;
    private String nickname;

    public NicknameUpdateCallback(SettingsActivity activity, String nickname) {
        super(activity);
        this.activity = activity;
        this.nickname = nickname;
    }

    @Override
    public String getUrl() {
        return this.activity.getString(R.string.url_profile);
    }

    @Override
    public void onSuccess(JSONObject response) {
        User user = HupanApplication.getInstance().getCurrentUser();
        user.setUserName(this.nickname);
        DatabaseManager.getInstance().update(User.class, user.getContentValues());
        // The keyboard is hidden using the edit field's window token, before that field is set to
        // GONE below.
        this.activity.mImm.hideSoftInputFromWindow(this.activity.mNameEdit.getWindowToken(), 0);
        this.activity.mNameText.setText(this.nickname);
        this.activity.mNameEdit.setVisibility(View.GONE);
        this.activity.mNameText.setVisibility(View.VISIBLE);
    }
}
