/*
 * Receives each AudioPlayer state: 1 idle, 2 failed, 3 playing, 4 finished.
 */
package unnamed;

public interface PlayerStateListener {

	void onStateChanged(int what);

}
