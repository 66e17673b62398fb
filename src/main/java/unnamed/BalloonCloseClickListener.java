/*
 * Hides one balloon when its close control is clicked: the overlay's balloon map is looked up by
 * the key given at construction, and the matching view is set to GONE so it also stops taking
 * layout space.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.map.route.BalloonItemizedOverlay;
import com.taobao.hupan.map.route.BalloonOverlayView;

public class BalloonCloseClickListener implements View.OnClickListener {

    final BalloonItemizedOverlay overlay;
    final long itemKey;

    public BalloonCloseClickListener(BalloonItemizedOverlay overlay, long itemKey) {
        this.overlay = overlay;
        this.itemKey = itemKey;
    }

    @Override
    public void onClick(View v) {
        BalloonOverlayView balloonView = (BalloonOverlayView) this.overlay.mBallOvlMap.get(itemKey);
        balloonView.setVisibility(View.GONE);
    }

}
