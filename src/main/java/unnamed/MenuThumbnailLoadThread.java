/*
 * One-shot worker thread: it asks the media store for a picture's micro thumbnail and sends it as
 * message 0 to the handler, which delivers it on that handler's looper thread.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.taobao.hupan.activity.MutiImageMenu;

/**
 * Loads the micro thumbnail of one picture from the media store and hands it to the handler.
 */
public class MenuThumbnailLoadThread extends Thread {

    final MutiImageMenu activity;
    final long imageId;
    final Handler handler;

    public MenuThumbnailLoadThread(MutiImageMenu activity, long imageId, Handler handler) {
        super();
        this.activity = activity;
        this.imageId = imageId;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    contentResolver, imageId,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            // The bitmap is null when no thumbnail can be made, and it is sent anyway, so the
            // receiver must accept null.
            Message message = handler.obtainMessage(0, bitmap);
            handler.sendMessage(message);
        } catch (Throwable e) {
            // Any failure is only printed, and then no message is sent.
            e.printStackTrace();
        }
    }
}
