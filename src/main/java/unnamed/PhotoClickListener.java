/*
 * Opens TouchImageViewActivity when a photo shown on the map is tapped.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.taobao.hupan.activity.MapShowActivity;
import com.taobao.hupan.touchimage.TouchImageViewActivity;

class PhotoClickListener implements View.OnClickListener {

    final PhotoOverlayView overlay;
    final MapShowActivity activity;
    PhotoClickListener(PhotoOverlayView overlay, MapShowActivity activity) {
        this.overlay = overlay;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(overlay.activity, TouchImageViewActivity.class);
        // The URL sent is always the first entry of the activity's mUrls, not the url the overlay
        // was built with.
        intent.putExtra("url", overlay.activity.mUrls[0]);
        overlay.activity.startActivity(intent);
    }
}
