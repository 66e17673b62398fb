/*
 * A callback for a state change that passes an int flag and accompanying text.
 */
package unnamed;

public interface StateChangeListener {
    public void onStateChanged(int flag, String text);
}
