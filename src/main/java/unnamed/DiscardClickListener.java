/*
 * Dialog button handler that discards an unsent share. It deletes each existing local file the
 * screen recorded: every non-empty image path, the sound file, the video and its thumbnail. It
 * then hides the soft keyboard, calls share_toast(false) and closes the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.taobao.hupan.activity.ShareNoMapActivity;

import java.io.File;

public class DiscardClickListener implements DialogInterface.OnClickListener {
    final ShareNoMapActivity activity;
    
    public DiscardClickListener(ShareNoMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null or empty image array skips the loop. Empty entries are skipped and files that do
        // not exist are ignored.
        if (activity.mSzImagePath != null && activity.mSzImagePath.length > 0) {
            for (int i = 0; i < activity.mSzImagePath.length; i++) {
                if (!TextUtils.isEmpty(activity.mSzImagePath[i])) {
                    File file = new File(activity.mSzImagePath[i]);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        
        if (!TextUtils.isEmpty(activity.mSoundUrl)) {
            File file = new File(activity.mSoundUrl);
            if (file.exists()) {
                file.delete();
            }
        }
        
        if (!TextUtils.isEmpty(activity.mVideoPath)) {
            File file = new File(activity.mVideoPath);
            if (file.exists()) {
                file.delete();
            }
        }
        
        if (!TextUtils.isEmpty(activity.mVideoThumbnailPath)) {
            File file = new File(activity.mVideoThumbnailPath);
            if (file.exists()) {
                file.delete();
            }
        }

        // The keyboard is hidden before finish(), while the edit text still has a window token.
        activity.mImm.hideSoftInputFromWindow(activity.mEditText.getWindowToken(), 0);
        activity.share_toast(false);
        activity.finish();
    }
}
