/*
 * Base for the app's requests that run on HttpLoader. It sets the same headers and token
 * parameters as ApiRequest. Its hooks for fetch, result, message, prepare and finish all do
 * nothing. showError handles a 401 with a logout dialog backed by PlainLogoutListener, and
 * otherwise shows a network toast. Unlike ApiRequest, it never shows the server's own error text
 * and never rewrites the server URL.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PlainApiRequest extends HttpLoader {

    public PlainApiRequest(Context context) {
        super(context);
        // A new headers map gets User-Agent only when it is first created. deviceId is added to
        // any map that lacks it.
        if(headers == null) {
            headers = new ConcurrentHashMap<String, String>();
            headers.put("User-Agent", ApplicationHelper.getUserAgent());
        }
        if(!headers.containsKey("deviceId")) {
            headers.put("deviceId", ApplicationHelper.getDeviceId());
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> param = new ConcurrentHashMap<String, String>();
        if(HupanApplication.getInstance().getLoginedUserInfo() != null) {
            // Just as in ApiRequest, the userId is set lazily from the logged-in user, and token,
            // userId and the utf-8 charset go into a new map on each call.
            if(this.getUserId() == null) {
                String userId = Long.toString(HupanApplication.getInstance().getLoginedUserInfo().getUserId());
                this.setUserId(userId);
            }
            param.put("token", HupanApplication.getInstance().getLoginedUserInfo().getToken());
            param.put("userId", String.valueOf(HupanApplication.getInstance().getLoginedUserInfo().getUserId()));
        }
        param.put("_input_charset", "utf-8");
        return param;
    }

    @Override
    public void showError(FailType failType, int statusCode, String error) {
        if(failType == FailType.EFAILTYPE_APP && 401 == statusCode) {
            if(Activity.class.isInstance(context) && !((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context).setTitle(context.getString(R.string.login_out_title))
                        .setMessage(context.getString(R.string.login_out_message))
                        .setPositiveButton(R.string.ok_btn, new PlainLogoutListener(this)).show();
            }
            return;
        }

        if(Activity.class.isInstance(context) && !((Activity) context).isFinishing()) {
            // Only two messages are possible here: no network, or a generic execution error,
            // whatever error text was passed in.
            if(!NetworkUtil.isNetworkAvailable(context)) {
                Toast.makeText(context, context.getString(R.string.network_null), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.network_execute_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void fetch() {

    }

    @Override
    public void onResult(int statusCode) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onFinish() {

    }

}
