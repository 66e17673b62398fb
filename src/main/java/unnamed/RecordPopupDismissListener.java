/*
 * Touch listener that closes the activity's record popup when a touch is released.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.taobao.hupan.activity.CommentBarActivity;

public class RecordPopupDismissListener implements View.OnTouchListener {

    final CommentBarActivity mActivity;

    public RecordPopupDismissListener(CommentBarActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mActivity.mRecordPopup.isShowing()) {
                mActivity.mRecordPopup.dismiss();
            }
        }
        // Always returns false, so the touch also reaches the view's other handling.
        return false;
    }

}
