/*
 * Shows popup balloon views and head views on a Baidu map, each kept in a map keyed by a long id
 * and added to the MapView as a child view anchored at a geographic point. A subclass sets
 * currentFocusedItem and then calls createAndDisplayBallOverlay or createAndDisplayHeadOverlay.
 * These reuse the stored view for that id or build one through the overridable factory methods.
 * Showing a balloon first hides every balloon of this overlay and the current balloon of the other
 * balloon overlays on the map.
 */
package com.taobao.hupan.map.route;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.taobao.hupan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
    /**
     * A subclass sets this before a createAndDisplay call; both methods read its point without a
     * null check.
     */
    protected int currentFocusedIndex;
    protected Item currentFocusedItem;
    protected MapView mapView;
    /**
     * The balloon shown last; hideBalloon and bringBalloonToFront act only on this one.
     */
    private BalloonOverlayView<Item> mBalloonView;
    /**
     * Once created, a balloon stays in this map and in the MapView; this class only hides it.
     */
    public Map<Long, BalloonOverlayView<Item>> mBallOvlMap;
    protected Map<Long, BalloonOverlayView<Item>> mHeadOvlMap;
    private View clickRegion;
    private View closeRegion;
    /**
     * Stays true, so each new balloon's close region gets a click listener instead of being
     * hidden.
     */
    private boolean showClose = true;
    final MapController mMapController;
    private static boolean isInflating = false;
    /**
     * Create a new BalloonItemizedOverlay
     * 
     * @param defaultMarker - A bounded Drawable to be drawn on the map for each item in the overlay.
     * @param mapView - The view upon which the balloon will be displayed.
     */
    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
        mMapController = mapView.getController();

        mBallOvlMap = new HashMap<Long, BalloonOverlayView<Item>>();
        mHeadOvlMap = new HashMap<Long, BalloonOverlayView<Item>>();
    }

    /**
     * Return a new BalloonOverlayView to be used as a balloon.
     * 
     * @return BalloonOverlayView
     */
    protected BalloonOverlayView<Item> createBallOverlayView() {
        return new BalloonOverlayView<Item>(getMapView().getContext());
    }

    protected BalloonOverlayView<Item> createHeadOverlayView() {
        return new BalloonOverlayView<Item>(getMapView().getContext());
    }


    /**
     * Returns the balloon id of the item at the given index.
     * 
     * @param index - The index of the item.
     */
    protected abstract long getBallOverlay(int index);

    /**
     * Sets the visibility of this overlay's BalloonOverlayView to GONE, effectively removing it from the view heirarchy,
     * but does not actually dispose of the object.
     */
    public void hideBalloon() {
        if (mBalloonView != null) {
            mBalloonView.setVisibility(View.GONE);
        }
        // Clearing the focus makes getFocus return null; the view stays in the MapView for reuse.
        currentFocusedItem = null;
    }

    /**
     * Hides the balloons of this overlay and of the other balloon overlays on the map.
     */
    public void hideAllBalloons() {
        if (!isInflating) {
            List<Overlay> mapOverlays = mapView.getOverlays();
            // Other overlays are scanned only when the map holds more than one overlay.
            if (mapOverlays.size() > 1) {
                hideOtherBalloons(mapOverlays);
            }
            hideBalloon();

        }
    }

    protected MapView getMapView() {
        return mapView;
    }

    /**
     * Taps are consumed without showing a balloon.
     */
    @Override
    public final boolean onTap(int index) {
        // Final and always true, so the tap counts as handled and no subclass can show a balloon
        // from it.
        return true;
    }

    @Override
    public Item getFocus() {
        return currentFocusedItem;
    }

    // Shows the balloon for the given id above the focused item; returns whether it already existed.
    protected boolean createAndDisplayBallOverlay(long ballOverlayID) {
        boolean ovlExist = true;
        mBalloonView = mBallOvlMap.get(ballOverlayID);
        if (mBalloonView == null) {
            ovlExist = false;
            mBalloonView = createBallOverlayView();
            mBallOvlMap.put(ballOverlayID, mBalloonView);
            // The balloon layout must contain balloon_inner_layout, because the result is used
            // without a null check; the close region is optional.
            clickRegion = mBalloonView.findViewById(R.id.balloon_inner_layout);
            clickRegion.setOnTouchListener(createBalloonTouchListener());
            closeRegion = mBalloonView.findViewById(R.id.balloon_close);
            if (closeRegion != null) {
                if (! showClose){
                    closeRegion.setVisibility(View.GONE);
                } else {
                    closeRegion.setOnClickListener(new BalloonCloseClickListener(ballOverlayID));
                }
            }
        }
        mBalloonView.setVisibility(View.GONE);
        
        // Every balloon of this overlay is hidden before the chosen one is shown, so only one of
        // them is visible at a time.
        for (Map.Entry<Long, BalloonOverlayView<Item>> entry : mBallOvlMap.entrySet()) {  
            entry.getValue().setVisibility(View.GONE);
        }
        
        List<Overlay> mapOverlays = mapView.getOverlays();
        if (mapOverlays.size() > 1) {
            hideOtherBalloons(mapOverlays);
        }

        if (currentFocusedItem != null) {

            mBalloonView.setData(currentFocusedItem);
        }
        // currentFocusedItem must be set by now; only setData above is guarded against null.
        GeoPoint point = currentFocusedItem.getPoint();
        // The balloon is anchored 1700 microdegrees (0.0017 degrees) north of the item so that it
        // sits above the marker: latitude 30000000 becomes 30001700.
        GeoPoint balloonPoint = new GeoPoint(point.getLatitudeE6() + 1700, point.getLongitudeE6());

        MapView.LayoutParams params = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                balloonPoint, MapView.LayoutParams.BOTTOM_CENTER);
        // MODE_MAP keeps the view tied to its geographic point while the map moves.
        params.mode = MapView.LayoutParams.MODE_MAP;
        mBalloonView.setVisibility(View.VISIBLE);
        // A view that was already added only gets new layout params; a new view is added to the
        // map view once.
        if (ovlExist) {
            mBalloonView.setLayoutParams(params);
        } else {
            this.mapView.addView(mBalloonView, params);
        }

        return ovlExist;
    }

    /**
     * Unlike a balloon, showing a head hides no other view; its bottom centre sits exactly on the
     * item's point.
     */
    protected boolean createAndDisplayHeadOverlay(long headOverlayID) {
        boolean ovlExist = true;
        BalloonOverlayView<Item> mAvatarHeadView = mHeadOvlMap.get(headOverlayID);
        if (mAvatarHeadView == null) {
            ovlExist = false;
            mAvatarHeadView = createHeadOverlayView();
            mHeadOvlMap.put(headOverlayID, mAvatarHeadView);
        }

        mAvatarHeadView.setVisibility(View.GONE);

        if (currentFocusedItem != null) {
            mAvatarHeadView.setData(currentFocusedItem);
        }
        GeoPoint point = currentFocusedItem.getPoint();

        MapView.LayoutParams params = new MapView.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
        params.mode = MapView.LayoutParams.MODE_MAP;
        mAvatarHeadView.setVisibility(View.VISIBLE);
        if (ovlExist) {
            mAvatarHeadView.setLayoutParams(params);
        } else {
            this.mapView.addView(mAvatarHeadView, params);
        }

        return ovlExist;
    }

    public void bringBalloonToFront() {
        if (mBalloonView != null) {
            mBalloonView.bringToFront();
        }
    }

    private void hideOtherBalloons(List<Overlay> overlays) {

        for (Overlay overlay : overlays) {
            // Skips itself; calling hideBalloon on the other overlays also clears their focused
            // item.
            if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
                ((BalloonItemizedOverlay<?>) overlay).hideBalloon();
            }
        }

    }

    private OnTouchListener createBalloonTouchListener() {
        return new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pressed look is drawn on the background of the sibling balloon_main_layout,
                // found through the touched view's parent.
                View l = ((View) v.getParent()).findViewById(R.id.balloon_main_layout);
                Drawable d = l.getBackground();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int[] states = {android.R.attr.state_pressed};
                    if (d.setState(states)) {
                        d.invalidateSelf();
                    }
                    // Returning true on down keeps the later events, including up, coming to this
                    // listener; any other action returns false and leaves the drawable state
                    // unchanged.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // An empty state array clears the pressed state; setState returns true only
                    // when the state changed, and only then is the drawable redrawn.
                    int newStates[] = {};
                    if (d.setState(newStates)) {
                        d.invalidateSelf();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Close the balloon popup, if the user taps the close region.
     */
    private class BalloonCloseClickListener implements OnClickListener {
    	
    	private long mBallOvlID;
    	
    	public BalloonCloseClickListener(long ovlID) {
    		mBallOvlID = ovlID;
    	}

        @Override
        public void onClick(View v) {
        	// 只隐藏对应的气泡
            currentFocusedItem = null;
            // Looks up the balloon for its own id at click time and only hides it, so
            // createAndDisplayBallOverlay can reuse it later.
            BalloonOverlayView<Item> mBalloonView = mBallOvlMap.get(mBallOvlID);
            mBalloonView.setVisibility(View.GONE);
        }
    }

    public static boolean isInflating() {
        return isInflating;
    }
    
    protected void animateTo(int mapOverlayID, GeoPoint geoPoint) {
    	// Pans the map to the point through the controller taken at construction.
    	mMapController.animateTo(geoPoint);
    }
}
