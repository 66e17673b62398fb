/*
 * Positive-button handler of the optional upgrade dialog. It opens the download URL in an
 * ACTION_VIEW activity. The URL is read from ApplicationHelper at click time, where
 * CheckVersionTask stored it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obrilia.android.core.ApplicationHelper;

/**
 * Optional upgrade listener
 */
class OptionalUpgradeDownloadListener implements DialogInterface.OnClickListener {
	final UpgradeDialogHelper upgradeDialogHelper;
	final Context context;

	OptionalUpgradeDownloadListener(UpgradeDialogHelper app, Context context) {
		upgradeDialogHelper = app;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationHelper.getDownloadUrl()));
		context.startActivity(openBrowser);
	}
}
