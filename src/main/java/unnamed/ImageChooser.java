/*
 * Static helpers that build system intents for taking, picking or cropping an image and start them
 * for a result on the given activity. None of them waits for the answer; the caller matches
 * requestCode in onActivityResult. Every crop request carries the same set of crop extras.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Asks the system for an image: from the camera, picked from the gallery, or cropped. The answer
 * comes to the activity's onActivityResult with the given request code: a crop as the bitmap
 * extra "data" or the image's Uri (getData()).
 */
public class ImageChooser {

	/**
	 * @return the file the camera is asked to write the photo to
	 */
	public static String takePhoto(Activity activity, int requestCode) {
		// The path is chosen up front and returned because the camera writes the full-size photo
		// to that file rather than returning it.
		String path = DataDirectory.createFilePath(".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, requestCode);
		return path;
	}

	public static void pickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void pickAndCropImage(Activity activity, int aspectX, int aspectY, int outputX,
			int outputY, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, aspectX, aspectY, outputX, outputY);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void cropImage(Activity activity, int aspectX, int aspectY, int outputX,
			int outputY, int requestCode, String imagePath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
		putCropExtras(intent, aspectX, aspectY, outputX, outputY);
		activity.startActivityForResult(intent, requestCode);
	}

	private static void putCropExtras(Intent intent, int aspectX, int aspectY, int outputX,
			int outputY) {
		// aspectX:aspectY sets the crop frame's ratio and outputX by outputY sets the result size.
		// For example, 1, 1, 200, 200 asks for a square 200 by 200 image. return-data asks for the
		// bitmap in the result extras.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
	}
}
