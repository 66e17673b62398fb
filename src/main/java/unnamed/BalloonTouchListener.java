/*
 * Gives a balloon's main layout a pressed look while it is touched. On down, the background
 * drawable gets the pressed state and the touch position is stored; on up, the state is cleared.
 * Both events are consumed, and other actions return false.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.map.route.BalloonItemizedOverlay;

public class BalloonTouchListener implements View.OnTouchListener {

    float downX;
    float downY;

    final BalloonItemizedOverlay overlay;

    public BalloonTouchListener(BalloonItemizedOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The touched view's parent must contain a view with id balloon_main_layout; its
        // background, if it has one, is what changes state.
        View parent = (View) v.getParent();
        View layout = parent.findViewById(R.id.balloon_main_layout);
        Drawable bg = layout.getBackground();


        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (bg != null) {
                // setState returns true only when the drawable's look changes, so it is redrawn
                // only then.
                if (bg.setState(new int[]{android.R.attr.state_pressed})) {
                    bg.invalidateSelf();
                }
            }
            downX = event.getX();
            downY = event.getY();
            return true;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (bg != null) {
                if (bg.setState(new int[]{})) {
                    bg.invalidateSelf();
                }
            }
            if (Math.abs(downX - event.getX()) < 40
                    && Math.abs(downY - event.getY()) < 40) {
            }

            return true;
        }

        return false;
    }


}
