package unnamed;

/**
 * Callbacks of ListViewFrameLayout's pull at the top of its list.
 */
public interface RefreshListener {
	/**
	 * Released after the listener took the whole pull.
	 */
	void onRefresh();

	/**
	 * Released: the pull is over.
	 */
	void onComplete();

	/**
	 * The list, at its top, is pulled by distanceY (negative downwards); true when the listener
	 * takes no more.
	 */
	boolean onScroll(float distanceY);
}
