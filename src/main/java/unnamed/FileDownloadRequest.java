/*
 * Downloads a URL over HttpURLConnection either into memory or, in resumable mode, into a temp
 * file next to a cached copy and a JSON metadata file, with all three paths taken from DiskCache
 * for httpMethod. execute calls fetch with allowResume as its mode. In file mode, fetch asks
 * loadResumeInfo whether the cached copy is complete or a partial temp file can be continued with
 * a Range request, and reads that state again once it holds a file lock. It then downloads,
 * rewrites the metadata and reports the temp file's path to the callback. The finished flag is
 * checked before each fallback report, so an outcome already reported is not followed by another.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A new instance starts with finished false and nothing here resets it, so a second fetch on the
 * same instance skips the fallback callbacks once the first one has finished.
 */
public class FileDownloadRequest extends HttpTask {

    /**
     * Set only by the third constructor; execute passes it to fetch as sync, so true means a file
     * download that can resume and false means an in-memory download.
     */
    private boolean allowResume = false;
    /**
     * Set whenever fetch has decided a final outcome (error, cancel, completion); the code after
     * fetch's try block and execute both test it.
     */
    private boolean finished = false;

    public FileDownloadRequest(String method, String url,
                       DataSink dataSink, Map<String, String> headers, RequestParams params) {
        // Leaves allowResume false, so execute downloads into memory.
        super(method, url, dataSink, headers, params);
    }

    public FileDownloadRequest(String method, String url,
                       ResponseListener response, Map<String, String> headers) {
        super(method, url, response, headers);
    }

    public FileDownloadRequest(String method, String url,
                       ResponseListener response, Map<String, String> headers, boolean allowResume) {
        // The only constructor that can turn on the resumable file mode.
        super(method, url, response, headers);
        this.allowResume = allowResume;
    }

    /**
     * Returns the metadata JSON plus the three paths under the .kURLLostContinue_ keys, or null
     * only when DiskCache yields no path. A cached file whose length matches the stored length is
     * reported complete with continue false. A temp file with metadata, a known length and range
     * support gives continue true, with STARTPOS set to the temp file's length. Every other case
     * deletes the temp and metadata files and returns a fresh object.
     */
    public static JSONObject loadResumeInfo(String httpMethod) {
        JSONObject result = null;
        String localFile = DiskCache.getCachePath(httpMethod);
        String deleteFileAfterError = DiskCache.getTempPath(httpMethod);
        String supportRangeFileByCache = DiskCache.getMetaPath(httpMethod);

        // The do/while(false) runs once; it exists so that break can skip straight to the final
        // return with a null result.
        do {
            if (localFile == null || deleteFileAfterError == null || supportRangeFileByCache == null) {
                break;
            }

            File localFileInstance = new File(localFile);
            File deleteFileAfterErrorInstance = new File(deleteFileAfterError);
            File supportRangeFileByCacheInstance = new File(supportRangeFileByCache);
            if (localFileInstance.exists())
            {
                // A cached file exists, so any partial temp file is dropped whether or not the
                // cached copy validates.
                deleteFileAfterErrorInstance.delete();
                if (supportRangeFileByCacheInstance.exists()) {
                    String requestInfoString = FileUtils.readFile(supportRangeFileByCacheInstance);
                    if (!TextUtils.isEmpty(requestInfoString)) {
                        try {
                            JSONObject requestInfo = new JSONObject(requestInfoString);
                            final long allLength = JsonUtils.getLongFromObject(requestInfo, ".kCONTENTLENGTH");
                            final long localFileLength = localFileInstance.length();
                            // Example: metadata says 5000 and the cached file has 5000 bytes, so
                            // the cache is reused; a 4000-byte file falls through to the cleanup
                            // below, which leaves the cached file itself in place.
                            if (allLength == localFileLength) {
                                result = requestInfo;
                                result.put(".kURLLostContinue", false);
                                result.put(".kURLLostContinue_LOCALFILE", localFile);
                                result.put(".kURLLostContinue_LOCALTMPFILE", deleteFileAfterError);
                                result.put(".kURLLostContinue_LOCALTMPMETAFILE", supportRangeFileByCache);
                                return result;
                            }
                        } catch (Throwable ex) {
                            // Malformed metadata is treated like missing metadata and falls
                            // through to the cleanup.
                            ex.printStackTrace();
                        }
                    }
                }
            } else if (deleteFileAfterErrorInstance.exists() && supportRangeFileByCacheInstance.exists()) {
                String requestInfoString = FileUtils.readFile(supportRangeFileByCacheInstance);
                if (!TextUtils.isEmpty(requestInfoString)) {
                    try {
                        JSONObject requestInfo = new JSONObject(requestInfoString);
                        // getInt throws when the length key is absent, which lands in the catch
                        // and so discards the partial download.
                        int allLength = requestInfo.getInt(".kCONTENTLENGTH");
                        // An explicit false range flag, like a stored length of -1 for unknown
                        // size, rules out resuming, because the server cannot continue from an
                        // offset.
                        if (requestInfo.has(".kSupportRange") && (!requestInfo.getBoolean(".kSupportRange"))) {
                            allLength = -1;
                        }

                        if (-1 != allLength) {
                            result = requestInfo;
                            result.put(".kURLLostContinue", true);
                            // Example: a stored length of 5000 and a 2000-byte temp file give
                            // STARTPOS 2000, which fetch sends as Range bytes=2000-.
                            final long localFileLength = deleteFileAfterErrorInstance.length();
                            result.put(".kURLLostContinue_STARTPOS", (int)localFileLength);
                            result.put(".kURLLostContinue_LOCALFILE", localFile);
                            result.put(".kURLLostContinue_LOCALTMPFILE", deleteFileAfterError);
                            result.put(".kURLLostContinue_LOCALTMPMETAFILE", supportRangeFileByCache);
                            return result;
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Reached by every case that neither returned nor broke; leftover partial and metadata
            // files are removed so the next download starts from zero.
            deleteFileAfterErrorInstance.delete();
            supportRangeFileByCacheInstance.delete();

            try {
                // The fresh object carries no .kLASTMADIFY, so fetch sends no If-Modified-Since
                // for it.
                result = new JSONObject();
                result.put(".kURLLostContinue", false);
                result.put(".kURLLostContinue_LOCALFILE", localFile);
                result.put(".kURLLostContinue_LOCALTMPFILE", deleteFileAfterError);
                result.put(".kURLLostContinue_LOCALTMPMETAFILE", supportRangeFileByCache);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
                result = null;
            }

        } while(false);

        return result;
    }

    /**
     * Performs one GET and returns the body bytes only in memory mode (sync false); file mode
     * reports through the callback and returns null. In file mode the lock on the .lock file is
     * held from the second loadResumeInfo call until the finally block, which covers every write
     * to the temp and metadata files.
     */
    public byte[] fetch(boolean sync) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        boolean supportRange = false;
        String localFile = "";
        String deleteFileAfterError = "";
        String supportSyncFileByCache = "";
        String outStreamLockFile = null;
        String requestUrl = url;
        HttpURLConnection connection = null;
        InputStream inStream = null;
        OutputStream outStream = null;
        FileOutputStream outStreamLock = null;
        FileLock lock = null;
        boolean doConnected = false;
        // Progress needs the ResponseListener subtype, so percentages are computed only when the
        // callback is one.
        boolean hasExpectedContentLength = this.callback instanceof ResponseListener;

        try {
            if (parser != null && !parser.params.isEmpty()) {
                // A URL that already ends in ? gets the query appended without a second ?.
                if (requestUrl.endsWith("?")) {
                    requestUrl += parser.toQueryString();
                } else {
                    requestUrl += ("?" + parser.toQueryString());
                }
            }

            URL endpoint = new URL(requestUrl);
            connection = (HttpURLConnection) endpoint.openConnection();
            // Requests are sent as GET in both modes.
            connection.setRequestMethod("GET");
            connection.setAllowUserInteraction(false);
            // 15 s to connect and 10 s between reads; a timeout throws and so takes the path after
            // the try block.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("deviceId", this.deviceId);
            // Caller headers are set after User-Agent and deviceId and can override them, but a
            // Range set below for a resume replaces any caller Range.
            if (this.headers != null) {
                Iterator iter = this.headers.entrySet().iterator();
                while (iter != null && iter.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>)iter.next();
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // These defaults describe a fresh, non-resumed download; only file mode changes them.
            long cachedContentLength = 0;
            long localChecked = 0;
            int currentPos = 0;
            int allLength = -1;
            boolean isResumeDownload = false;

            if (sync) {
                JSONObject resumeInfo = loadResumeInfo(httpMethod);
                // Null means DiskCache gave no paths, so there is nowhere to write and the
                // download fails at once with -1.
                if (resumeInfo == null) {
                    finished = true;
                    if (this.callback != null) {
                        this.callback.onError(-1);
                    }
                    return null;
                }

                localFile = resumeInfo.getString(".kURLLostContinue_LOCALFILE");
                deleteFileAfterError = resumeInfo.getString(".kURLLostContinue_LOCALTMPFILE");
                supportSyncFileByCache = resumeInfo.getString(".kURLLostContinue_LOCALTMPMETAFILE");

                // The lock file sits beside the metadata file; lock() waits until the lock is
                // granted, and the finally block releases it and deletes the file.
                outStreamLockFile = supportSyncFileByCache + ".lock";
                outStreamLock = FileUtils.createOutputStream(outStreamLockFile);
                if (outStreamLock != null) {
                    lock = outStreamLock.getChannel().lock();
                }

                // re-read the resume state while holding the lock
                resumeInfo = loadResumeInfo(httpMethod);
                // The second read matters because the files may have changed between the first
                // call and acquiring the lock; the first call only supplied the paths.
                cachedContentLength = JsonUtils.getLongFromObject(resumeInfo, ".kCONTENTLENGTH");
                isResumeDownload = resumeInfo.getBoolean(".kURLLostContinue");
                if (isResumeDownload) {
                    currentPos = JsonUtils.getIntFromObject(resumeInfo, ".kURLLostContinue_STARTPOS");
                    localChecked = JsonUtils.getLongFromObject(resumeInfo, ".kLASTMADIFY");
                    allLength = JsonUtils.getIntFromObject(resumeInfo, ".kCONTENTLENGTH");
                    // A stored length of 0 counts as unknown, which later makes progress use the
                    // 30 MB estimate.
                    if (allLength == 0) {
                        allLength = -1;
                    }

                    // Example: a 2000-byte partial file yields Range: bytes=2000-, asking only for
                    // the remaining bytes.
                    connection.setRequestProperty("Range", "bytes=" + String.valueOf(currentPos) + "-");
                } else {
                    // Not resuming, so any partial file is removed before a new download is
                    // written to that path.
                    FileUtils.deleteFileSafely(deleteFileAfterError);

                    JsonUtils.getLongFromObject(resumeInfo, ".kExpiration");
                    localChecked = JsonUtils.getLongFromObject(resumeInfo, ".kLASTMADIFY");
                    // Only metadata kept for a complete cached file has this key here; it makes
                    // the request conditional, so an unchanged file comes back as 304 and the
                    // cached copy is reused.
                    if (resumeInfo.has(".kLASTMADIFY")) {
                        connection.setIfModifiedSince(localChecked);
                    }
                }
            }

            connection.connect();
            doConnected = true;
            int responseCode = connection.getResponseCode();
            // A 206 is accepted only when a Range was sent; a 200 is accepted either way and means
            // the whole body follows.
            if (responseCode == 200 || (206 == responseCode && isResumeDownload)) {
                inStream = connection.getInputStream();
                int realSize = connection.getContentLength();
                long lastModified = connection.getLastModified();

                // For a 206 the stored full length is kept, since Content-Length then counts only
                // the remaining bytes. A changed Last-Modified means the partial bytes belong to
                // an older version, so all three files are deleted and the download fails.
                if (206 == responseCode) {
                    if ((lastModified != localChecked)) {
                        FileUtils.deleteFileSafely(localFile);
                        FileUtils.deleteFileSafely(deleteFileAfterError);
                        FileUtils.deleteFileSafely(supportSyncFileByCache);
                        finished = true;
                        if (this.callback != null) {
                            this.callback.onError(-1);
                        }
                        return null;
                    }
                } else {
                    // A 200 replaces any stored length with the header value, which is -1 when the
                    // server sends none.
                    allLength = realSize;
                }

                if (sync) {
                    // Only bodies larger than the buffer size get metadata and so a resumable temp
                    // file; smaller bodies, or bodies of unknown length (-1), go to a new
                    // generated temp path without metadata.
                    if (allLength > HttpTask.getBufferSize()) {
                        JSONObject requestInfo = new JSONObject();
                        Map<String,List<String>> requestHeaders = connection.getHeaderFields();
                        // Names are lower-cased because servers vary in case; the null key
                        // HttpURLConnection uses for the status line is skipped.
                        Map<String,List<String>> lowerCaseRequestHeaders = new HashMap<String,List<String>>();
                        for(String key : requestHeaders.keySet()){
                            if(key != null){
                                List<String> values = requestHeaders.get(key);
                                lowerCaseRequestHeaders.put(key.toLowerCase(),values);
                            }
                        }

                        if (lowerCaseRequestHeaders != null) {
                            // Example: Accept-Ranges: bytes sets supportRange true, Accept-Ranges:
                            // none sets it false, and a missing header also leaves it false.
                            if (lowerCaseRequestHeaders.containsKey("accept-ranges")) {
                                supportRange = true;
                                Iterator acceptRangesIter = ((List) lowerCaseRequestHeaders.get("accept-ranges")).iterator();
                                while (acceptRangesIter.hasNext()) {
                                    String acceptRanges = (String) acceptRangesIter.next();
                                    if (acceptRanges.equals("none")) {
                                        supportRange = false;
                                        break;
                                    }
                                }
                            } else {
                                supportRange = false;
                            }

                            // A resume request answered without Content-Range is treated as a full
                            // body, so the partial file is deleted and counting restarts at 0.
                            if (isResumeDownload && !lowerCaseRequestHeaders.containsKey("content-range")) {
                                FileUtils.deleteFileSafely(deleteFileAfterError);
                                supportRange = false;
                                currentPos = 0;
                            }
                        } else {
                            supportRange = false;
                        }

                        // loadResumeInfo reads this next time: the length to validate or resume,
                        // the date to compare on 206 or send as If-Modified-Since, and the range
                        // flag.
                        requestInfo.put(".kLASTMADIFY", lastModified);
                        requestInfo.put(".kCONTENTLENGTH", allLength);
                        requestInfo.put(".kExpiration", connection.getExpiration());
                        requestInfo.put(".kSupportRange", supportRange);

                        FileUtils.writeFileAtomically(supportSyncFileByCache, requestInfo.toString());
                    } else {
                        deleteFileAfterError = DiskCache.generateTempPath();
                        supportRange = false;
                    }

                    outStream = FileUtils.openOutputStream(deleteFileAfterError, true);
                    // A null stream means the temp file could not be opened, which is reported as
                    // error -1.
                    if (null == outStream) {
                        finished = true;
                        if (this.callback != null) {
                            this.callback.onError(-1);
                        }
                        return null;
                    }

                    // The progress divisor is the known length, or 30 MB when it is unknown;
                    // example: 3 MB read of an unknown size reports 3*100/30 = 10.
                    int privateCmp = allLength;
                    if(-1 == privateCmp){
                        privateCmp = 30*1024*1024;
                    }

                    byte[] buff = null;
                    if (null == buff) {
                        buff = new byte[4096];
                    }

                    int lastCount = 0;
                    int syncWriteFileCount = 0;
                    while (true) {
                        // A read timeout throws here and leaves the partial file for the cleanup
                        // after the try block.
                        int readSize = inStream.read(buff);
                        if (readSize == -1) {
                            break;
                        }

                        // Checked after each read; returning here runs only the finally block, so
                        // the cleanup after the try is skipped and the partial file stays.
                        if (this.callback != null && this.callback.isCancelled()) {
                            finished = true;
                            return null;
                        }

                        outStream.write(buff, 0, readSize);
                        syncWriteFileCount++;
                        // The counter passes 8 on the ninth write, so the stream is flushed after
                        // at most nine 4 KB reads, about 36 KB.
                        if(syncWriteFileCount > 8){//8*4k约32K写一次文件
                            outStream.flush();
                            syncWriteFileCount = 0;
                        }

                        if (hasExpectedContentLength) {
                            // currentPos starts at the resume offset, so the percentage covers the
                            // whole file; the long cast keeps currentPos*100 from overflowing int.
                            // Example: resuming at 100000 of 200000 and reading 4096 gives
                            // 104096*100/200000 = 52.
                            currentPos += readSize;
                            if (this.callback != null) {
                                int curCount = (int) ((long) currentPos * 100 / privateCmp);
                                // Capped at 99 so that 100 is sent only after the stream ends,
                                // even when the 30 MB estimate is exceeded.
                                if (curCount > 99) {
                                    curCount = 99;
                                }

                                if (lastCount != curCount) {
                                    ((ResponseListener)this.callback).onProgress(curCount);
                                }
                                // Keeping the last value means onProgress fires only when the
                                // integer percentage changes.
                                lastCount = curCount;
                            }
                        }
                    }

                    //下载完毕
                    if (hasExpectedContentLength && this.callback != null) {
                        ((ResponseListener)this.callback).onProgress(100);
                    }

                    outStream.flush();
                    // With no callback nothing returns here, so the code after the try runs and
                    // deletes the temp file when ranges are unsupported.
                    if (this.callback != null) {
                        finished = true;
                        // The bytes handed to onComplete are the temp file's path string, not the
                        // downloaded content.
                        this.callback.onComplete(deleteFileAfterError.getBytes(), connection.getHeaderFields());
                        return null;
                    }
                } else {
                    // In memory mode the whole body is buffered and returned to execute, which
                    // passes it to onResponse.
                    outStream = new ByteArrayOutputStream();

                    byte[] buff = null;
                    if (null == buff) {
                        buff = new byte[1024];
                    }

                    int i = 0;
                    int readSize;
                    while ((readSize = inStream.read(buff)) >= 0) {
                        outStream.write(buff, 0, readSize);
                        i++;
                        if(i > 8){
                            outStream.flush();
                            i = 0;
                        }
                    }

                    outStream.flush();
                    return ((ByteArrayOutputStream) outStream).toByteArray();
                }
            } else {
                responseCode = connection.getResponseCode();
                // A 304 answers the If-Modified-Since sent above; the cached copy is reused only
                // if the response's length and date still match the metadata.
                if (responseCode == 304 && sync) {
                    if (cachedContentLength != connection.getContentLength() || localChecked != connection.getLastModified()) {
                        FileUtils.deleteFileSafely(deleteFileAfterError);
                        FileUtils.deleteFileSafely(supportSyncFileByCache);
                        FileUtils.deleteFileSafely(localFile);

                        // A mismatch has deleted all three files, so after this throw the code
                        // after the try finds no cached file and reports -180.
                        throw new Exception("");
                    }

                    if (this.callback != null) {
                        finished = true;
                        if (hasExpectedContentLength) {
                            ((ResponseListener)this.callback).onProgress(100);
                        }

                        // The cached file is handed over to the temp path, which is the path
                        // onComplete reports.
                        FileUtils.moveFile(localFile, deleteFileAfterError);
                        this.callback.onComplete(deleteFileAfterError.getBytes(),connection.getHeaderFields());

                        return null;
                    }
                }

                // Any other status discards the partial and metadata files but leaves a complete
                // cached file, and passes the status code to onError.
                FileUtils.deleteFileSafely(deleteFileAfterError);
                FileUtils.deleteFileSafely(supportSyncFileByCache);

                finished = true;
                if (this.callback != null) {
                    this.callback.onError(connection.getResponseCode());
                }
                // With supportRange false, the code after the try block also deletes the temp
                // file.
                supportRange = false;
            }
        } catch (Throwable ex) {
            // Exceptions are only logged; the outcome is decided after the finally block.
            ex.printStackTrace();
        } finally {
            // The lock stream and lock file are cleaned up only when a lock was obtained, and the
            // lock is released before the data streams close.
            if (lock != null) {
                try {
                    lock.release();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                if (outStreamLock != null) {
                    try {
                        outStreamLock.close();
                    } catch (Throwable throwable) {
                    }
                }

                if (outStreamLockFile != null) {
                    try {
                        FileUtils.deleteFileSafely(outStreamLockFile);
                    } catch (Throwable throwable) {
                    }
                }
            }

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        // Reached only when the try did not return, that is after an exception or an error status.
        // A partial file is kept only if ranges are supported. An existing complete cached file is
        // still delivered as a success unless an error was already reported.
        if (sync) {
            // doConnected limits this to failures after connect, so a connection failure keeps any
            // partial file for the next attempt.
            if (!supportRange && doConnected) {
                FileUtils.deleteFileSafely(deleteFileAfterError);
            }
            File localFileInstance = new File(localFile);
            // Example: a 304 mismatch has already deleted localFile, so this is skipped and -180
            // follows; a connect failure during a conditional request with a complete cached file
            // still ends in onComplete here.
            if (localFileInstance.exists() && this.callback != null && !finished) {
                finished = true;
                FileUtils.moveFile(localFile, deleteFileAfterError);
                if (hasExpectedContentLength) {
                    ((ResponseListener)this.callback).onProgress(100);
                }

                this.callback.onComplete(deleteFileAfterError.getBytes(),connection.getHeaderFields());

                return null;
            }
        }

        // -180 is the catch-all code for exceptions; with no callback only the flag is set.
        if (!finished) {
            if (this.callback != null) {
                this.callback.onError(-180);
            }
            finished = true;
        }

        return null;
    }

    @Override
    public void execute() {
        // On a first fetch with a callback, onResponse is reached only by an in-memory success,
        // because every other path sets finished.
        byte[] buffer = fetch(allowResume);
        if (null != this.callback && !finished) {
            this.callback.onResponse(buffer);
        }

    }
}
