/*
 * A single shared helper opens the picture-source dialog in four variants, which differ only in
 * the click listener attached. The listeners write the camera file path into selectedPath, and
 * callers read it back through getSelectedPath. Each show method clears selectedPath first, so a
 * path from an earlier pick does not carry over into a new dialog. checkImagePath shows a toast
 * when a path is not an image.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcelable;
import android.widget.Toast;

import com.obrilia.android.image.ImageUtil;
import com.taobao.hupan.R;

public class ImagePickerHelper {
	private static ImagePickerHelper instance;

	private ImagePickerHelper() {

	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ImagePickerHelper getInstance() {
		if (null == instance) {
			instance = new ImagePickerHelper();
		}

		return instance;
	}

	/**
	 * Package-private so the listener classes can write to it. After a show call it stays null
	 * unless the camera item is chosen.
	 */
	String selectedPath = new String();

	public void showPickerWithCrop(Activity activity, int width, int height, int x, int y, String title) {
		selectedPath = null;

		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(R.array.choose_picture, new CropPickerListener(this, activity, width, height, x, y)).show();

	}

	public void showPicker(Activity activity, String title) {
		selectedPath = null;

		new AlertDialog.Builder(activity).setTitle(title).setItems(R.array.choose_picture, new PickerClickListener(this, activity))
				.show();

	}

	public void showPickerWithSize(Activity activity, String title, int requestCode) {
		selectedPath = null;

		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(R.array.choose_picture, new PickerSizeListener(this, activity, requestCode)).show();

	}

	public void showMultiPicker(Activity activity, String title, Parcelable images[]) {
		selectedPath = null;

		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(R.array.choose_picture, new MultiImageClickListener(this, activity, images)).show();

	}

	public boolean checkImagePath(Context context, String filePath) {
		boolean valid = false;
		// The do-while(false) runs exactly once, and break gives an early exit past the toast.
		do {

			if (ImageUtil.isImage(filePath)) // image
			{
				valid = true;
				break;
			}

			if (valid == false) {
				Toast.makeText(context, context.getString(R.string.error_image_path), Toast.LENGTH_SHORT).show();
			}
		} while (false);

		return valid;
	}

	public String getSelectedPath() {
		return selectedPath;
	}

}
