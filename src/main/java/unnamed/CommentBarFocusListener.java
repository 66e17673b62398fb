/*
 * Focus listener that calls initCommentBar(true, false) on the activity when a view gains focus;
 * losing focus does nothing.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.CommentBarActivity;

public class CommentBarFocusListener implements View.OnFocusChangeListener {

    final CommentBarActivity mActivity;

    public CommentBarFocusListener(CommentBarActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mActivity.initCommentBar(true, false);
        }
    }

}
