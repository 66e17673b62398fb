/*
 * Single-method callback interface. Implementers react in onLoadHistory, which takes no arguments
 * and returns nothing.
 */
package unnamed;

public interface LoadHistoryListener {

	void onLoadHistory();
}
