/*
 * Listener passed to the network layer for one BaseRequest. Each callback is turned into a task
 * posted on the owner's handler, so the work runs on that handler's thread. Response bytes are
 * decoded as UTF-8 JSON. Missing bytes or bytes that do not parse become an ErrorTask with a code
 * and message, and valid JSON becomes a ResponseTask.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class ResponseHandler implements ResponseListener {
    final BaseRequest owner;
    /**
     * False from construction and changed only through setCancelled; isCancelled reports it to the
     * caller.
     */
    private boolean cancelled;

    ResponseHandler(BaseRequest owner) {
        super();
        this.owner = owner;
        this.cancelled = false;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void onStart() {
        this.owner.handler.post(new CompleteTask(this));
    }

    @Override
    public void onError(int code) {
        this.owner.handler.post(new ErrorCodeTask(this, code));
    }

    @Override
    public void onProgress(int progress) {
        this.owner.handler.post(new RetryTask(this, progress));
    }

    @Override
    public void onResponse(byte[] data) {
        String message;
        int code;
        JSONObject json;
        // A null body means no data arrived and is reported as code -150 "connect fail".
        if(data == null) {
            json = null;
            code = -150;
            message = "connect fail";
        }
        else {
            try {
                json = new JSONObject(new String(data, "UTF-8"));
                code = -150;
                message = "connect fail";
            }
            catch(Exception e) {
                // Body is not valid JSON: report it as a failure
                e.printStackTrace();
                code = -180;
                // Clearing data sends this case to the error branch below with code -180.
                data = null;
                json = null;
                message = "not validate json";
            }
        }

        if(data == null) {
            this.owner.handler.post(new ErrorTask(this, code, message));
        }
        else {
            this.owner.handler.post(new ResponseTask(this, json));
        }
    }

    @Override
    public void onComplete(byte[] data, Map<String, List<String>> headers) {
        // The headers are ignored; a completed request takes the same path as onResponse.
        this.onResponse(data);
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
