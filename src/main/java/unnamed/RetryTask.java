/*
 * Runnable that reruns the owner's onResult for the stored page, only while the owner matchesHost;
 * any throwable is printed, not rethrown.
 */
package unnamed;

class RetryTask implements Runnable{

	final ResponseHandler pager;

	final int page;

	RetryTask( ResponseHandler pager, int page ) {
		this.pager = pager;
		this.page = page;
	}

	@Override
public void run() {
    try {
        if (pager.owner.matchesHost()) {
            pager.owner.onResult(page);
        }
    } catch (Exception e) {
        e.printStackTrace();
    } catch (Throwable e) {
        e.printStackTrace();
    }
}
	
}
