/*
 * Turns each transport event into a Runnable posted to the owner's handler. onStart goes to
 * StartTask, onProgress to ProgressTask and onError to StatusCodeTask. A body goes to
 * JsonResultTask, or to ErrorMessageTask when it cannot be read. Nothing reaches the owner on the
 * calling thread, so the owner sees events in the order they were posted.
 */
package unnamed;

import com.taobao.hupan.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network-side listener for one ApiRequest. Every callback is posted to owner.handler, so the
 * request's own callbacks run on that handler's thread.
 */
class ApiResponseHandler implements ResponseListener {

    private boolean canceled;
    final ApiRequest owner;

    ApiResponseHandler(ApiRequest owner) {
        this.owner = owner;
        this.canceled = false;
    }

    @Override
    public void onError(int statusCode) {
        owner.handler.post(new StatusCodeTask(this, statusCode));
    }

    @Override
    public void onResponse(byte[] bytes) {
        String errorMsg = null;
        int errorCode = 0;
        JSONObject json = null;
        String str;

        // A null body is reported as -150. A body that is not UTF-8 JSON is reported as -180. Both
        // use the network_execute_error text.
        errorMsg = owner.context.getString(R.string.network_execute_error);
        // The defaults are set before parsing so the null-body case needs no branch of its own. A
        // parse failure then overwrites the code with -180.
        errorCode = -150;
        try {
            if(bytes != null) {
                // An unsupported charset or invalid JSON text both land in the catch. Example: a
                // body of "<html>" makes JSONObject throw and yields -180.
                str = new String(bytes, "UTF-8");
                json = new JSONObject(str);
            }
        } catch(Exception e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(R.string.network_execute_error);
            errorCode = -180;
            json = null;
            // Clearing bytes sends the dispatch below to the error branch.
            bytes = null;
        }

        // The post itself is wrapped, so a failure to hand the task over is only logged and never
        // reaches the network caller.
        try {
            if(bytes == null) {
                owner.handler.post(new ErrorMessageTask(this, errorCode, errorMsg));
            } else {
                owner.handler.post(new JsonResultTask(this, json));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The url parameter carries the body bytes that onResponse parses.
     */
    @Override
    public void onComplete(byte[] url, Map<String, List<String>> headers) {
        // Response headers are ignored, and handling matches the body-only overload.
        this.onResponse(url);
    }

    @Override
    public boolean isCancelled() {
        return this.canceled;
    }

    @Override
    public void onStart() {
        // Start and progress are posted too, so they keep their place before the result in the
        // handler's queue.
        owner.handler.post(new StartTask(this));
    }

    @Override
    public void onProgress(int progress) {
        owner.handler.post(new ProgressTask(this, progress));
    }

}
