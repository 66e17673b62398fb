/*
 * Collects request parameters in two insertion-ordered maps, one for text and one for open file
 * streams, which the request code reads when it builds the query or the multipart body.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request, in the order they were put: text values, sent in the query
 * string or as form fields, and files, sent as multipart file parts. Null values are skipped.
 */
public class RequestParams {

    /**
     * LinkedHashMap keeps put order, so the query string lists keys as they were added; putting a
     * key again replaces its value but keeps its first position.
     */
    Map<String, String> params = new LinkedHashMap<String, String>();
    /**
     * Each entry holds an already opened stream and the file's name for the part's filename.
     */
    Map<String, FileEntry> files = new LinkedHashMap<String, FileEntry>();

    public RequestParams() {
    }

    public RequestParams(Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void put(String key, String value) {
        // A null key or value is dropped silently rather than stored.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * Numbers, booleans and other values are sent as their String.valueOf text.
     */
    public void put(String key, Object value) {
        // A String argument resolves to put(String, String) at compile time; this overload is
        // chosen only for other static types, e.g. put("age", 30) sends "30".
        if (value != null) {
            put(key, String.valueOf(value));
        }
    }

    /**
     * The file is opened here, so a missing file fails at once.
     */
    public void put(String key, File file) throws FileNotFoundException {
        if (key != null && file != null) {
            files.put(key, new FileEntry(new FileInputStream(file), file.getName()));
        }
    }

    public void add(String key, Object value) {
        put(key, value);
    }

    /**
     * Clears the key from both maps, since the same name might be a text value or a file.
     */
    public void remove(String key) {
        params.remove(key);
        files.remove(key);
    }

    /**
     * The text values as "k1=v1&k2=v2", each URL-encoded in UTF-8.
     */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are both encoded, so put("q", "a b&c") yields "q=a+b%26c"; files
            // never appear here.
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toQueryString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this fallback to the raw text is not
            // reached in practice.
            return text;
        }
    }
}
