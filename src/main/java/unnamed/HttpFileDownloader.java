/*
 * Streams a URL's body over HTTP GET into a new temporary file and returns that file's path. It
 * returns null when the request fails or the given task is cancelled. The task is checked only
 * between reads, and every exit closes the connection and both streams.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFileDownloader {

    public static String download(String url, final AsyncTask<String, Integer, Object> task) {
        // The path is chosen before connecting, and the file is created only when the output
        // stream opens.
        String s = DiskCache.createTempPath();
        File file = new File(s);
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(8000);
            connection.setRequestMethod("GET");
            connection.connect();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            int count;
            byte[] buffer = new byte[1024];
            int i = 0;
            while ((count = in.read(buffer)) != -1) {
                // Cancellation is checked after each read of up to 1024 bytes. When the task is
                // cancelled, the partial file is deleted and null is returned.
                if (task != null && task.isCancelled()) {
                    file.delete();
                    return null;
                }
                out.write(buffer, 0, count);
                i++;
                // Flushes after every 16 chunks, so at most 16 × 1024 bytes are written between
                // flushes.
                if (i >= 16) {
                    out.flush();
                    i = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A refused connection, a timeout, or an HTTP error status (getInputStream throws on
            // such statuses) ends up here and leaves no file behind.
            file.delete();
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }
}
