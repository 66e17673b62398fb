/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view. It draws no tiles: its draw pass draws its overlays, then its child views. A child
 * added with LayoutParams in MODE_MAP stands at its GeoPoint, placed by its alignment (Gravity
 * flags). Points map to pixels linearly: 256 * 2^zoom pixels for 360 degrees, around the centre.
 */
public class MapView extends ViewGroup {

    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double ppd = pixelsPerDegree(controller.zoom);
            out.x = (int) Math.round(getWidth() / 2.0
                    + (in.getLongitudeE6() - controller.center.getLongitudeE6()) / 1E6 * ppd);
            out.y = (int) Math.round(getHeight() / 2.0
                    - (in.getLatitudeE6() - controller.center.getLatitudeE6()) / 1E6 * ppd);
            return out;
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            return (float) (meters / 40075016.686 * 360 * pixelsPerDegree(controller.zoom));
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static double pixelsPerDegree(int zoom) {
        return 256.0 * (1 << zoom) / 360.0;
    }

    void moved() {
        requestLayout();
        invalidate();
    }

    /** There are no zoom buttons to show. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public int getZoomLevel() {
        return controller.zoom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (controller.pendingSpan != null) {
            controller.zoomToSpan(controller.pendingSpan[0], controller.pendingSpan[1]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point point = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (lp.point != null) {
                projection.toPixels(lp.point, point);
            } else {
                point.set(0, 0);
            }
            int left = point.x;
            int top = point.y;
            int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
            if (horizontal == Gravity.CENTER_HORIZONTAL) {
                left -= w / 2;
            } else if (horizontal == Gravity.RIGHT) {
                left -= w;
            }
            if (vertical == Gravity.CENTER_VERTICAL) {
                top -= h / 2;
            } else if (vertical == Gravity.BOTTOM) {
                top -= h;
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    /**
     * Overlays and child views are all that is drawn here, and no touch pans or zooms the map; the
     * Baidu MapView draws map tiles under its overlays and follows gestures.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
                Gravity.TOP | Gravity.LEFT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, null, Gravity.TOP | Gravity.LEFT);
    }

    /** Where a child view stands: at a map point (MODE_MAP), or at the top left without one. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int MODE_MAP = 0;
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public int mode = MODE_MAP;
        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
