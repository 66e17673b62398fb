/*
 * ListView subclass with hooks to release and restore ImageViewEx bitmaps in its rows:
 * recycleItemImages walks every attached descendant and recycles each ImageViewEx, while
 * reloadItemImages only requests a redraw through invalidate.
 */
package com.obrilia.android.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrilia.android.image.ImageViewEx;

public class ListViewEx extends ListView
{

    public ListViewEx(Context context)
    {
        super(context);
    }

    public ListViewEx(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ListViewEx(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * Depth-first over attached children only, so scrap rows that are not children are not
     * reached.
     */
    private void recycleViewGroupImage(final ViewGroup view) {
		final int count = view.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = view.getChildAt(i);
			if (ViewGroup.class.isInstance(v)) {
				recycleViewGroupImage((ViewGroup) v);
			} else if (ImageViewEx.class.isInstance(v)) {
				((ImageViewEx) v).recycleFromActivityStop();
			}
		}
	}
    
    public void recycleItemImages() {
    	recycleViewGroupImage(this);
    }

    public void reloadItemImages() {
    	invalidate();
    }

}
