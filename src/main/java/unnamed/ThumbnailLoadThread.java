/*
 * Fetches one micro thumbnail from MediaStore off the main thread. It sends the thumbnail to the
 * given handler as a message with what 0 and the bitmap as obj.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.taobao.hupan.activity.MultiPictureSelectActivity;

public class ThumbnailLoadThread extends Thread {

    final MultiPictureSelectActivity activity;
    final int position;
    final Handler handler;


    public ThumbnailLoadThread(MultiPictureSelectActivity activity,
                               int position, Handler handler) {
        super();
        this.activity = activity;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            // position is passed to MediaStore as the image id of the thumbnail.
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    contentResolver, position,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            Message message = handler.obtainMessage(0, bitmap);
            handler.sendMessage(message);
        }catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
