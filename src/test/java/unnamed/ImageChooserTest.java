/*
 * Checks the three intents ImageChooser starts through an activity, and that each uses the request
 * code the caller passed. takePhoto returns the .jpg path the camera should write, and that path
 * is then handed to cropImage, so the steps run in this order on one activity; pickImage needs no
 * path. ApplicationHelper is set up and a provider is registered under the media store authority
 * before any call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obrilia.android.core.ApplicationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageChooserTest {

	/** The device's media store: hands a content uri for a scanned file (as Android does for a file:// camera output). */
	public static class MediaStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraAndCropAnswerUnderTheCallersRequestCodes() {
		ApplicationHelper.initEnv(RuntimeEnvironment.getApplication());
		// Registering under MediaStore.AUTHORITY routes the media store calls made during the test
		// to MediaStandIn.
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		String path = ImageChooser.takePhoto(activity, 20);
		IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(20, photo.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
		assertTrue(path.endsWith(".jpg"));

		// Aspect 1 by 1, output 340 by 340 and request code 21; the crop intent's data uri must
		// point at the photo path.
		ImageChooser.cropImage(activity, 1, 1, 340, 340, 21, path);
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(21, crop.requestCode);
		assertEquals(path, crop.intent.getData().getPath());
		assertEquals(340, crop.intent.getIntExtra("outputX", 0));
		assertEquals(1, crop.intent.getIntExtra("aspectY", 0));

		ImageChooser.pickImage(activity, 21);
		// Each getNextStartedActivityForResult removes the intent it returns, so this reads the
		// picker rather than the crop.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
	}
}
