/*
 * Dialog button handler for the details activity whose click does nothing. It is also the extra
 * argument of ShareDetailsReceiver's public constructor.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.ShareDetailsActivity;

/**
 * 空的监听器
 * 
 */
public class EmptyDetailsDialogListener implements DialogInterface.OnClickListener {

	final ShareDetailsActivity activity;

	public EmptyDetailsDialogListener(ShareDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
