/*
 * Request whose URL is the url_upload_contacts resource. A successful response goes, with the
 * application context, to ContactHelper.parseActiveContacts. onFailure is overridden with an empty
 * body and skips the base handling, so failure gets no handling here.
 */
package unnamed;

import android.content.Context;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.LoginActivity;

import org.json.JSONObject;

public class ContactsUploadCallback extends ApiRequest {
    final LoginActivity activity;

    public ContactsUploadCallback(final LoginActivity loginActivity, final Context context) {
        super(context);
        activity = loginActivity;
    }

    public void onSuccess(JSONObject jsonobject)
    {
        ContactHelper.parseActiveContacts(activity.getApplicationContext(), jsonobject);
    }

    public void onFailure(FailType failtype, int i, String s, JSONObject jsonobject)
    {
    }

    public String getUrl()
    {
        return context.getString(R.string.url_upload_contacts);
    }

}
