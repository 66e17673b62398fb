/*
 * Exercises ApiRequest and PlainApiRequest against a loopback HttpServer started fresh for each
 * test. The handler records the raw query and answers with whatever status and body the test
 * stored in the volatile fields. send sets those fields, fires a Call and waits on the main looper
 * until onFinish has been logged. Call logs each callback as a string so one assertion can compare
 * the whole sequence, and it forwards failures to ApiRequest so that class's toast and dialog
 * handling still runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.EntryActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The answer envelope of ApiRequest ({code, msg, data}) and the session-expiry dialog of
 * ApiRequest and PlainApiRequest, against a loopback HTTP server under the app's Application.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private HttpServer server;
    private String base;
    /**
     * The test thread writes status and answer and the server's handler thread reads them, while
     * query flows the other way, so these fields are volatile.
     */
    private volatile int status = 200;
    private volatile String answer;
    private volatile String query;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which base then reads back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            query = ex.getRequestURI().getRawQuery();
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every Call is built on this started activity; the first test finishes it to check that
        // success is then skipped.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits up to 5 s, idling the main looper each pass so callbacks posted from the request
     * thread run, then fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    class Call extends ApiRequest {
        final List<String> events = new ArrayList<>();

        Call() {
            super(activity);
        }

        @Override public String getUrl() { return base + "/api"; }
        @Override public void onSuccess(JSONObject json) { events.add("success " + json.optString("data")); }
        @Override public void onFailure(FailType type, int code, String error, JSONObject json) {
            events.add(type + " " + code);
            // Calling super keeps ApiRequest's own failure handling, which the toast and dialog
            // assertions below depend on.
            super.onFailure(type, code, error, json);
        }
        @Override public void onFinish() { events.add("finish"); }
    }

    private Call send(int httpStatus, String body) throws Exception {
        status = httpStatus;
        answer = body;
        Call call = new Call();
        RequestParams params = new RequestParams();
        params.put("page", 2);
        call.execute(params);
        await(() -> call.events.contains("finish"));
        return call;
    }

    @Test
    public void code200ReachesOnSuccessUnlessTheScreenIsGone() throws Exception {
        Call call = send(200, "{\"code\":200,\"data\":\"d\"}");
        assertEquals("[success d, finish]", call.events.toString());
        // The query must carry the charset parameter and end with page=2, so the caller's
        // parameters come after those the request adds itself.
        assertTrue(query, query.contains("_input_charset=utf-8") && query.endsWith("&page=2"));
        activity.finish();
        // Once the activity is finished, the success callback is skipped but onFinish still runs.
        assertEquals("[finish]", send(200, "{\"code\":200,\"data\":\"d\"}").events.toString());
    }

    @Test
    public void otherCodesAndUnreadableAnswersFailWithAToast() throws Exception {
        // A JSON code other than 200 is an app failure carrying that code, and its msg becomes the
        // toast text.
        assertEquals("[EFAILTYPE_APP 500, finish]", send(200, "{\"code\":500,\"msg\":\"坏了\"}").events.toString());
        assertEquals("坏了", ShadowToast.getTextOfLatestToast());
        // A body that is not JSON is a system failure with code -180 and shows the generic network
        // error toast; an HTTP 502 is a system failure carrying the HTTP status.
        assertEquals("[EFAILTYPE_SYS -180, finish]", send(200, "<html>").events.toString());
        assertEquals(activity.getString(R.string.network_execute_error), ShadowToast.getTextOfLatestToast());
        assertEquals("[EFAILTYPE_SYS 502, finish]", send(502, "{}").events.toString());
    }

    @Test
    public void code401AsksToLogInAgain() throws Exception {
        send(200, "{\"code\":401}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Pressing the positive button of the session dialog starts EntryActivity from the calling
        // activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EntryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadAnswering401AsksToLogInAgain() throws Exception {
        // For PlainApiRequest the expiry arrives as HTTP status 401 with an empty body, not as a
        // JSON code.
        status = 401;
        answer = "";
        List<String> done = new ArrayList<>();
        PlainApiRequest loader = new PlainApiRequest(activity) {
            @Override public String getUrl() { return base + "/video.mp4"; }
            @Override public void onFinish() { done.add("finish"); }
        };
        loader.start(null);
        await(() -> !done.isEmpty());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
