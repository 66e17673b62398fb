/*
 * Posted by ResponseHandler. It checks matchesHost when it runs on the handler thread, so a
 * request that stopped matching between post and run gets no onStart.
 */
package unnamed;

/**
 * Tells the owner on the handler thread that the request has started. Skipped when the owner may
 * no longer answer; callback errors are only logged.
 */
class CompleteTask implements Runnable {

    final ResponseHandler parent;

    CompleteTask(ResponseHandler parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            if (parent.owner.matchesHost()) {
                parent.owner.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
