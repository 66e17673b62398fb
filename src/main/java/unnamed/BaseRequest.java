/*
 * Gives every request its own ResponseHandler as callback and picks the network task for the
 * chosen send method. The subclass supplies getUrl and the event callbacks. If building the URL
 * throws, the failure is reported at once on the calling thread through onFailure and then
 * onFinish, and no task is queued.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * A request whose answer is a JSON object. It is sent on the shared executor in one of three
 * ways: execute (GET with the params in the query string), sendForm (multipart POST) or sendJson
 * (POST of a JSON body). The answer and every other event reach the callbacks on the main thread.
 */
public abstract class BaseRequest extends AbstractRequest {

    /**
     * Static, so a single value is shared by every request in the process.
     */
    private static String userId = null;
    /**
     * Extra HTTP headers handed to every task. The field stays null unless a subclass assigns it
     * before a send method is called.
     */
    protected Map<String, String> headers = null;

    public BaseRequest(Context context) {
        super(context);
        // Network events reach this request's callbacks through this handler.
        callback = new ResponseHandler(this);
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        BaseRequest.userId = userId;
    }

    /**
     * Sets the user id only while none is known.
     */
    public static void initUserId(String userId) {
        if (BaseRequest.userId == null) {
            BaseRequest.userId = userId;
        }
    }

    /**
     * Whether answers may still be delivered to this request.
     */
    public boolean isValid() {
        return matchesHost();
    }

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onStatusCode(int statusCode);

    public abstract void onFailure(FailType type, int code, String error, JSONObject json);

    public void onSuccess(JSONObject json) {
    }

    /**
     * These AbstractRequest hooks do nothing here, and subclasses may override them.
     */
    @Override
    public void onPrepare() {
    }

    @Override
    public void fetch() {
    }

    @Override
    public void onResult(int progress) {
    }

    /**
     * GET of getUrl with getParams and params in the query string.
     */
    public void execute(RequestParams params) {
        try {
            // buildUrl puts params into the query string, so nothing is sent as a body.
            String url = buildUrl(params);
            executor.execute(new FileDownloadRequest(url, url, callback, headers));
        } catch (Exception e) {
            failToStart(e);
        }
    }

    /**
     * POST of params (text fields and files) as multipart/form-data.
     */
    public void sendForm(RequestParams params) {
        try {
            // The fields travel in the multipart body, so buildUrl gets null instead of params.
            String url = buildUrl(null);
            executor.execute(new MultipartUploadTask(url, url, callback, headers, params));
        } catch (Exception e) {
            failToStart(e);
        }
    }

    /**
     * POST of the JSON text of json as the body.
     */
    public void sendJson(JSONObject json) {
        try {
            // The JSON travels in the body, so here too the URL is built without extra params.
            String url = buildUrl(null);
            executor.execute(new JsonPostTask(url, url, callback, headers, json));
        } catch (Exception e) {
            failToStart(e);
        }
    }

    // The URL could not be built: reported like ApiRequest does, as system failure -101.
    private void failToStart(Exception e) {
        e.printStackTrace();
        // onFinish runs only if onFailure returned without throwing, since both share one try.
        try {
            onFailure(FailType.EFAILTYPE_SYS, -101, e.getMessage(), null);
            onFinish();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
