/*
 * Picture-source handler whose pick branch crops with the fixed values 1, 1, 360 and 360. The
 * caller's request code goes only to that crop. The camera branch keeps code 20 and records the
 * path on the helper.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

class PickerSizeListener implements DialogInterface.OnClickListener {
	final ImagePickerHelper owner;
	final Activity activity;
	final int requestCode;

	PickerSizeListener(ImagePickerHelper owner, Activity activity, int requestCode) {
		this.owner = owner;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case 0:
			owner.selectedPath = (ImageChooser.takePhoto(activity, 20));
			break;

		case 1:
			ImageChooser.pickAndCropImage(activity, 1, 1, 360, 360, requestCode);
			break;

		default:
			break;
		}
	}
}
