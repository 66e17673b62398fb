/*
 * After a contacts upload succeeds, stores the parsed active contacts as the activity's
 * mDownloadMap, the phone-hash map AddFriendContactsAdapter reads for avatars and user ids. It
 * then reloads the activity from the database, and onFinish hides the progress bar.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.AddFriendFromContactsActivity;

import org.json.JSONObject;

public class UploadContactsTask extends ApiRequest{

    final AddFriendFromContactsActivity activity;

    public UploadContactsTask(AddFriendFromContactsActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        // The map is replaced before loadFromDB so the reloaded rows can draw on it.
        activity.mDownloadMap = ContactHelper.parseActiveContacts(context, json);
        activity.loadFromDB();
    }

    @Override
    public String getUrl() {
        return context.getString(R.string.url_upload_contacts);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        activity.mProgressBar.setVisibility(View.GONE);
    }
}
