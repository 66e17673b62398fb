/*
 * Handles the choice made in the picture-source dialog. Item 0 starts camera capture and stores
 * the returned path on the owning helper. Item 1 starts pick-and-crop with the four stored sizes.
 * Any other index does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

class CropPickerListener implements DialogInterface.OnClickListener {
	final ImagePickerHelper owner;
	final Activity activity;
	final int outputX;
	final int outputY;
	final int outputWidth;
	final int outputHeight;

	CropPickerListener(ImagePickerHelper owner, Activity activity, int outputX, int outputY, int outputWidth, int outputHeight) {
		this.owner = owner;
		this.activity = activity;
		this.outputX = outputX;
		this.outputY = outputY;
		this.outputWidth = outputWidth;
		this.outputHeight = outputHeight;
	}

	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case 0:
			owner.selectedPath = (ImageChooser.takePhoto(activity, 20));
			break;

		case 1:
			ImageChooser.pickAndCropImage(activity, outputX, outputY, outputWidth, outputHeight, 21);
			break;

		default:
			break;
		}
	}
}
