/*
 * Click listener for a TouchImageViewActivity dialog. It holds the activity but takes no action on
 * click.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.touchimage.TouchImageViewActivity;

public class SaveDialogCancelListener implements android.content.DialogInterface.OnClickListener {
	final TouchImageViewActivity activity;

	public SaveDialogCancelListener(TouchImageViewActivity touchImageViewActivity) {
		activity = touchImageViewActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
