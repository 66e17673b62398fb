/*
 * Plain picture-source handler. Item 0 takes a photo and records its path on the helper. Item 1
 * picks an existing image without cropping. Both use fixed request codes, 20 and 21.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

class PickerClickListener implements DialogInterface.OnClickListener {
	final ImagePickerHelper owner;
	final Activity activity;

	PickerClickListener(ImagePickerHelper owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			owner.selectedPath = (ImageChooser.takePhoto(activity, 20));
			break;

		case 1:
			ImageChooser.pickImage(activity, 21);
			break;

		default:
			break;
		}
	}
}
