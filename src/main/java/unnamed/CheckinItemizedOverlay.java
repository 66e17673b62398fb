/*
 * Map overlay backed by a local item list: createItem and size both read mItems, so the overlay
 * shows exactly what that list holds.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.taobao.hupan.activity.CheckinBemapActivity;

import java.util.ArrayList;

public class CheckinItemizedOverlay extends ItemizedOverlay<OverlayItem> {
    /**
     * No code in this class adds items, so the list stays empty here.
     */
    private final ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();
    final CheckinBemapActivity mActivity;

    public CheckinItemizedOverlay(CheckinBemapActivity activity, Context context, MapView mMapView, Drawable defaultMarker) {
        // boundCenterBottom anchors the marker drawable at its bottom centre on the map point.
        super(boundCenterBottom(defaultMarker));
        mActivity = activity;
        // Besides building the overlay, the constructor writes the given context into the
        // activity's mContext.
        mActivity.mContext = context;
        // populate makes the base class read size and createItem; with an empty list nothing is
        // added.
        this.populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mItems.get(i);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass is skipped, so markers are drawn only in the non-shadow pass.
        if (!shadow) {
            super.draw(canvas, mapView, shadow);
        }
    }

}
