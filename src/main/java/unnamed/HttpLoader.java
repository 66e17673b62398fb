/*
 * Subclasses supply getUrl, onMessage and the other callbacks. start wraps the request in a
 * FileDownloadRequest on executor, with a fresh DownloadListener. The listener is called from the
 * worker thread and re-posts each event to handler, so subclass callbacks run on the handler's
 * thread. The volatile cancelled flag is the only link between cancel and the running download. It
 * suppresses progress, completion and error reports, and isCancelled exposes it to the download.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Downloads getUrl to a file on the shared executor, resuming an interrupted download of the same
 * url. On the main thread it calls onPrepare at the start, onResult with the percent done,
 * onMessage with the path of the file, or showError with the error code, and then onFinish.
 */
public abstract class HttpLoader extends AbstractRequest {

    protected Map<String, String> headers = null;
    private volatile DownloadListener listener = null;

    public HttpLoader(Context context) {
        super(context);
    }

    public static String getUserId() {
        return BaseRequest.getUserId();
    }

    public static void setUserId(String userId) {
        BaseRequest.setUserId(userId);
    }

    public abstract void onMessage(String message);

    public void start(RequestParams params) {
        // Each start replaces the listener, so cancel reaches only the most recent download.
        listener = new DownloadListener();
        try {
            // The bare url is the cache key, so the file can be found again by its url.
            executor.execute(new FileDownloadRequest(getUrl(), buildUrl(params), listener, headers, true));
        } catch (Exception e) {
            // If the task can't be queued, the caller still gets error -101 followed by onFinish,
            // called directly on the calling thread rather than through handler.
            e.printStackTrace();
            showError(FailType.EFAILTYPE_SYS, -101, e.getMessage());
            onFinish();
        }
    }

    /**
     * Stops the running download; nothing more is reported for it.
     */
    public void cancel() {
        if (listener != null) {
            listener.cancelled = true;
        }
    }

    private class DownloadListener implements ResponseListener {

        volatile boolean cancelled = false;

        @Override
        public void onStart() {
            handler.post(() -> onPrepare());
        }

        @Override
        public void onProgress(final int progress) {
            handler.post(() -> {
                // Progress is dropped once cancelled, or whenever matchesHost() returns false.
                if (!cancelled && matchesHost()) {
                    onResult(progress);
                }
            });
        }

        @Override
        public void onResponse(byte[] data) {
            // A null body becomes error -150; otherwise the bytes are passed on as the file path.
            if (data == null) {
                onError(-150);
            } else {
                onComplete(data, null);
            }
        }

        @Override
        public void onComplete(final byte[] path, Map<String, List<String>> headers) {
            handler.post(() -> {
                if (cancelled) {
                    return;
                }
                // The path bytes are decoded with the platform default charset. onFinish follows
                // only when not cancelled, so a cancelled download never reaches onFinish.
                onMessage(new String(path));
                onFinish();
            });
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void onError(final int code) {
            handler.post(() -> {
                if (cancelled) {
                    return;
                }
                // An HTTP status from the server is an application failure, a negative code a
                // system one.
                showError(code > 0 ? FailType.EFAILTYPE_APP : FailType.EFAILTYPE_SYS, code, null);
                onFinish();
            });
        }
    }
}
