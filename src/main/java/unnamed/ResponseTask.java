/*
 * Posted by ResponseHandler with the parsed JSON; unlike StartTask and ProgressTask, it does not
 * check the owner's validity first.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Hands a parsed answer to the owner on the handler thread, then finishes the request. There is
 * no "code" check here: any JSON object is a success.
 */
class ResponseTask implements Runnable {

    final ResponseHandler parent;
    final JSONObject json;

    ResponseTask(ResponseHandler parent, JSONObject json) {
        this.parent = parent;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            parent.owner.onSuccess(json);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Each callback has its own try, so onFinish still runs when onSuccess throws and whatever
        // it does is not skipped.
        try {
            parent.owner.onFinish();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
