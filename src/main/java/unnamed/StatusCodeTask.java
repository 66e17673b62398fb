/*
 * Hands an HTTP status to the handler owner's onStatusCode, but only while the owner is still
 * valid. Any exception from that callback is printed and not passed on. For an ApiRequest owner,
 * this turns into a system failure followed by onFinish.
 */
package unnamed;

class StatusCodeTask implements Runnable {

    final ApiResponseHandler parent;
    final int status;

    StatusCodeTask(ApiResponseHandler parent, int statusCode) {
        this.parent = parent;
        this.status = statusCode;
    }

    @Override
    public void run() {
        if(parent.owner.isValid()) {
            try {
                parent.owner.onStatusCode(status);
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
