/*
 * Checks that CustomItemizedOverlay adds one child view to the MapView for each item. Each view is
 * placed by MapView.LayoutParams at its item's GeoPoint with BOTTOM_CENTER alignment.
 * changeOverlayGeopoint then moves only the view added under the given id. Child 0 belongs to id 7
 * and child 1 to id 8.
 */
package com.taobao.hupan.map.route;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.taobao.hupan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomItemizedOverlayTest {

    @Test
    public void headViewStandsOnTheMapAtItsPointAndMovesByItsId() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MapView map = new MapView(activity, null);
        CustomItemizedOverlay<CustomOverlayItem> overlay = new CustomItemizedOverlay<CustomOverlayItem>(
                activity.getResources().getDrawable(R.drawable.add_icon), map);
        // The id is given both to the item and to addOverlay, and changeOverlayGeopoint later
        // finds the view by that id.
        overlay.addOverlay(new CustomOverlayItem(new GeoPoint(30250000, 120500000), "", "", 7, null), 7);
        overlay.addOverlay(new CustomOverlayItem(new GeoPoint(30300000, 120500000), "", "", 8, null), 8);
        assertEquals(2, map.getChildCount());

        overlay.changeOverlayGeopoint(new GeoPoint(30260000, 120510000), 7);
        // Id 9 was never added, so this call moves nothing; child 1 keeps its original point and
        // child 0 keeps the point just set for id 7.
        overlay.changeOverlayGeopoint(new GeoPoint(0, 0), 9);
        View head = map.getChildAt(0);
        MapView.LayoutParams lp = (MapView.LayoutParams) head.getLayoutParams();
        assertEquals("30260000,120510000", lp.point.toString());
        assertEquals(MapView.LayoutParams.BOTTOM_CENTER, lp.alignment);
        assertEquals("30300000,120500000",
                ((MapView.LayoutParams) map.getChildAt(1).getLayoutParams()).point.toString());
    }
}
