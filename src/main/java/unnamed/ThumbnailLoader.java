/*
 * Queues thumbnail requests for grid image views and starts them through ThumbnailTask while
 * loadingCount is below maxConcurrent, which is 20.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.hupan.activity.MultiPictureSelectActivity;

import java.util.ArrayList;

public class ThumbnailLoader {
    final MultiPictureSelectActivity activity;
    Context context = null;

    public ThumbnailLoader(MultiPictureSelectActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    int loadingCount = 0;
    private final int maxConcurrent = 20;
    private final ArrayList<ThumbnailRequest> pending = new ArrayList<ThumbnailRequest>();

    final void drainQueue() {
        // drainQueue only reads loadingCount; nothing in this class changes it. Requests are
        // always taken from index 0.
        while (loadingCount < maxConcurrent && !pending.isEmpty()) {
            try {
                ThumbnailTask task = new ThumbnailTask(this);
                ThumbnailRequest job = pending.remove(0);
                task.executeRequest(job);
            } catch (Exception e) {
                ThumbnailTask task = new ThumbnailTask(this);
                ThumbnailRequest request = pending.remove(0);
                task.execute(request);
            }
        }
    }

    // a newer request for the same view replaces the pending one
    private void enqueue(ThumbnailRequest req) {
        int c = pending.isEmpty() ? -1 : pending.size() - 1;
        for (int i = c; i >= 0; i--) {
            ThumbnailRequest apr = pending.get(i);
            if (apr.target == req.target) {
                pending.remove(apr);
                break;
            }
        }
        // New requests go to the front, so the latest one starts first. For example, pending [B
        // for v2, A for v1] plus C for v1 becomes [C, B].
        pending.add(0, req);
        drainQueue();
    }


    public void loadThumbnail(ImageView iv, final long imageId) {
        // A null view or an image id of 0 is ignored.
        if (iv == null || imageId == 0)
            return;
        enqueue(new ThumbnailRequest(this, iv, imageId));
    }
}
