/*
 * Long-press handler that opens the activity's record popup, but first checks for a network.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.CommentBarActivity;

public class CommentBarLongClickListener implements View.OnLongClickListener {

    final CommentBarActivity mActivity;

    public CommentBarLongClickListener(CommentBarActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onLongClick(View v) {

        // With no network a toast is shown and true consumes the long press; otherwise the popup
        // is shown and false leaves the event to other handlers.
        if (!NetworkUtil.isNetworkAvailable(mActivity.mContext)) {
            Toast.makeText(mActivity.mContext, mActivity.mContext.getString(R.string.network_null), Toast.LENGTH_SHORT)
                 .show();
            return true;
        }

        mActivity.mRecordPopup.show();
        return false;
    }

}
