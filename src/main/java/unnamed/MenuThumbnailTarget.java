/*
 * Handler created for one ImageView and picture id. It binds to the looper of the thread that
 * constructs it, so it must be created on the UI thread to touch the view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.taobao.hupan.activity.MutiImageMenu;

/**
 * Shows an album's thumbnail when it arrives, unless the row has meanwhile been reused for
 * another picture (the image view's tag holds the picture id last asked for).
 */
public class MenuThumbnailTarget extends Handler {

    final MutiImageMenu activity;
    final ImageView imageView;
    final long imageId;

    public MenuThumbnailTarget(MutiImageMenu activity, ImageView imageView, long imageId) {
        super();
        this.activity = activity;
        this.imageView = imageView;
        this.imageId = imageId;
    }

    @Override
    public void handleMessage(Message msg) {
        Object tag = imageView.getTag();
        // The tag is unboxed as a Long. A null tag or a different id leaves the view unchanged,
        // and a null bitmap clears the image.
        if (tag != null && (Long) tag == imageId) {
            Bitmap bitmap = (Bitmap) msg.obj;
            imageView.setImageBitmap(bitmap);
        }
    }
}
