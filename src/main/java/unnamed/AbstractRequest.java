/*
 * Base for HTTP-style requests: a subclass supplies the URL and the fetch, and startRequest runs
 * fetch and then onFinish. Any throwable from either step is printed and swallowed, so the caller
 * never sees a failure. Static state (the API host and the common parameters) is shared by every
 * request. Each instance binds a Handler to the main looper, which lets subclasses post results to
 * the UI thread. buildUrl joins getUrl, the subclass's fixed getParams and the per-call params
 * into one query string.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractRequest {

    /**
     * Global to all requests; matchesHost compares it with the per-request id.
     */
    private static String apiHost = null;
    public static Map<String, String> commonParams;
    /**
     * One cached pool shared by every request instance, so its threads are reused across requests.
     */
    protected static ExecutorService executor = Executors.newCachedThreadPool();
    protected Context context;
    private String requestId = null;
    protected Handler handler = null;
    protected ResponseListener callback = null;

    AbstractRequest(Context context) {
        this.context = context;
        if (this.context != null) {
            // Uses the context's main looper, or the process main looper when context is null, so
            // posted callbacks run on the UI thread in both cases.
            handler = new Handler(this.context.getMainLooper());
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static void setApiHost(String apiHost) {

        AbstractRequest.apiHost = apiHost;
    }

    public static String getApiHost() {
        return apiHost;
    }

    /**
     * Default adds no fixed parameters, and buildUrl then uses only the per-call params.
     */
    public Map<String, String> getParams() {
        return null;
    }

    public abstract String getUrl();

    public abstract void onPrepare();

    public abstract void fetch();

    public abstract void onResult(int resultCode);

    public abstract void onFinish();

    public void showError(FailType type, int resultCode, String errorMsg) {
        String str = "resultCode=" + resultCode;
        str += ",errMsg=" + errorMsg;
        Toast.makeText(context, str, Toast.LENGTH_LONG)
                .show();
    }


    public void startRequest() {
        // A fresh random id is assigned on every start, replacing any earlier one.
        setRequestId(UUID.randomUUID().toString());
        try {
            fetch();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Kept in its own try so onFinish still runs when fetch throws.
        try {
            onFinish();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    protected String buildUrl(RequestParams params) throws Exception {
        String url = getUrl();
        if (url == null)
            throw new Exception("not sepcified url");
        url = url.trim();
        StringBuffer buf = new StringBuffer(url);
        if (-1 == url.indexOf('?')) {
            buf.append('?');
        } else if (!url.endsWith("&")) {
            buf.append('&');
        }
        Map<String, String> paramMap = getParams();
        if (paramMap == null) {
            if (params != null) {
                buf.append(params.toString());
            }
            return buf.toString();
        }
        // Fixed params go first, then '&' and the per-call params, so both sets share one query
        // string.
        RequestParams localParams = new RequestParams(paramMap);
        buf.append(localParams.toString());
        if (params != null) {
            buf.append('&');
            buf.append(params.toString());
        }
        return buf.toString();
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * True when no request id is set. Otherwise it is true only if the API host is non-null and
     * equal to the request id.
     */
    public boolean matchesHost() {
        boolean canResponse = true;
        if (!TextUtils.isEmpty(getRequestId())) {
            if (getApiHost() == null) {
                canResponse = false;
            } else if (!getApiHost().equals(getRequestId())) {
                canResponse = false;
            }
        }
        return canResponse;
    }
}
