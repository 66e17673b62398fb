/*
 * Single-method callback that receives the letter as a String.
 */
package unnamed;

/**
 * Told the letter under the finger on MyLetterListView.
 */
public interface OnLetterChangeListener {
	void scrollToLetter(String letter);
}
