/*
 * Static helpers for the auth flow: converting query strings to Bundles, encoding a ParamList as a
 * query string, and showing a simple alert. It also keeps process-wide state set from outside: a
 * shared ParamList filled by addParam, a request handler and a token.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class WeiboUtils {
    private static ParamList params = new ParamList();
    private static RequestHandler handler;

    /**
     * Splits on & and then on =, URL-decoding each side. A null query gives an empty Bundle, and a
     * repeated key keeps its last value, so "a=1&a=2" yields a=2.
     */
    public static Bundle parseQuery(String query) {
        Bundle b = new Bundle();
        if (query != null) {
            String[] p = query.split("&");
            for (String param : p) {
                String[] kv = param.split("=");
                b.putString(URLDecoder.decode(kv[0]), URLDecoder.decode(kv[1]));
            }
        }
        return b;
    }

    /**
     * Joins the pairs in ParamList order as key=value with & between them. A null or empty list
     * gives "". For example, client_id=k then display=mobile gives client_id=k&display=mobile.
     */
    public static String encodeParams(ParamList params) {
        String encodedParams = "";
        if (params == null) {
            return encodedParams;
        } else {
            StringBuilder buf = new StringBuilder();
            boolean isFirstPair = true;
            for (int i = 0; i < params.size(); i++) {
                if (isFirstPair) {
                    isFirstPair = false;
                } else {
                    buf.append("&");
                }
                buf.append(URLEncoder.encode(params.keyAt(i)) + "=" + URLEncoder.encode(params.valueAt(i)));
            }
            encodedParams = buf.toString();
        }
        return encodedParams;
    }

    public static void showAlert(Context context, String title, String text) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(title);
        ad.setMessage(text);
        ad.create().show();
    }

    public static void addParam(String type, String name) {
        params.putParam(type, name);
    }

    public static void setHandler(RequestHandler h){
        handler = h;
    }
    
    private static AccessToken token = null;
    
    public static void setToken(AccessToken t){
    	token = t;
    }

    public static Bundle parseUrl(String url) {
        // hack to prevent MalformedURLException
        url = url.replace("weiboconnect", "http");
        try {
            URL u = new URL(url);
            // Merges query and fragment parameters. Fragment values override query values with the
            // same key; the fragment is where the token response_type places access_token.
            Bundle b = WeiboUtils.parseQuery(u.getQuery());
            b.putAll(WeiboUtils.parseQuery(u.getRef()));
            return b;
        } catch (MalformedURLException e) {
            // A URL that still cannot be parsed yields an empty Bundle rather than an exception.
            return new Bundle();
        }
    }

}
