/*
 * Delivers a parsed JSON answer to the handler's owner. A "code" of 200 goes to onSuccess, while
 * any other code goes to onFailure with the server's "msg", or server_error when there is none.
 * onFinish is then called in its own try block, so it runs even when parsing or a callback throws.
 * Nothing runs once the owner is no longer valid.
 */
package unnamed;

import com.taobao.hupan.R;

import org.json.JSONObject;

class JsonResultTask implements Runnable {

    final JSONObject json;
    final ApiResponseHandler parent;

    JsonResultTask(ApiResponseHandler parent, JSONObject json) {
        this.parent = parent;
        this.json = json;
    }

    @Override
    public void run() {
        if(parent.owner.isValid()) {
            try {
                int statusCode = json.getInt("code");
                if(200 == statusCode) { // 请求成功
                    // On success, onSuccess is skipped when ActivityState.isActivityDestroyed2
                    // reports the context as destroyed, but onFinish still runs.
                    if(!ActivityState.isActivityDestroyed2(parent.owner.context))
                        parent.owner.onSuccess(json);
                } else {
                    String defMsg = parent.owner.context.getString(R.string.server_error);
                    // Example: {"code":401,"msg":"expired"} calls onFailure(EFAILTYPE_APP, 401,
                    // "expired", json), which for an ApiRequest owner shows the logout dialog.
                    String message = json.has("msg") ? json.getString("msg") : defMsg;
                    parent.owner.onFailure(FailType.EFAILTYPE_APP, statusCode, message, json);
                }
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Throwable e) {
                e.printStackTrace();
            }

            try {
                parent.owner.onFinish();
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
