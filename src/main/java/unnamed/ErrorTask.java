/*
 * Runnable posted to the handler thread that turns an unreadable response into a system-type
 * failure for the owning request, passing no data, and then finishes that request.
 */
package unnamed;

/**
 * Reports an answer that could not be read (-150 no body, -180 not JSON) as a system failure on
 * the handler thread, then finishes the request.
 */
class ErrorTask implements Runnable {

    final ResponseHandler parent;
    final int code;
    final String message;

    ErrorTask(ResponseHandler parent, int code, String message) {
        this.parent = parent;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            parent.owner.onFailure(FailType.EFAILTYPE_SYS, code, message, null);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Kept in its own try so onFinish still runs when onFailure throws; the request is never
        // left unfinished.
        try {
            parent.owner.onFinish();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
