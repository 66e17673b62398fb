/*
 * Uploads form fields and files as one multipart/form-data POST and hands the response body, or an
 * error code, to the task's callback. execute first asks init for the body length, so init must
 * build the same delimiter and header strings that execute writes, byte for byte. Fields are
 * written first, then each file part with a MIME type taken from its extension, then the closing
 * delimiter. Progress goes only to a ResponseListener callback. The finally block closes every
 * file stream and decides whether onError(-180) is sent.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Multipart upload task
 */
@SuppressWarnings("unchecked")
public class MultipartUploadTask extends HttpTask {

    public MultipartUploadTask(String method, String url, DataSink parser, Map<String, String> headers, RequestParams ps) {
        super(method, url, parser, headers, ps);
    }

    /**
     * 获取文件的后缀名
     *
     * @param name 文件名
     * @return 后缀名
     */
    protected String getFileExtension(String name) {
        String ext;
        // Takes the text after the last dot, so "a.tar.gz" gives "gz". A name with no dot, or one
        // ending in a dot such as "photo.", gives an empty string. A null name throws.
        int pos = name.lastIndexOf((int) '.');
        if (pos != -1 && pos + 1 < name.length()) {
            ext = name.substring(pos + 1);
        } else {
            ext = "";
        }
        return ext;
    }

    /**
     * 根据不同ext获取mime
     *
     * @param ext 后缀名
     * @return 文件Mime
     */
    protected String getMimeType(String ext) {
        String mime;
        // Matching is exact and case-sensitive, so "JPG" or an empty extension falls through to
        // application/octet-stream, the same result as "amr".
        if ("jpg".equals(ext) || "jpeg".equals(ext)) {
            mime = "image/jpeg";
        } else if ("png".equals(ext)) {
            mime = "image/png";
        } else if ("gif".equals(ext)) {
            mime = "image/gif";
        } else if ("amr".equals(ext)) {
            mime = "application/octet-stream";
        } else if ("3gp".equals(ext)) {
            mime = "video/3gpp";
        } else if ("mp4".equals(ext) || "mp4v".equals(ext) || "mpg4".equals(ext)) {
            mime = "video/mp4";
        } else {//默认
            mime = "application/octet-stream";
        }
        return mime;
    }

    /**
     * 执行上传
     */
    @Override
    public void execute() {
        // With no URL, the callback gets onResponse(null) and the method returns before the try
        // block, so no onError follows.
        if (TextUtils.isEmpty(this.url)) {//URL为空不执行
            if (this.callback != null) {
                this.callback.onResponse(null);
            }
            return;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // Becomes true once the callback has been answered, either by a delivered response or by
        // cancellation. The finally block sends onError(-180) only while it is still false.
        boolean callbackSafe = false;
        ByteArrayOutputStream result = null;
        InputStreamReader reader = null;
        try {
            URL u = new URL(this.url);
            connection = (HttpURLConnection) u.openConnection();
            // 允许输入输出流
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // 不允许使用缓存
            connection.setUseCaches(false);
            // 得到需要上传的总字节数
            final int total = init();
            // 设置请求方式
            connection.setRequestMethod("POST");
            // 设置请求头
            if (headers != null) {
                // Caller headers are set first, so the User-Agent, Charset, deviceId and
                // Content-Type set below replace any entries with the same names.
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator != null && iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    connection.setRequestProperty(next.getKey(), next.getValue());
                }
            }
            connection.setRequestProperty("User-Agent", this.userAgent);// 设置UA
            connection.setRequestProperty("Charset", "UTF-8");// 设置字符
            connection.setRequestProperty("deviceId", this.deviceId);// 设置设备ID
            // This boundary must match the one written before each part and in the closing
            // delimiter, and the one init counts.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=0xKhTmLbOuNdArY");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            // 创建输出流（未使用）
            new ByteArrayOutputStream(128 * 1024);
            // total comes from init before any byte is sent. Above 256 KiB (262144 bytes) the body
            // is sent chunked with the default chunk size. Otherwise Content-Length is fixed at
            // total, and HttpURLConnection throws if the bytes written differ from it.
            if (total > 256 * 1024) {//如果上传的总字节数大于256k
                connection.setChunkedStreamingMode(0);//设置传输方式
            } else {
                connection.setFixedLengthStreamingMode(total);
            }
            // 连接
            connection.connect();
            out = connection.getOutputStream();

            // written counts only file bytes, while total also counts field and header bytes, so
            // the reported percentage trails the share of the body actually sent.
            boolean progress = false;
            int written = 0;
            int progNow = 0;
            int progPrev = 0;
            // Write key-value parameters
            if (this.parser != null && this.parser.params != null) {
                StringBuilder builder = new StringBuilder();
                Set<Map.Entry<String, String>> tokens = this.parser.params.entrySet();
                // Each field becomes a delimiter line, a Content-Disposition line naming it, a
                // blank line and its value. The whole block goes out in one write using the
                // platform default charset, which is the same encoding init measures.
                for (Map.Entry<String, String> token : tokens) {
                    builder.append("--0xKhTmLbOuNdArY");
                    builder.append("\r\n");
                    builder.append("Content-Disposition: form-data; name=");
                    builder.append("\"" + token.getKey() + "\"");
                    builder.append("\r\n");
                    builder.append("\r\n");
                    builder.append(token.getValue());
                    builder.append("\r\n");
                }
                out.write(builder.toString().getBytes());
                out.flush();
            }

            // Write file parameters
            if (this.parser != null && this.parser.files != null && this.parser.files.size() > 0) {
                // Progress is reported only when the callback is a ResponseListener.
                progress = this.callback != null && (this.callback instanceof ResponseListener);
                byte[] buffer = new byte[1024];
                int any = 0;
                Iterator<Map.Entry<String, FileEntry>> iter = this.parser.files.entrySet().iterator();
                InputStream stream;
                while (iter != null && iter.hasNext()) {
                    Map.Entry<String, FileEntry> entry = iter.next();
                    FileEntry file = entry.getValue();
                    // Inside this loop, the local StringBuilder named headers hides the
                    // request-header map field.
                    String name = "\"" + entry.getKey() + "\"";
                    String fname = "\"" + file.getFileName() + "\"";
                    int len;
                    StringBuilder headers = new StringBuilder();
                    headers.append("--0xKhTmLbOuNdArY\r\n");
                    headers.append("Content-Disposition: form-data; name=");
                    headers.append(name);
                    headers.append("; filename=");//filename
                    headers.append(fname);
                    headers.append("\r\n");
                    headers.append("Content-Type: ");
                    // The MIME type comes from the file name's extension; for example, "clip.mp4"
                    // gives video/mp4.
                    headers.append(getMimeType(getFileExtension(file.getFileName()))).append("\r\n");
                    headers.append("\r\n");
                    out.write(headers.toString().getBytes());
                    out.flush();
                    stream = file.inputStream;
                    while ((len = stream.read(buffer)) != -1) {
                        // Cancellation is checked before each chunk is written. Returning here
                        // still runs the finally block, which closes the streams and, because
                        // callbackSafe is set, sends no error.
                        if (this.callback != null && this.callback.isCancelled()) {
                            // 取消时不回调错误
                            callbackSafe = true;
                            return;
                        }
                        out.write(buffer, 0, len);
                        any++;
                        if (progress) {//统计上传进度
                            written += len;
                            if (this.callback != null) {
                                // Example: 5120 of 10240 total bytes gives 50. The long cast keeps
                                // written * 100 from overflowing int once more than about 21
                                // million bytes have been written.
                                progNow = (int) ((long) written * 100 / total);
                                // A value is sent only when it changes and is never sent as 100
                                // here; 100 is sent after the response code arrives.
                                if (progPrev != progNow && 100 != progNow) {
                                    ((ResponseListener) this.callback).onProgress(progNow);
                                }
                                progPrev = progNow;
                            }
                        }
                        // The counter resets only after it exceeds 8, so a flush happens every 9
                        // chunks.
                        if (any > 8) {//Flush写入缓存块
                            out.flush();
                            any = 0;
                        }
                    }
                    // This CRLF ends the file part before the next delimiter, and init counts
                    // these two bytes for each file.
                    out.write("\r\n".getBytes());
                    out.flush();
                }
            }
            // Write closing delimiter
            out.write("--0xKhTmLbOuNdArY--\r\n".getBytes());
            out.flush();
            // 读取响应流
            int code = connection.getResponseCode();
            // getResponseCode has already waited for the server, so 100 is reported only after the
            // whole body is sent, whatever the status.
            if (progress && this.callback != null) {
                ((ResponseListener) this.callback).onProgress(100);
            }
            // Only status 200 reads and delivers the body. Any other status leaves callbackSafe
            // false, which ends in onError(-180).
            if (code == 200) {
                result = new ByteArrayOutputStream();
                in = connection.getInputStream();
                byte[] buf = null;
                if (buf == null) {
                    buf = new byte[1024];
                }
                int len;
                int cnt = 0;
                // Reads until end of stream, copying each chunk into the in-memory buffer that is
                // passed to onResponse.
                while ((len = in.read(buf)) >= 0) {
                    result.write(buf, 0, len);
                    cnt++;
                    if (cnt > 8) {
                        result.flush();
                        cnt = 0;
                    }
                }
                result.flush();
                if (this.callback != null) {
                    callbackSafe = true;
                    this.callback.onResponse(result.toByteArray());
                }
            }
        } catch (Exception e) {
            // Failures while connecting, writing or reading are only logged here; the error
            // callback is sent from the finally block.
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Every file's input stream is closed here, including those never reached before a
            // failure or cancellation, so FileEntry streams cannot be sent again.
            if (this.parser != null && this.parser.files != null && this.parser.files.size() > 0) {
                Iterator<FileEntry> iter2 = this.parser.files.values().iterator();
                while (iter2 != null && iter2.hasNext()) {
                    try {
                        iter2.next().inputStream.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            if (result != null) {
                try {
                    result.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Throwable e) {
                }
            }
            // Runs after all cleanup and covers any exception or non-200 status. Any error thrown
            // by the callback itself is swallowed.
            if (!callbackSafe && this.callback != null) {
                try {
                    this.callback.onError(-180);
                } catch (Throwable e) {
                }
            }
        }
    }

    // 计算请求体的总字节数
    int init() throws IOException {
        // Adds up the file lengths, the field block, each file part's header and trailing CRLF,
        // and the closing delimiter, using the same strings and charset as execute.
        int total = 0;
        if (parser != null && parser.files != null) {
            Collection<FileEntry> values = parser.files.values();
            FileEntry file;
            if (values != null) {
                for (Iterator<FileEntry> it = values.iterator(); it.hasNext(); ) {
                    file = it.next();
                    // Each file's size is taken from its stream's available() before anything is
                    // read. execute later sends the stream to its end, and fixed-length mode needs
                    // these two counts to agree.
                    total += file.inputStream.available();
                }
            }
        }

        if (parser != null && parser.params != null) {
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<String, String>> tokens = this.parser.params.entrySet();
            for (Map.Entry<String, String> token : tokens) {
                builder.append("--0xKhTmLbOuNdArY");
                builder.append("\r\n");
                builder.append("Content-Disposition: form-data; name=");
                builder.append("\"" + token.getKey() + "\"");
                builder.append("\r\n");
                builder.append("\r\n");
                builder.append(token.getValue());
                builder.append("\r\n");
            }
            // Example: one field k with value v gives 17 + 2 + 37 + 3 + 2 + 2 + 1 + 2 = 66 bytes.
            total += builder.toString().getBytes().length;
        }

        // Count file part headers
        if (parser != null && parser.files != null && parser.files.size() > 0) {
            Iterator<Map.Entry<String, FileEntry>> iter = parser.files.entrySet().iterator();
            while (iter != null && iter.hasNext()) {
                Map.Entry<String, FileEntry> entry = iter.next();
                FileEntry file = entry.getValue();
                String name = "\"" + entry.getKey() + "\"";
                String fname = "\"" + file.getFileName() + "\"";
                StringBuilder headers = new StringBuilder();
                headers.append("--0xKhTmLbOuNdArY\r\n");
                headers.append("Content-Disposition: form-data; name=");
                headers.append(name);
                headers.append("; filename=");//filename
                headers.append(fname);
                headers.append("\r\n");
                headers.append("Content-Type: ");
                headers.append(getMimeType(getFileExtension(file.getFileName()))).append("\r\n");
                headers.append("\r\n");
                total += headers.toString().getBytes().length;
                // Counts the CRLF that execute writes after each file's data.
                total += "\r\n".getBytes().length;
            }
        }
        // The closing delimiter adds 21 bytes, so with no fields and no files, or no parser at
        // all, total is 21.
        total += "--0xKhTmLbOuNdArY--\r\n".getBytes().length;
        return total;
    }
}
