/*
 * Sends a JSON object as the body of an HTTP POST and hands the full response body to a DataSink.
 * execute opens an HttpURLConnection, copies the caller's headers and writes the JSON. On HTTP 200
 * it reads the stream into a byte array and passes that to onResponse. Any other status, and any
 * exception, falls through to the finally block. That block closes every opened stream and the
 * connection, then reports onError(-180) unless the body was already delivered.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonPostTask extends HttpTask {
    private JSONObject json;

    /**
     * Passes null as the superclass's last argument and keeps urlParams itself as the JSON request
     * body.
     */
    public JsonPostTask(String httpMethod, String url, DataSink callback, Map<String, String> headers, JSONObject urlParams) {
        super(httpMethod, url, callback, headers, null);
        this.json = urlParams;
    }

    @Override
    public void execute() {
        // A missing URL or body ends at once with onResponse(null), before any connection is opened.
        if (TextUtils.isEmpty(url) || json == null) {
           if (callback != null) {
               callback.onResponse(null);
           }
           return;
        }
        boolean reachedEof = false;

        InputStreamReader in = null;
        InputStream is = null;
        ByteArrayOutputStream out = null;

        HttpURLConnection urlConnection = null;
        OutputStream outStream = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            // The method is set to POST here whatever httpMethod the constructor received.
            urlConnection.setRequestMethod("POST");
            if (headers != null) {
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator != null && iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // These are set after the caller's headers, so they replace any caller value under the
            // same key.
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-type", "application/binary");
            // Timeouts are in milliseconds: 15 s to connect and 10 s per read. A timeout throws,
            // so it ends in the -180 error report.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            outStream = urlConnection.getOutputStream();
            outStream.write(json.toString().getBytes());
            outStream.flush();
            int responseCode = urlConnection.getResponseCode();
            // Only HTTP 200 is read. Any other status delivers nothing, and the finally block then
            // reports error -180.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                out = new ByteArrayOutputStream();
                is = urlConnection.getInputStream();
                byte buffer[] = null;
                int rlen = 0;
                if (buffer == null) {
                    buffer = new byte[1024];
                }
                int counter = 0;
                // Copies 1024-byte chunks until read returns -1. The flush every ninth chunk does
                // not change the collected bytes.
                while (true) {
                    rlen = is.read(buffer);
                    if (rlen < 0) {
                        break;
                    }
                    out.write(buffer, 0, rlen);
                    counter ++;
                    if (counter > 8) {
                        out.flush();
                        counter = 0;
                    }
                }
                out.flush();
                if (callback != null) {
                    // Set before onResponse, so an exception thrown inside the callback does not
                    // also trigger the error report.
                    reachedEof = true;
                    callback.onResponse(out.toByteArray());
                }
            }
        } catch (Exception e) {
            // Failures are only printed here. The error itself is reported from finally, because
            // reachedEof is still false.
            e.printStackTrace();
        } catch (Throwable t){
            t.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Throwable t) {
                }
            }
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // The same code -180 covers non-200 statuses, timeouts and I/O failures, so the sink
            // cannot tell them apart.
            if (!reachedEof && callback != null) {
                callback.onError(-180);
            }
        }
    }
}
