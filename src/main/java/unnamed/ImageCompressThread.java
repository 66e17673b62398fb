/*
 * Copies each image path in the activity's selection to a fresh .jpg file, compresses and rotates
 * each copy according to its orientation, and collects the paths that succeed. Once done, it posts
 * to the activity's handler either a runnable carrying those paths or one that dismisses the
 * progress display.
 */
package unnamed;

import com.obrilia.android.image.ImageUtil;
import com.taobao.hupan.activity.MultiPictureSelectActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressThread extends Thread {
    final MultiPictureSelectActivity activity;

    public ImageCompressThread(MultiPictureSelectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Raised before the work starts; the check after the loop reads it again, so a cleared
        // flag at that point sends the dismiss path instead of results.
        activity.isStartThread = true;
        List<String> pathList = new ArrayList<String>();
        pathList.clear();
        for (int i = 0; i < activity.mSelectImagePath.size(); i++) {
            String filePath = DataDirectory.createFilePath(".jpg");
            // Any exception while copying or compressing skips only that image, so the result list
            // can hold fewer paths than were selected, or none.
            try {
                FileUtils.copyFile(new File(activity.mSelectImagePath.get(i)), new File(filePath));
                ImageUtil.compressFileAndRotateToBitmapThumb(filePath, ImageUtil.getOrientation(filePath, null, null));
                pathList.add(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Results are posted only while the flag is still set and an extra intent exists;
        // otherwise the progress is just dismissed.
        if (activity.isStartThread && activity.extraIntent != null) {
            activity.mHandler.post(new ImagePathsResultRunnable(this, pathList));
        } else {
            activity.mHandler.post(new DismissProgressRunnable(this));
        }
    }
}
