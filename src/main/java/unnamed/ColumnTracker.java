/*
 * Tracks one column of a multi-column list by its left edge. Children whose left equals
 * columnLeft, plus views the list reports as fixed, are the ones measured by getTopMost and
 * getBottomMost and shifted by offsetChildren. When the column has none of them, the extents fall
 * back to topLimit and bottomLimit.
 */
package unnamed;

import android.view.View;

import com.obrilia.android.ui.listview.HP_MultiColumnListView;

public class ColumnTracker {
    private int bottomLimit;
    private int columnLeft;
    private int defaultBound;
    final HP_MultiColumnListView listView;
    private int topBound;
    private int topLimit;

    public ColumnTracker(HP_MultiColumnListView listView, int defaultBound) {
        this.listView = listView;
        this.topLimit = 0;
        this.bottomLimit = 0;
        this.defaultBound = defaultBound;
    }

    /**
     * The static setters return the value they store, so callers can use them inside expressions.
     */
    public static int setTopBound(ColumnTracker tracker, int value) {
        tracker.topBound = value;
        return value;
    }

    public static int setColumnLeft(ColumnTracker tracker, int value) {
        tracker.columnLeft = value;
        return value;
    }

    public int getColumnLeft() {
        return this.columnLeft;
    }

    /**
     * An offset of zero is skipped, since it would move nothing.
     */
    public void offsetChildren(int offset) {
        if (offset != 0) {
            int childCount = this.listView.getChildCount();
            int i = 0;
            while (i < childCount) {
                View child = this.listView.getChildAt(i);
                if (child.getLeft() == this.columnLeft || this.listView.isFixedView(child)) {
                    child.offsetTopAndBottom(offset);
                }
                i++;
            }
        }
    }

    public int getTopBound() {
        return this.topBound;
    }

    public int getDefaultBound() {
        return this.defaultBound;
    }

    /**
     * Returns the highest bottom among the column's children; e.g. bottoms of 300 and 420 give
     * 420.
     */
    public int getBottomMost() {
        int bottomMost = Integer.MIN_VALUE;
        int childCount = this.listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.listView.getChildAt(i);
            if ((child.getLeft() == this.columnLeft || listView.isFixedView(child)) && bottomMost < child.getBottom()) {
                bottomMost = child.getBottom();
            }
        }
        if (bottomMost == Integer.MIN_VALUE) {
            return this.bottomLimit;
        }
        return bottomMost;
    }

    /**
     * Returns the lowest top among the column's children, mirroring getBottomMost.
     */
    public int getTopMost() {
        int topMost = Integer.MAX_VALUE;
        int childCount = this.listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.listView.getChildAt(i);
            if ((child.getLeft() == this.columnLeft || listView.isFixedView(child)) && topMost > child.getTop()) {
                topMost = child.getTop();
            }
        }
        if (topMost == Integer.MAX_VALUE) {
            return this.topLimit;
        }
        return topMost;
    }

    /**
     * topLimit is cleared first, so an empty column makes getTopMost return 0 and bottomLimit
     * becomes 0; otherwise bottomLimit takes the column's current top.
     */
    public void resetBottomBound() {
        this.topLimit = 0;
        this.bottomLimit = getTopMost();
    }

    public void clearBounds() {
        this.topLimit = 0;
        this.bottomLimit = 0;
    }
}
