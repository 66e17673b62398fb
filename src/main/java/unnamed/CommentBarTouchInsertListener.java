/*
 * Touch listener that appends text chosen by the touched view's id to the activity's input when a
 * press is released.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.taobao.hupan.activity.CommentBarActivity;

public class CommentBarTouchInsertListener implements View.OnTouchListener {

    final CommentBarActivity mActivity;
    private boolean mTouchDown;

    public CommentBarTouchInsertListener(CommentBarActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An up only inserts once a down has been seen, and returning true consumes that up.
        // mTouchDown stays true after the first down, so any later up also inserts.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDown = true;
                break;

            case MotionEvent.ACTION_UP:
                if (mTouchDown) {
                    mActivity.appendTextToInputText(v.getId());
                    return true;
                }
                break;
        }
        return false;
    }

}
