/*
 * Runnable that calls initCommentBar(true, true) on the comment bar activity each time it runs.
 */
package unnamed;

import com.taobao.hupan.activity.CommentBarActivity;

public class CommentBarInitTask implements Runnable {

    final CommentBarActivity mActivity;

    public CommentBarInitTask(CommentBarActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.initCommentBar(true, true);
    }
}
