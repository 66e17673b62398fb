/*
 * Receives a loaded thumbnail and sets it on its ImageView only if the view's tag still equals the
 * id this handler was created with. A recycled view therefore never shows a stale image.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.taobao.hupan.activity.MultiPictureSelectActivity;

public class ThumbnailHandler extends Handler {

    final MultiPictureSelectActivity activity;
    final ImageView imageView;
    final int position;

    public ThumbnailHandler(MultiPictureSelectActivity activity,
                            ImageView imageView, int position) {
        // The no-argument Handler constructor binds to the looper of the constructing thread, so
        // messages are handled there.
        super();
        this.activity = activity;
        this.imageView = imageView;
        this.position = position;
    }

    @Override
    public void handleMessage(Message msg) {
        int tag = (Integer) imageView.getTag();
        if (tag == position) {
            Bitmap bitmap = (Bitmap) msg.obj;
            imageView.setImageBitmap(bitmap);
        }
    }
}
