/*
 * Column tracker whose top and bottom come from the list's overall column extents rather than from
 * its own children; it passes Integer.MAX_VALUE as the default bound.
 */
package unnamed;

import com.obrilia.android.ui.listview.HP_MultiColumnListView;

public class ListColumnTracker extends ColumnTracker {
    final HP_MultiColumnListView multiColumnListView;

    public ListColumnTracker(HP_MultiColumnListView listView) {
        super(listView, Integer.MAX_VALUE);
        this.multiColumnListView = listView;
    }

    @Override
    public int getBottomMost() {
        return this.multiColumnListView.getColumnsBottom();
    }

    @Override
    public int getTopMost() {
        return this.multiColumnListView.getColumnsTop();
    }
}
