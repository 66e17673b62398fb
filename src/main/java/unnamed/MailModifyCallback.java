/*
 * Handles the reply to an e-mail change request. When data.update is true, it stores
 * activity.mailStr as the current user's address, marks the mail as checked, saves the user and
 * closes the screen. Any other reply shows a short error toast.
 */
package unnamed;

import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ModifyMailActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class MailModifyCallback extends ApiRequest{

    final ModifyMailActivity activity;
    public MailModifyCallback(ModifyMailActivity activity) {
        super(activity);
        this.activity = activity;

    }

    @Override
    public void onSuccess(JSONObject jsonobject) {
        if(JsonUtils.getBooleanFromObject(JsonUtils.getObjectFromObject(jsonobject,
                "data"), "update")){
            Toast.makeText(context, activity.getString(R.string.validate_hint_mail),
                    Toast.LENGTH_LONG).show();

            User user = HupanApplication.getInstance().getCurrentUser();
            user.setEmail(activity.mailStr);
            user.setMailCheck(true);
            // Writing the user's content values back through DatabaseManager keeps the change
            // beyond the in-memory user object.
            DatabaseManager.getInstance().update(User.class, user.getContentValues());

            activity.finish();
        }else {
            Toast.makeText(context,
                    activity.getString(R.string.validate_error), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public String getUrl() {
        return  activity.getString(R.string.activite_mail);
    }


    @Override
    public void onFinish() {
        super.onFinish();
        // isClick is cleared after the base class's finish handling has run.
        activity.isClick = false;
    }
}
