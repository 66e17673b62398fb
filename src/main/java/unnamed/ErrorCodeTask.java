/*
 * Unlike ErrorMessageTask, it neither checks the owner's validity nor calls onFinish. So
 * onStatusCode runs even for a request that is no longer valid.
 */
package unnamed;

/**
 * Delivers a transport error code (an HTTP status or a negative code) on the handler thread.
 * Callback errors are only logged.
 */
class ErrorCodeTask implements Runnable {

    final ResponseHandler parent;
    final int code;

    ErrorCodeTask(ResponseHandler parent, int code) {
        this.parent = parent;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            parent.owner.onStatusCode(code);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
