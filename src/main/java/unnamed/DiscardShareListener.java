/*
 * Discard confirmation for a share being composed. It deletes the picked image files and any
 * recorded sound, video and video thumbnail files. It then hides the keyboard, calls
 * share_toast(false) and closes the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.taobao.hupan.activity.ShareActivity;

import java.io.File;

public class DiscardShareListener implements DialogInterface.OnClickListener {

	final ShareActivity activity;

	public DiscardShareListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Empty paths are skipped, only existing files are deleted, and the results of the deletes
		// are ignored.
		if (activity.mSzImagePath != null && activity.mSzImagePath.length > 0) {
			for (int i = 0; i < activity.mSzImagePath.length; i++) {
				if (!TextUtils.isEmpty(activity.mSzImagePath[i])) {
					File imgFile = new File(activity.mSzImagePath[i]);
					if (imgFile.exists()) {
						imgFile.delete();
					}
				}
			}
		}
		if (!TextUtils.isEmpty(activity.mSoundUrl)) {
			File imgFile = new File(activity.mSoundUrl);
			if (imgFile.exists()) {
				imgFile.delete();
			}
		}
		if (!TextUtils.isEmpty(activity.mVideoPath)) {
			File imgFile = new File(activity.mVideoPath);
			if (imgFile.exists()) {
				imgFile.delete();
			}
		}
		if (!TextUtils.isEmpty(activity.mVideoThumbnailPath)) {
			File imgFile = new File(activity.mVideoThumbnailPath);
			if (imgFile.exists()) {
				imgFile.delete();
			}
		}
		// The keyboard is hidden using the editor's window token before finish is called.
		activity.mImm.hideSoftInputFromWindow(activity.mEditText.getWindowToken(), 0);
		activity.share_toast(false);
		activity.finish();
	}

}
