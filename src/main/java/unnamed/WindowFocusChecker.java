/*
 * takeSnapshot records the list's attach count; hasSameFocusState then holds only while the window
 * has focus and the current attach count still equals that snapshot.
 */
package unnamed;

import com.obrilia.android.ui.internal.HP_AbsListView;

public class WindowFocusChecker {
	private int snapshot;
	final HP_AbsListView listView;

	public void takeSnapshot() {
		this.snapshot = HP_AbsListView.getAttachCount(this.listView);
	}

	public WindowFocusChecker(HP_AbsListView listView) {
		this.listView = listView;
	}

	public boolean hasSameFocusState() {
		return this.listView.hasWindowFocus()
				&& HP_AbsListView.getCurrentAttachCount(this.listView) == this.snapshot;
	}
}
