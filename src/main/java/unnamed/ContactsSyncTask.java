/*
 * The background step loads the phone book, turns it into JSON, stores it through ContactHelper
 * and returns that JSON or null, and the UI step branches on the result. On success the stored
 * list is shown from the database before the upload starts, and the same JSON text is sent.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.taobao.hupan.activity.AddFriendFromContactsActivity;
import com.taobao.hupan.model.Contact;

import java.util.ArrayList;

/**
 * Reads and stores the phone book in the background, then shows it and uploads it with
 * UploadContactsTask, as UploadLocalContactsTask does for the login screen. An empty phone book is
 * reported with showFail.
 */
public class ContactsSyncTask extends AsyncTask<String, Void, String> {
    final AddFriendFromContactsActivity activity;

    public ContactsSyncTask(AddFriendFromContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... strings) {
        // A null list and an empty list are treated alike and skip both the JSON step and the
        // sync.
        ArrayList<Contact> contacts = ContactHelper.loadLocalContacts(activity.getApplicationContext());
        if (contacts == null || contacts.size() == 0) {
            return null;
        }
        String dataString = ContactHelper.contactsToJson(contacts);
        ContactHelper.syncContacts(activity.getApplicationContext(), dataString, contacts);
        return dataString;
    }

    @Override
    protected void onPostExecute(String dataString) {
        if (dataString == null) {
            // Only the failure path hides the progress bar here.
            activity.mProgressBar.setVisibility(View.GONE);
            activity.showFail();
            return;
        }
        activity.loadFromDB();
        RequestParams params = new RequestParams();
        params.put("data", dataString);
        // The upload also carries need_result set to true and a PUT field with an empty value, all
        // as form fields.
        params.put("need_result", Boolean.valueOf(true));
        params.put("PUT", "");
        // The activity is passed twice, once as the screen and once as the Context.
        new UploadContactsTask(activity, activity).sendForm(params);
    }
}
