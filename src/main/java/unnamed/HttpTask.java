/*
 * Base Runnable for network requests: subclasses implement execute, and run wraps it with a start
 * notice and error reporting to callback. Loading the class changes process-wide HTTP settings in
 * its static block. Each instance captures the device id and user agent from ApplicationHelper
 * when it is constructed. headers and parser may be null.
 */
package unnamed;

import android.os.Build;

import com.obrilia.android.core.ApplicationHelper;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * 异步发起网络请求
 * 
 */
public abstract class HttpTask implements Runnable{

    protected String deviceId = ApplicationHelper.getDeviceId();

    protected String httpMethod;
    protected String userAgent = ApplicationHelper.getUserAgent();
    protected DataSink callback = null;
    protected RequestParams parser = null;
    protected String url = null;
    protected Map<String, String> headers = null;

    static {
        // Runs once when the class loads. Keep-alive is disabled below API level 8. The HTTPS
        // defaults installed here are process-wide, so they affect every HttpsURLConnection, not
        // only subclasses.
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            System.setProperty("http.keepAlive", "false");
        }
        TrustAllManager allMgr = new TrustAllManager();
        AllowAllHostnameVerifier allVerifier = new AllowAllHostnameVerifier();
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, new X509TrustManager[]{allMgr}, new SecureRandom());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // If TLS setup failed, the default socket factory is left as it was, but the hostname
        // verifier is still replaced.
        if (sc != null)
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(allVerifier);
    }

    public abstract void execute();

    /**
     * Public and mutable. Readers go through getBufferSize.
     */
    public static int bufferSize = 65536;

    /**
     * Returns the current value of the public field, so any later assignment is seen; the default
     * is 65536 bytes.
     */
    public static int getBufferSize() {
        return bufferSize;
    }

    private void init(){
    }

    /**
     * This constructor leaves parser null; both constructors end by calling init.
     */
    public HttpTask(String method, String url, ResponseListener callback, Map<String, String> headers) {
        this.httpMethod = method;
        this.url = url;
        this.callback = callback;
        this.headers = headers;
        init();
    }

    /**
     * Same as the other constructor, but it also keeps the RequestParams as parser.
     */
    public HttpTask(String httpMethod, String url, DataSink dataSink,
    		Map<String, String> headers, RequestParams parser) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.callback = dataSink;
        this.headers = headers;
        this.parser = parser;
        init();
     }

    /**
     * The callback is told of the start before execute runs. A normal return skips the rest. Any
     * throwable escaping execute reports error -1 to the callback.
     */
    @Override
    public void run() {
        if (callback != null) {
            callback.onStart();
        }
        try {
            execute();
            // Returning here keeps a successful run from reaching the error report below.
            return;
        } catch(Exception e){
            // Exceptions and Errors alike are only printed. The callback then gets the single code
            // -1, so the cause is not passed on.
            e.printStackTrace();
        } catch(Throwable t){
            t.printStackTrace();
        }
        // With no callback, a failure shows only in the printed stack trace.
        if (callback != null) {
            callback.onError(-1);
        }
    }
}
