/*
 * Pairs an image view with a MediaStore image id and holds the micro thumbnail loaded for it until
 * showBitmap sets it on the view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

class ThumbnailRequest {
    final ThumbnailLoader loader;
    long imageId = 0;
    Bitmap bitmap = null;
    ImageView target = null;

    public ThumbnailRequest(ThumbnailLoader loader, ImageView target, final long id) {
        this.loader = loader;
        imageId = id;
        this.target = target;
    }

    boolean loadBitmap() {
        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    loader.context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND,
                    null);
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError, a collection is requested and the fetch is retried once;
            // a second error propagates.
            System.gc();
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    loader.context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND,
                    null);
        }
        // Returns true whenever it returns.
        return true;
    }

    void showBitmap() {
        target.setImageBitmap(bitmap);
    }
}
