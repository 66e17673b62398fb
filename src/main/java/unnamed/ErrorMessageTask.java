package unnamed;

/**
 * Reports an answer that could not be read (-150 no body, -180 not JSON) as a system failure with
 * its message on the handler thread, then finishes the request. It is skipped when the owner is
 * not valid, and callback errors are only logged.
 */
class ErrorMessageTask implements Runnable {

    final ApiResponseHandler parent;
    final int code;
    final String message;

    ErrorMessageTask(ApiResponseHandler parent, int code, String message) {
        this.parent = parent;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // isValid is read once, so onFinish still runs after onFailure even if onFailure leaves
        // the request invalid.
        if(parent.owner.isValid()) {
            try {
                parent.owner.onFailure(FailType.EFAILTYPE_SYS, code, message, null);
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Throwable e) {
                e.printStackTrace();
            }
            // A separate try keeps onFinish running when onFailure throws.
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
