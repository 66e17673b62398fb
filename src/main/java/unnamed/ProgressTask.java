/*
 * Posted by ApiResponseHandler to report one progress value to its owner on the handler thread.
 */
package unnamed;

/**
 * Delivers upload or download progress, in percent, on the handler thread. It is skipped when
 * the owner is not valid, and callback errors are only logged.
 */
class ProgressTask implements Runnable {

    final ApiResponseHandler parent;
    final int progress;

    ProgressTask(ApiResponseHandler parent, int progress) {
        this.parent = parent;
        this.progress = progress;
    }

    @Override
    public void run() {
        // The owner's validity is checked when the task runs, not when it was posted, so an owner
        // that became invalid in between gets nothing.
        if(parent.owner.isValid()) {
            try {
                parent.owner.onResult(progress);
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
