/*
 * Negative-button handler of the optional upgrade dialog. It takes no action, so declining only
 * closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class UpgradeCancelListener implements DialogInterface.OnClickListener {
	final UpgradeDialogHelper upgradeDialogHelper;

	UpgradeCancelListener(UpgradeDialogHelper app) {
		upgradeDialogHelper = app;
	}

	public void onClick(DialogInterface dialog, int which) {

	}
}
