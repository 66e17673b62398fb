/*
 * Scrolls a list toward a position in steps. start picks a mode and posts this runnable to the
 * list. Each run issues one smoothScrollBy based on an edge child and usually reposts itself until
 * the target or stop position is reached. lastVisited holds the position handled by the last step,
 * so a run that finds that same position at the edge just reposts without scrolling again. Each
 * start first calls stop, which removes pending posts.
 */
package unnamed;

import android.view.View;
import android.view.ViewConfiguration;

import com.obrilia.android.ui.internal.HP_AbsListView;

/**
 * 按模式逐帧平滑滚动列表，直到到达目标位置
 */
public class SmoothScrollRunnable implements Runnable {
	private int stopPosition;
	private int lastVisited;
	private int mode;
	private int gap;
	private int duration;
	private int targetPosition;
	HP_AbsListView listView;

	public SmoothScrollRunnable(HP_AbsListView listView) {
		this.listView = listView;
		// gap is the scaled fading edge length, the margin each step leaves between the watched
		// child and the list edge; each scroll lasts 200 ms.
		this.gap = ViewConfiguration.get(listView.getContext()).getScaledFadingEdgeLength();
		this.duration = 200;
	}

	/**
	 * Scrolls until position is shown: mode 1 moves down to it, mode 2 up to it; a position
	 * already shown starts nothing. A position past the end counts as the last item.
	 */
	public void start(int position) {
		stop();
		// Clamps to a valid index; e.g. with 50 items, position 80 becomes 49.
		position = Math.max(0, Math.min(position, this.listView.itemCount - 1));
		int first = this.listView.firstPosition;
		int last = first + this.listView.getChildCount() - 1;
		if(position <= first) {
			this.mode = 2;
		} else if(position >= last) {
			this.mode = 1;
		} else {
			return;
		}
		this.targetPosition = position;
		this.stopPosition = -1;
		this.lastVisited = -1;
		this.listView.postOnAnimation(this);
	}

	/**
	 * Like start(int), but stops before boundPosition leaves the list: mode 3 moves down until
	 * the target or the bound is the first shown, mode 4 up until one of them is second to last.
	 */
	public void start(int position, int boundPosition) {
		if(boundPosition < 0) {
			start(position);
			return;
		}
		stop();
		int first = this.listView.firstPosition;
		int last = first + this.listView.getChildCount() - 1;
		if(position < first) {
			this.mode = 4;
			this.stopPosition = Math.max(position, boundPosition);
		} else if(position > last) {
			this.mode = 3;
			this.stopPosition = Math.min(position, boundPosition);
		} else {
			return;
		}
		this.targetPosition = position;
		this.lastVisited = -1;
		this.listView.postOnAnimation(this);
	}

	public void stop() {
		this.listView.removeCallbacks(this);
	}

	@Override
	public void run() {
		// This local gap is the list height and shadows the field; this.gap is the edge margin.
		int gap = this.listView.getHeight();
		int start = this.listView.firstPosition;
		switch(this.mode) {
		case 4:
			// Mode 4 watches the second-to-last child, moving content down until that child's top
			// sits gap above the list bottom. Once the stop position is reached, the child's
			// bottom is brought to height minus gap; e.g. height 1000, gap 20 and bottom 900 give
			// smoothScrollBy(-80).
			int childScale = this.listView.getChildCount() - 2;
			if(childScale >= 0) {
				int i = start + childScale;
				if(i == this.lastVisited) {
					this.listView.postOnAnimation(this);
					break;
				}
				View child = this.listView.getChildAt(childScale);
				int childHeight = child.getHeight();
				int childTop = child.getTop();
				int bottom = gap - childTop;
				this.lastVisited = i;
				int extraScroll;
				if(i > this.stopPosition) {
					extraScroll = -(bottom - this.gap);
					this.listView.smoothScrollBy(extraScroll, this.duration);
					this.listView.postOnAnimation(this);
				} else {
					bottom = gap - this.gap;
					childTop += childHeight;
					extraScroll = bottom - childTop;
					if(extraScroll > 0) {
						this.listView.smoothScrollBy(-extraScroll, this.duration);
					}
				}
			}
			break;
		case 3:
			int childCount = this.listView.getChildCount();
            // Mode 3 ends when the first shown position is stopPosition, at most one child is
            // shown, or the last item is on screen.
            if (start == this.stopPosition || childCount <= 1 || start + childCount >= listView.itemCount) {
                break;
            }
            int nextPos = start + 1;
            if (nextPos == lastVisited) {
                this.listView.postOnAnimation(this);
            } else {
                View child = listView.getChildAt(1);
                int childHeight = child.getHeight();
                int childTop = child.getTop();
                int newTop = this.gap;

                // Before the stop position, child 1's bottom is scrolled up to gap from the top,
                // never backwards. At the stop position, child 1's top is brought to gap; e.g. top
                // 150 with gap 20 scrolls by 130.
                if (nextPos < stopPosition) {
                    int bottom = childTop + childHeight - newTop;
                    listView.smoothScrollBy(Math.max(0, bottom), duration);
                    lastVisited = nextPos;
                    listView.postOnAnimation(this);
                } else if (childTop > newTop) {
                    listView.smoothScrollBy(childTop - newTop, duration);
                }
            }
			break;
		case 2:
				if(start == this.lastVisited) {
					this.listView.postOnAnimation(this);
				} else {
					View child = this.listView.getChildAt(0);
					if(child != null) {
						int extraScroll = child.getTop();
						// The first child's top goes to gap, or to the top padding at position 0;
						// e.g. top -50 with gap 20 scrolls by -70. Steps repeat while the first
						// position is past the target, and nothing happens when there is no child.
						int newTop = start > 0 ? this.gap : this.listView.listPadding.top;
						extraScroll = extraScroll - newTop;
						this.listView.smoothScrollBy(extraScroll, this.duration);
						this.lastVisited = start;
						if(start > this.targetPosition) {
							this.listView.postOnAnimation(this);
						}
					}
				}
			break;
		case 1:
			childCount = this.listView.getChildCount() - 1;
			int i = start + childCount;
			if(childCount >= 0) {
				if(i == this.lastVisited) {
					this.listView.postOnAnimation(this);
					break;
				}
				View child = this.listView.getChildAt(childCount);
				int childHeight = child.getHeight();
				// childTop here is the room from the last child's top to the list bottom. E.g.
				// height 1000, top 950, child height 100 and gap 20 give 50, and a scroll of 20 +
				// 100 - 50 = 70, leaving the child's bottom gap above the list bottom (or the
				// bottom padding for the last item).
				int childTop = gap - child.getTop();
				int newTop = i < this.listView.itemCount - 1 ? this.gap : this.listView.listPadding.bottom;
				int n = childHeight - childTop;
				newTop = newTop + n;
				this.listView.smoothScrollBy(newTop, this.duration);
				this.lastVisited = i;
				if(i < this.targetPosition) {
					this.listView.postOnAnimation(this);
				}
			}
			break;
		default:
			break;
	}

	}
}
