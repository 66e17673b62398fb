/*
 * Passes a download request and its optional cancelling task to the static HTTP downloader.
 */
package unnamed;

import android.os.AsyncTask;

public class FileDownloader {
    public String download(String url, final AsyncTask<String, Integer, Object> task) {
        return HttpFileDownloader.download(url, task);
    }
}
