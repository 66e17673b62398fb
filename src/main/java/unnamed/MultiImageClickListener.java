/*
 * Picture-source handler for choosing several images. Item 0 takes a photo and stores its path on
 * the helper. Item 1 opens MutiImageMenu with the given images attached as extras.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

import com.taobao.hupan.activity.MutiImageMenu;

class MultiImageClickListener implements DialogInterface.OnClickListener {
	final ImagePickerHelper owner;
	final Activity activity;
	final Parcelable images[];

	MultiImageClickListener(ImagePickerHelper owner, Activity activity, Parcelable images[]) {
		this.owner = owner;
		this.activity = activity;
		this.images = images;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			owner.selectedPath = (ImageChooser.takePhoto(activity, 20));
			break;

		case 1:
			Intent mIntent = new Intent(activity, MutiImageMenu.class);
			for (int i = 0; i < images.length; i++) {
				// The first image goes under "extraIntent" and each later one under "extraIntent_"
				// plus its index. So three images give extraIntent, extraIntent_1 and
				// extraIntent_2.
				mIntent.putExtra(i == 0 ? "extraIntent" : "extraIntent_" + i, images[i]);
			}
			activity.startActivity(mIntent);
			break;

		default:
			break;
		}
	}
}
