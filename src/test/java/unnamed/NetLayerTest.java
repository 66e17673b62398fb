/*
 * Runs the request classes against a loopback HttpServer with three kinds of handler. /api records
 * the method, query, content type, user agent and body, then replies with the status and bytes
 * held in the volatile fields; /slow and /video send part of a body and then block on the release
 * latch. Probe and Loader subclass UserAgentRequest and HttpLoader and log every callback into a
 * list, and await idles the main looper until an expected event shows up. The tests cover GET,
 * form and JSON POST, failures, whole and resumed downloads, FileDownloader and cancelling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obrilia.android.core.ApplicationHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The request layer against a loopback HTTP server: the three senders of BaseRequest, the
 * resumable download of HttpLoader, and their error paths, with every callback on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetLayerTest {

    private HttpServer server;
    private String base;
    // what the server last received
    private volatile String method, query, contentType, userAgent, body;
    // what the server answers: status and body
    private volatile int status = 200;
    private volatile byte[] answer = "{\"k\":\"v\"}".getBytes(StandardCharsets.UTF_8);
    /**
     * Holds back the second part of the /slow and /video answers; a test counts it down after
     * cancelling, and tearDown always does, so no handler thread waits out its 5 s.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        ApplicationHelper.initEnv(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", this::record);
        // Declares 400000 bytes but sends only 100000 before waiting, so the download is still
        // mid-transfer when the test cancels it.
        server.createContext("/slow", ex -> {
            ex.sendResponseHeaders(200, 400000);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[100000]);
            out.flush();
            try {
                release.await(5, TimeUnit.SECONDS);
                out.write(new byte[300000]);
            } catch (Exception ignored) {
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Releasing the latch first lets any blocked handler finish before the server is stopped.
        release.countDown();
        server.stop(0);
    }

    /**
     * Stores what arrived before answering, so once a callback is seen the fields describe that
     * request; the body is read fully even for a GET.
     */
    private void record(HttpExchange ex) throws java.io.IOException {
        method = ex.getRequestMethod();
        query = ex.getRequestURI().getRawQuery();
        contentType = ex.getRequestHeaders().getFirst("Content-Type");
        userAgent = ex.getRequestHeaders().getFirst("User-Agent");
        body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }

    /**
     * Waits up to 5 s, idling the main looper between 10 ms sleeps so callbacks posted from worker
     * threads run, then asserts the condition.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A JSON request as GoogleLocationRequest and DirectionsRequest are built. */
    class Probe extends UserAgentRequest {
        final List<String> events = new ArrayList<>();
        JSONObject json;
        boolean offMain;

        Probe() {
            super(RuntimeEnvironment.getApplication());
        }

        private void on(String event) {
            // The flag is or-ed in, so a single callback on any thread but the main one keeps it
            // true for the rest of the test.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            events.add(event);
        }

        @Override public String getUrl() { return base + "/api"; }
        @Override public void onStart() { on("start"); }
        @Override public void onPause() { }
        @Override public void onFinish() { on("finish"); }
        @Override public void onStatusCode(int code) { on("status " + code); }
        @Override public void onFailure(FailType type, int code, String error, JSONObject json) { on(type + " " + code); }
        @Override public void onSuccess(JSONObject json) { this.json = json; on("success"); }
    }

    /** A download as VideoDownRequest is built. */
    class Loader extends HttpLoader {
        final String path;
        final List<Integer> progress = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        String file;

        Loader(String path) {
            super(RuntimeEnvironment.getApplication());
            this.path = path;
        }

        @Override public String getUrl() { return base + path; }
        @Override public void onPrepare() { events.add("prepare"); }
        @Override public void fetch() { }
        @Override public void onResult(int p) { progress.add(p); }
        @Override public void onFinish() { events.add("finish"); }
        /**
         * The message is taken as the path of the saved file, which the download tests read back.
         */
        @Override public void onMessage(String message) { file = message; events.add("message"); }
        @Override public void showError(FailType type, int code, String msg) { events.add(type + " " + code); }
    }

    @Test
    public void queryStringGetDeliversTheAnswerOnTheMainLooper() throws Exception {
        Probe probe = new Probe();
        RequestParams params = new RequestParams();
        params.put("a", 1L);
        params.put("b", "中 文");
        probe.execute(params);
        await(() -> probe.events.contains("finish"));
        assertEquals("GET", method);
        // Parameters are sent in the order put, form-encoded as UTF-8: 中 becomes %E4%B8%AD, 文
        // becomes %E6%96%87 and the space becomes a plus sign.
        assertEquals("a=1&b=%E4%B8%AD+%E6%96%87", query);
        assertEquals(ApplicationHelper.getUserAgent(), userAgent);
        assertEquals("[start, success, finish]", probe.events.toString());
        assertEquals("v", probe.json.getString("k"));
        assertFalse(probe.offMain);
    }

    @Test
    public void formPostCarriesFieldsAndFiles() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("JPEGDATA".getBytes(StandardCharsets.UTF_8));
        }
        Probe probe = new Probe();
        RequestParams params = new RequestParams();
        params.put("text", "hi");
        params.put("image", photo);
        probe.sendForm(params);
        await(() -> probe.events.contains("finish"));
        assertEquals("POST", method);
        // The boundary is fixed; each field part is followed by its value and CRLF, and a file
        // part also names the file and the type image/jpeg before the raw bytes.
        assertEquals("multipart/form-data;boundary=0xKhTmLbOuNdArY", contentType);
        assertTrue(body.contains("name=\"text\"\r\n\r\nhi\r\n"));
        assertTrue(body.contains("name=\"image\"; filename=\"" + photo.getName()
                + "\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n"));
        assertEquals("[start, success, finish]", probe.events.toString());
    }

    @Test
    public void jsonPostSendsTheObjectAsBody() throws Exception {
        Probe probe = new Probe();
        probe.sendJson(new JSONObject().put("cell", 7));
        await(() -> probe.events.contains("finish"));
        assertEquals("POST", method);
        // The JSON is sent as the raw body under this content type, and the answer still parses
        // into json.
        assertEquals("application/binary", contentType);
        assertEquals(7, new JSONObject(body).getInt("cell"));
        assertEquals("v", probe.json.getString("k"));
    }

    @Test
    public void answersThatAreNotJsonOrNot200TakeTheirPaths() throws Exception {
        // A 200 whose body is not JSON becomes a system failure with code -180.
        answer = "not json".getBytes(StandardCharsets.UTF_8);
        Probe text = new Probe();
        text.execute(null);
        await(() -> text.events.contains("finish"));
        assertEquals("[start, EFAILTYPE_SYS -180, finish]", text.events.toString());

        // With HTTP 500 the GET passes the status itself to onStatusCode, whereas the form post
        // reports -180.
        status = 500;
        Probe get = new Probe();
        get.execute(null);
        await(() -> get.events.contains("status 500"));
        Probe form = new Probe();
        form.sendForm(new RequestParams());
        await(() -> form.events.contains("status -180"));

        // With the server stopped the connection fails, which is reported as status -180, and
        // onSuccess never runs.
        server.stop(0);
        Probe down = new Probe();
        down.execute(null);
        await(() -> down.events.contains("status -180"));
        assertNull(down.json);
    }

    @Test
    public void downloadReportsProgressThenTheFile() throws Exception {
        // 200000 bytes with only the last one non-zero, so a truncated file fails the comparison.
        answer = new byte[200000];
        answer[199999] = 42;
        Loader loader = new Loader("/api");
        loader.start(null);
        await(() -> loader.events.contains("finish"));
        assertEquals("[prepare, message, finish]", loader.events.toString());
        // Progress ends at 100 after at least two earlier reports, and onMessage names a file
        // equal to the whole answer.
        assertEquals(Integer.valueOf(100), loader.progress.get(loader.progress.size() - 1));
        assertTrue(loader.progress.size() > 2);
        assertTrue(java.util.Arrays.equals(answer, Files.readAllBytes(new File(loader.file).toPath())));
        assertEquals("GET", method);
    }

    @Test
    public void aDownloadLeftPartWayResumesWithARangeRequest() throws Exception {
        byte[] whole = new byte[400000];
        whole[399999] = 42;
        server.createContext("/video", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // A header such as bytes=100000- yields the offset 100000 once non-digits are
            // stripped; with no header the body starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.getResponseHeaders().add("Last-Modified", "Tue, 15 Dec 2026 10:00:00 GMT");
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            if (range != null) {
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-399999/400000");
            }
            ex.sendResponseHeaders(range == null ? 200 : 206, whole.length - from);
            OutputStream out = ex.getResponseBody();
            // A first request gets 100000 bytes before the pause and the other 300000 after
            // release; a range request gets everything from its offset at once and nothing later.
            out.write(whole, from, range == null ? 100000 : whole.length - from);
            out.flush();
            try {
                release.await(5, TimeUnit.SECONDS);
                out.write(whole, 100000, range == null ? 300000 : 0);
            } catch (Exception ignored) {
            }
            ex.close();
        });
        Loader left = new Loader("/video");
        left.start(null);
        await(() -> !left.progress.isEmpty());
        left.cancel();
        release.countDown();
        // Waits until the lock file beside this url's cache metadata is gone, so the second loader
        // starts only after the first has stopped.
        await(() -> !new File(DiskCache.getMetaPath(base + "/video") + ".lock").exists()); // it let go of the file

        Loader again = new Loader("/video");
        again.start(null);
        await(() -> again.events.contains("finish"));
        // The resumed download must give the same events as a fresh one and a file equal to all
        // 400000 bytes.
        assertEquals("[prepare, message, finish]", again.events.toString());
        assertTrue(java.util.Arrays.equals(whole, Files.readAllBytes(new File(again.file).toPath())));
    }

    @Test
    public void plainDownloadSavesATempFileUnlessCancelled() throws Exception {
        answer = "bytes".getBytes(StandardCharsets.UTF_8);
        // With null as the task there is no cancel check, and the call returns the path of the
        // temp file.
        String path = new FileDownloader().download(base + "/api", null);
        assertEquals("bytes", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        android.os.AsyncTask<String, Integer, Object> task = new android.os.AsyncTask<String, Integer, Object>() {
            @Override
            protected Object doInBackground(String... urls) {
                return null;
            }
        };
        // A task cancelled before the call makes download return null.
        task.cancel(false);
        assertNull(new FileDownloader().download(base + "/api", task));
    }

    @Test
    public void downloadErrorsAndCancel() throws Exception {
        // HTTP 404 on a download is an app failure carrying 404, followed by finish.
        status = 404;
        Loader missing = new Loader("/api");
        missing.start(null);
        await(() -> missing.events.contains("finish"));
        assertEquals("[prepare, EFAILTYPE_APP 404, finish]", missing.events.toString());

        Loader slow = new Loader("/slow");
        slow.start(null);
        await(() -> !slow.progress.isEmpty());
        // Cancelling mid-transfer must suppress both onMessage and onFinish; the sleep and idle
        // give any late callback the chance to show up.
        slow.cancel();
        release.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[prepare]", slow.events.toString());
        assertNull(slow.file);
    }
}
