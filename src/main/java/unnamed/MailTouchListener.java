/*
 * Shows the OK button as soon as the watched view is touched.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.taobao.hupan.activity.ModifyMailActivity;

public class MailTouchListener implements View.OnTouchListener {

    final ModifyMailActivity activity;
    public MailTouchListener(ModifyMailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        activity.okBtn.setVisibility(View.VISIBLE);
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }
}
