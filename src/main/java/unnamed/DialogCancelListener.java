/*
 * Cancel listener for a TouchImageViewActivity dialog. It holds the activity, but onCancel takes
 * no action.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.touchimage.TouchImageViewActivity;

public class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
	final TouchImageViewActivity activity;

	public DialogCancelListener(TouchImageViewActivity touchImageViewActivity) {
		activity = touchImageViewActivity;
	}

	public void onCancel(DialogInterface dialog) {
	}
}
