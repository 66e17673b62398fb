package unnamed;

import android.view.View;

import com.weibo.net.WeiboDialog;

/**
 * Weibo Dialog Close Listener.
 */
public class DialogCloseListener implements View.OnClickListener {

	final WeiboDialog dialog;
	
	public DialogCloseListener(WeiboDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Invoked when a view is clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// Cancel reaches the listener first, then the dialog is dismissed, so the listener runs
		// while the dialog is still showing.
		dialog.mListener.onCancel();
		dialog.dismiss();
	}
}
