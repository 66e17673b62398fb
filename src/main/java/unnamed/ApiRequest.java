/*
 * Base class for the app's API calls; it adds login and device data to each request, picks a
 * server and reports failures to the user. The constructor fills the shared headers and loads the
 * server choice; after that, sendForm and sendJson build the URL, add the token fields and hand a
 * task to the executor. Results come back through ApiResponseHandler into onFailure and onFinish.
 * On a 401 from the server, onFailure shows a dialog whose button runs LogoutDialogListener, which
 * opens loginActivity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class ApiRequest extends BaseRequest {

    /**
     * Target of the login Intent started by both logout listeners. It must be set through
     * setLoginActivity before a 401 can occur.
     */
    public static Class<?> loginActivity = null;

    private static String publishUrl;
    private static String testUrl1;
    private static String testUrl2;
    private static String testUrl3;
    private static String testUrl4;
    private static String testUrl5;
    /**
     * -1 means not yet loaded. The first constructor reads it from the "hupan" SharedPreferences
     * key "SwitchUrl", with 0 as the default, and every later instance shares that value.
     */
    public static int switchUrl = -1; // 0 release, others for test
    /**
     * The test URLs are loaded, and replaceUrl rewrites URLs, only while this is true.
     */
    public static boolean debugMode = false;

    public ApiRequest(Context context) {
        super(context);
        // The user id comes from the current user when one exists; otherwise getParams sets it
        // later from the logged-in user.
        User u = HupanApplication.gInstance.getCurrentUser();
        if(u != null) {
            String userId = Long.toString(u.getUserId());
            this.initUserId(userId);
        }
        // The handler wraps this request, and its tasks call back into onStatusCode, onSuccess,
        // onFailure and onFinish.
        callback = new ApiResponseHandler(this);
        // A new headers map is created only when none exists. deviceId is added on its own check,
        // so an existing map keeps its entries and also gains deviceId.
        if(headers == null) {
            headers = new ConcurrentHashMap<String, String>();
            headers.put("User-Agent", ApplicationHelper.getUserAgent());
        }
        if(!headers.containsKey("deviceId")) {
            headers.put("deviceId", ApplicationHelper.getDeviceId());
        }
        initConfig(context);
    }

    private void initConfig(Context context) {
        if(switchUrl < 0) {
            SharedPreferences sp = context.getSharedPreferences("hupan", Context.MODE_PRIVATE);
            switchUrl = sp.getInt("SwitchUrl", 0);
        }
        if(ApiRequest.debugMode) {
            // All URLs are reloaded together as soon as any of the checked ones is null, so every
            // test slot matches the current resources.
            if(ApiRequest.publishUrl == null || testUrl1 == null || testUrl2 == null
                    || testUrl3 == null || testUrl4 == null) {
                ApiRequest.publishUrl = context.getString(R.string.url_hupan_publish);
                ApiRequest.testUrl1 = context.getString(R.string.url_hupan_test1);
                ApiRequest.testUrl2 = context.getString(R.string.url_hupan_test2);
                ApiRequest.testUrl3 = context.getString(R.string.url_hupan_test3);
                ApiRequest.testUrl4 = context.getString(R.string.url_hupan_test4);
                ApiRequest.testUrl5 = context.getString(R.string.url_hupan_test5);
            }
        }
    }

    public static void setLoginActivity(Class<?> loginActivity) {
        ApiRequest.loginActivity = loginActivity;
    }

    /**
     * In debug mode, the first match of publishUrl in the URL is swapped for the test URL chosen
     * by switchUrl, for example switchUrl 2 selects testUrl2. Values 0 and anything above 5 leave
     * the URL unchanged.
     */
    private String replaceUrl(String url) throws Exception {
        if(ApiRequest.debugMode) {
            switch(switchUrl) {
                case 1:
                    url = url.replaceFirst(publishUrl, testUrl1);
                    break;
                case 2:
                    url = url.replaceFirst(publishUrl, testUrl2);
                    break;
                case 3:
                    url = url.replaceFirst(publishUrl, testUrl3);
                    break;
                case 4:
                    url = url.replaceFirst(publishUrl, testUrl4);
                    break;
                case 5:
                    url = url.replaceFirst(publishUrl,testUrl5);
                case 0:
                default:
                    break;
            }
        }
        // This guard raises an exception if the switch was never loaded, which cannot happen once
        // a constructor has run initConfig.
        if(ApiRequest.switchUrl < 0)
            throw new Exception("uninit Switch_Url");
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        // A new map is built on each call. It holds token and userId only when a user is logged
        // in, and _input_charset always.
        Map<String, String> param = new ConcurrentHashMap<String, String>();
        if(HupanApplication.getInstance().getLoginedUserInfo() != null) {
            // As a side effect, the request's userId is filled from the logged-in user if it is
            // still unset.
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
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onStatusCode(int statusCode) {
        // The answer did not arrive (an HTTP status other than 200, or an I/O error).
        onFailure(FailType.EFAILTYPE_SYS, statusCode, null, null);
        // onFinish runs after the failure so the finish hook also fires when no answer arrived.
        onFinish();
    }

    @Override
    public void onFailure(FailType type, int code, String error, JSONObject json) {
        // An application-level 401 ends the session. The dialog replaces the toast, and its button
        // logs out and opens the login screen.
        if(type == FailType.EFAILTYPE_APP && 401 == code) {
            // The dialog and the toasts are shown only when the context is an Activity that is
            // still alive, because a finishing or non-Activity context gets no UI.
            if(Activity.class.isInstance(context) && !((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context).setTitle(context.getString(R.string.login_out_title))
                        .setMessage(context.getString(R.string.login_out_message))
                        .setPositiveButton(R.string.ok_btn, new LogoutDialogListener(this)).show();
            }
            return;
        }

        if(Activity.class.isInstance(context) && !((Activity) context).isFinishing()) {
            // The message is chosen in order: no network gives network_null, an empty server
            // message gives a generic error, and otherwise the server's own text is shown.
            if(!NetworkUtil.isNetworkAvailable(context)) {
                Toast.makeText(context, context.getString(R.string.network_null), Toast.LENGTH_SHORT).show();
            } else if(TextUtils.isEmpty(error)) {
                Toast.makeText(context, context.getString(R.string.network_execute_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void sendForm(RequestParams param) {
        // In a form upload, the token fields travel in the form body, so the URL is built with no
        // query parameters and ends in "?".
        if(HupanApplication.getInstance().getLoginedUserInfo() != null) {
            param.put("token", HupanApplication.getInstance().getLoginedUserInfo().getToken());
            param.put("userId", String.valueOf(HupanApplication.getInstance().getLoginedUserInfo().getUserId()));
        }
        param.put("_input_charset", "utf-8");
        try {
            String url = this.buildRequestUrl(null);
            executor.execute(new MultipartUploadTask(url, url, callback, headers, param));
        } catch(Exception e) {
            e.printStackTrace();
            try {
                onFailure(FailType.EFAILTYPE_SYS, -101,
                        context.getString(R.string.http_create_error), null);
                onFinish();
            } catch(Exception e1) {
                e1.printStackTrace();
            } catch(Throwable e1) { // catch exception in onFailure/onFinish
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void sendJson(JSONObject jsonObj) {
        try {
            // buildUrl also appends getParams to the query string, so for JSON posts token and
            // userId are sent both in the URL and in the body.
            String url = this.buildUrl((RequestParams) null);
            if(HupanApplication.getInstance().getLoginedUserInfo() != null) {
                jsonObj.put("token", HupanApplication.getInstance().getLoginedUserInfo().getToken());
                jsonObj.put("userId", String.valueOf(HupanApplication.getInstance().getLoginedUserInfo().getUserId()));
            }
            jsonObj.put("_input_charset", "utf-8");
            executor.execute(new JsonPostTask(url, url, callback, headers, jsonObj));
        } catch(Exception e) {
            e.printStackTrace();
            try {
                onFailure(FailType.EFAILTYPE_SYS, -101, "创建线程失败", null);
                onFinish();
            } catch(Exception e1) {
                e1.printStackTrace();
            } catch(Throwable e1) { // catch exception in onFailure/onFinish
                e1.printStackTrace();
            }

        }
    }

    @Override
    protected String buildUrl(RequestParams params) {
        try {
            String url = replaceUrl(getUrl());
            if(url == null)
                throw new Exception("not sepcified url");
            url = url.trim();
            StringBuffer sb = new StringBuffer(url);
            if(-1 == url.indexOf('?')) {
                sb.append("?");
            } else {
                if(!url.endsWith("&"))
                    sb.append("&");
            }
            Map<String, String> param = this.getParams();
            if(param == null) {
                if(params != null)
                    sb.append(params.toString());
            } else {
                RequestParams rp1 = new RequestParams(param);
                sb.append(rp1.toString());
                if(params != null) {
                    sb.append("&");
                    sb.append(params.toString());
                }
            }
            return sb.toString();
        } catch(Throwable e) {
            // replaceUrl throws a checked Exception. rethrow passes it out unchanged even though
            // buildUrl declares nothing.
            throw rethrow(e);
        }
    }

    /**
     * Unlike buildUrl, this adds only the given params and not getParams, and it lets exceptions
     * propagate to the caller.
     */
    protected String buildRequestUrl(RequestParams params) throws Exception {
        String url = getUrl();
        url = replaceUrl(url);
        if(url == null)
            throw new Exception("not sepcified url");
        url = url.trim();
        StringBuffer sb = new StringBuffer(url);
        if(-1 == url.indexOf('?')) {
            sb.append("?");
        } else {
            if(!url.endsWith("&"))
                sb.append("&");
        }
        if(params != null)
            sb.append(params.toString());
        return sb.toString();
    }

    // rethrows the original throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is and
        // this method never returns.
        throw (T) thrown;
    }
}
