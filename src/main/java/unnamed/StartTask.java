/*
 * Posted by ApiResponseHandler so that the owner's onStart runs on the handler thread.
 */
package unnamed;

/**
 * Tells the owner on the handler thread that the request has started. It is skipped when the
 * owner is not valid, and callback errors are only logged.
 */
class StartTask implements Runnable {

    final ApiResponseHandler parent;

    StartTask(ApiResponseHandler parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Validity is tested when the task runs, so an owner invalidated after posting is not
        // started.
        if(parent.owner.isValid()) {
            try {
                parent.owner.onStart();
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
