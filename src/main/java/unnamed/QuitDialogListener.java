/*
 * Dialog click handler that calls the share list activity's quit for any button pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.ShareListActivity;

public class QuitDialogListener implements DialogInterface.OnClickListener{

	final ShareListActivity activity;

	public QuitDialogListener( ShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
		activity.quit();
	}
	
}
