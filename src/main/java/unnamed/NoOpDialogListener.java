/*
 * Dialog click handler for the share activity that does nothing, so the button click simply closes
 * the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.ShareActivity;

/**
 * 空的事件监听器
 * 
 */
public class NoOpDialogListener implements DialogInterface.OnClickListener {

	final ShareActivity activity;

	public NoOpDialogListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
