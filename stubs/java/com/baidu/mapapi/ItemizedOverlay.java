/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Draws a marker at each of its items; the subclass hands out the items and populate() takes them. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Bounds the drawable so that the middle of its bottom edge sits on the point. */
    protected static Drawable boundCenterBottom(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h, w - w / 2, 0);
        return drawable;
    }

    /** Bounds the drawable so that its middle sits on the point. */
    protected static Drawable boundCenter(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return drawable;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Point point = new Point();
        Rect bounds = defaultMarker.copyBounds();
        for (Item item : items) {
            mapView.getProjection().toPixels(item.getPoint(), point);
            defaultMarker.setBounds(bounds.left + point.x, bounds.top + point.y, bounds.right + point.x,
                    bounds.bottom + point.y);
            defaultMarker.draw(canvas);
        }
        defaultMarker.setBounds(bounds);
    }

    /**
     * No tap ever reaches this here, as MapView handles no touches, and getFocus always gives
     * null; the Baidu SDK calls onTap with the tapped item's index.
     */
    protected boolean onTap(int index) {
        return false;
    }

    public Item getFocus() {
        return null;
    }
}
