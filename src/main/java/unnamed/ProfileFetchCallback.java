/*
 * Loads the logged-in user's profile, parses it into a User, writes it with a replacing database
 * call, and then picks the next screen. When the flag from LoginCallback marks a first
 * registration, the register-info screen opens with the third-party name and avatar. Otherwise
 * friends are loaded and the share list opens. Either way the helper's activity is finished.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.RegisterInfoActivity;
import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

class ProfileFetchCallback extends ApiRequest {
    final ThirdPartyLoginHelper owner;
    private boolean fromThirdParty;

    public ProfileFetchCallback(ThirdPartyLoginHelper owner, Context context, boolean fromThirdParty) {
        super(context);
        this.owner = owner;
        this.fromThirdParty = fromThirdParty;
    }

    @Override
    public String getUrl() {
        return context.getString(R.string.url_profile);
    }

    private void initAppState() {
        // Friends are loaded with the application context rather than the request's own context.
        UserDataLoader.loadFriends(context.getApplicationContext());
    }

    @Override
    public void onSuccess(JSONObject jsonObj) {
        JSONObject content = JsonUtils.getObjectFromObject(jsonObj, "data");
        User user = new User();
        ModelJsonParser.parseUser(content, user);

        DatabaseManager.getInstance().syncReplace(User.class, user.getContentValues(), true);
        if (fromThirdParty) {
            Intent intent = new Intent(context, RegisterInfoActivity.class);
            intent.putExtra("third_name", user.getUserName());
            intent.putExtra("avatar", user.getAvatar());
            intent.putExtra("from", 3);
            context.startActivity(intent);
            // Finishing the login activity removes it from the back stack once the next screen has
            // been started.
            owner.activity.finish();
        } else {
            //非首次登录直接进入首页
            initAppState();
            Intent intent = new Intent(context, ShareListActivity.class);
            context.startActivity(intent);
            owner.activity.finish();
        }
    }
}
