/*
 * A plain LinearLayout that keeps a reference to the map activity; PhotoOverlayView inflates its
 * photo overlay into one.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

import com.taobao.hupan.activity.MapShowActivity;

public class MapOverlayLayout extends LinearLayout {

    final MapShowActivity activity;
    public MapOverlayLayout(MapShowActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
