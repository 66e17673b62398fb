/*
 * Sends a birthday change to the profile URL and applies it locally once the server accepts it.
 * onStart shows the settings activity's shared progress dialog, and onFinish dismisses it. On
 * success, the date text is parsed back into the activity's year, month and day fields. The text
 * is then shown in the label, set on the current user and saved to the database.
 */
package unnamed;

import android.app.ProgressDialog;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.SettingsActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class BirthdayUpdateCallback extends ApiRequest {
    final SettingsActivity activity;
    /**
     * Already-formatted date text from BirthdayDateSetListener; it is sent and displayed as it is.
     */
    String birthday;

    public BirthdayUpdateCallback(SettingsActivity activity, String birthday) {
        super(activity);
        this.activity = activity;
        this.birthday = birthday;
    }

    @Override
    public String getUrl() {
        return this.activity.getString(R.string.url_profile);
    }

    @Override
    public void onFinish() {
        // The dialog is dismissed only if it exists and is showing, so a finish without a prior
        // start does nothing.
        if((this.activity.mProgressDialog != null) && (this.activity.mProgressDialog.isShowing())) {
            this.activity.mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first request creates the dialog, non-cancelable and indeterminate, and later
        // requests reuse it with show().
        if(this.activity.mProgressDialog == null) {
            this.activity.mProgressDialog = ProgressDialog.show(this.context, null, this.activity.getString(R.string.loading), true, false);
            return;
        }

        this.activity.mProgressDialog.show();
    }

    @Override
    public void onSuccess(JSONObject response) {
        User user = HupanApplication.getInstance().getCurrentUser();
        try {
            // If parsing fails, the exception is swallowed and mYear, mMonth and mDay keep their
            // old values. The label, the user object and the database below are still updated with
            // the text.
            Date date = SimpleDateFormat.getDateInstance().parse(this.birthday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            this.activity.mYear = calendar.get(Calendar.YEAR);
            this.activity.mMonth = calendar.get(Calendar.MONTH);
            this.activity.mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        catch(Exception e) {
        }

        this.activity.mBirthday.setText(this.birthday);
        user.setBirthday(this.birthday);
        DatabaseManager.getInstance().update(User.class, user.getContentValues());
    }
}
