/*
 * AsyncTask that, on its background thread, loads the local contacts through ContactHelper and
 * turns them into a JSON string. When ContactHelper.syncContacts then reports false, it sends that
 * string as a form through a ContactsUploadCallback. doInBackground ignores its arguments and
 * delegates to uploadContacts, so onPostExecute never receives a result to act on.
 */
package unnamed;

import android.os.AsyncTask;

import com.taobao.hupan.activity.LoginActivity;
import com.taobao.hupan.model.Contact;

import java.util.ArrayList;

/**
 * Uploads local contacts in the background. The return value is always null.
 */
public class UploadLocalContactsTask extends AsyncTask {
    final LoginActivity activity;

    public UploadLocalContactsTask(final LoginActivity loginActivity) {
        super();
        activity = loginActivity;
    }

    /**
     * The varargs are never read, and doInBackground passes none.
     */
    protected String uploadContacts(final String... strings) {
        ArrayList<Contact> contacts = ContactHelper.loadLocalContacts(activity.getApplicationContext());
        // Nothing is sent when loading returned null or found no contacts.
        if (contacts != null && contacts.size() > 0) {
            String dataString = ContactHelper.contactsToJson(contacts);
            // The form upload runs only when syncContacts returns false.
            if (!ContactHelper.syncContacts(activity.getApplicationContext(), dataString, contacts)) {
                RequestParams params = new RequestParams();
                // The form carries the JSON under data, need_result set to true, and a PUT key
                // with an empty value.
                params.put("data", dataString.toString());
                params.put("need_result", Boolean.valueOf(true));
                params.put("PUT", "");
                ContactsUploadCallback cb = new ContactsUploadCallback(activity, activity.getApplicationContext());
                cb.sendForm(params);
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return uploadContacts();
    }
}
