/*
 * Works with ThumbnailLoader: the loader keeps loadingCount and a queue, and each task loads one
 * request's bitmap in the background.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * Loads one thumbnail off the main thread and shows it, then lets the loader start the next one.
 */
class ThumbnailTask extends AsyncTask<ThumbnailRequest, Void, ThumbnailRequest> {
    final ThumbnailLoader loader;

    ThumbnailTask(ThumbnailLoader loader) {
        this.loader = loader;
    }

    /**
     * Runs on the shared pool, so that thumbnails load side by side.
     */
    void executeRequest(ThumbnailRequest request) {
        // Since Android 3.0 execute runs tasks one at a time; the pool executor lets several run
        // together.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    @Override
    protected void onPreExecute() {
        // Counted on the main thread before the work starts and released in onPostExecute on the
        // same thread, so the count needs no locking.
        loader.loadingCount++;
    }

    @Override
    protected ThumbnailRequest doInBackground(ThumbnailRequest... requests) {
        requests[0].loadBitmap();
        return requests[0];
    }

    @Override
    protected void onPostExecute(ThumbnailRequest request) {
        request.showBitmap();
        loader.loadingCount--;
        // Draining after the decrement lets the loader see the freed slot when it starts the next
        // request.
        loader.drainQueue();
    }
}
