/*
 * Saves the image shown in a TouchImageView to the device media store when a dialog item is
 * clicked, and reports the result with a toast. The bitmap comes from the view's drawable when
 * that drawable is a BitmapDrawable. Otherwise the activity's existing bitmap field is used.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.touchimage.TouchImageView;
import com.taobao.hupan.touchimage.TouchImageViewActivity;

public class SaveImageClickListener implements android.content.DialogInterface.OnClickListener {
	final TouchImageViewActivity activity;
	final TouchImageView view;

	public SaveImageClickListener(TouchImageViewActivity touchImageViewActivity, TouchImageView view) {
		activity = touchImageViewActivity;
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int item) {
		Drawable drawable = view.getDrawable();
		// A drawable of any other type leaves activity.bitmap unchanged, so whatever it held
		// before is what gets saved.
		if (drawable != null && drawable instanceof BitmapDrawable) {
			activity.bitmap = ((BitmapDrawable) drawable).getBitmap();
		}

		// insertImage returns null on failure, which selects the error toast. On success, before
		// Android 4.4, a media-mounted broadcast for external storage prompts a media rescan.
		if (MediaStore.Images.Media.insertImage(activity.getContentResolver(), activity.bitmap, null, null) != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory())));
			}

			Toast.makeText(activity.mContext, activity.getString(R.string.image_save_success), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity.mContext, activity.getString(R.string.image_save_error), Toast.LENGTH_SHORT).show();
		}

	}
}
