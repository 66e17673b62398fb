/*
 * Balloon overlay that keeps CustomOverlayItem objects in a list and uses the custom balloon and
 * head views. Each added item becomes the focused item and gets a head view keyed by the given id,
 * and changeOverlayGeopoint later moves that head. draw is empty, so markers are not painted and
 * only the child views show.
 */
package com.taobao.hupan.map.route;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * 客制化的地图覆盖图层。
 */
public class CustomItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<CustomOverlayItem> {

    private ArrayList<CustomOverlayItem> mOverlays = new ArrayList<CustomOverlayItem>();

    public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        // boundCenter gives the marker bounds centred on the item's point.
        super(boundCenter(defaultMarker), mapView);
    }

    @Override
    protected CustomOverlayItem createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }

    public void addOverlay(CustomOverlayItem overlay, long ovlID) {
        mOverlays.add(overlay);
        // The new item sits at index size-1 (index 2 when two were already present). It is focused
        // before the head view is built, because that call reads currentFocusedItem.
        currentFocusedIndex = mOverlays.size() - 1;
        currentFocusedItem = createItem(currentFocusedIndex);
        createAndDisplayHeadOverlay(ovlID);
        // populate makes the base overlay read the items again through size and createItem.
        populate();
    }

    public void changeOverlayGeopoint(GeoPoint geoPoint, long ovlID) {
        BalloonOverlayView<CustomOverlayItem> mHeadOvl = mHeadOvlMap.get(ovlID);
        // Unknown ids are ignored. The existing params object is changed in place and set again,
        // so the view is laid out at the new point.
        if (mHeadOvl != null) {
            MapView.LayoutParams params = (MapView.LayoutParams)mHeadOvl.getLayoutParams();
            params.point = geoPoint;
            params.mode = MapView.LayoutParams.MODE_MAP;
            mHeadOvl.setLayoutParams(params);
            mHeadOvl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

    }

    @Override
    protected BalloonOverlayView<CustomOverlayItem> createBallOverlayView() {
        return new CustomBalloonOverlayView<CustomOverlayItem>(getMapView().getContext());
    }

    @Override
    protected BalloonOverlayView<CustomOverlayItem> createHeadOverlayView() {
        return new CustomHeadOverlayView<CustomOverlayItem>(getMapView().getContext());
    }

    @Override
    protected long getBallOverlay(int i) {
        return mOverlays.get(i).getUserID();
    }

}
