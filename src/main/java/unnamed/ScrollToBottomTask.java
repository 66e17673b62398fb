/*
 * Runnable that selects the row at header count minus one: with two headers, index 1.
 */
package unnamed;

class ScrollToBottomTask implements Runnable{

	final ShareListReceiver receiver;

	ScrollToBottomTask( ShareListReceiver receiver ) {
		this.receiver = receiver;
	}

	@Override
public void run() {
    receiver.activity.mListView.setSelection(receiver.activity.mListView.getHeaderViewsCount() - 1);
}
	
}
