/*
 * Long-press handler for the details screen's topic text. It saves the pressed view as the
 * activity's topic text and shows a dialog whose copy button runs CopyTextListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareDetailsActivity;

public class TopicLongClickListener implements View.OnLongClickListener {
	final ShareDetailsActivity activity;

	public TopicLongClickListener(ShareDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		// The cast requires the listener to be attached to TextViews; CopyTextListener reads this
		// field later.
		activity.mTopicText = (TextView) v;
		new AlertDialog.Builder(activity.mContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(activity.getString(R.string.toast_title))
				.setMessage(activity.getString(R.string.copy_hint))
				.setPositiveButton(activity.getString(R.string.copy),
						new CopyTextListener(this)).setNegativeButton(
						R.string.cancel_btn, null).show();
		return true;
	}
}
