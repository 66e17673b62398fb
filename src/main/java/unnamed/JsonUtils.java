/*
 * has() is the single gate for object lookups. It rejects a null object, a null key, an absent key
 * and an explicit JSON null, so each getter falls back to its type's default. For values that are
 * present, org.json's opt readers coerce them: a string "12" read by getIntFromObject gives 12,
 * and "abc" gives 0.
 */
package unnamed;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values out of org.json objects: a missing value, a missing key or a null object gives
 * null, 0 or false. toJson2/fromJson2 convert objects with Gson.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    private static boolean has(JSONObject obj, String key) {
        return obj != null && key != null && obj.has(key) && !obj.isNull(key);
    }

    public static String getStringFromObject(JSONObject obj, String key) {
        return has(obj, key) ? obj.optString(key) : null;
    }

    public static String getStringValue(JSONObject obj, String key) {
        return getStringFromObject(obj, key);
    }

    public static int getIntFromObject(JSONObject obj, String key) {
        return has(obj, key) ? obj.optInt(key) : 0;
    }

    public static long getLongFromObject(JSONObject obj, String key) {
        return has(obj, key) ? obj.optLong(key) : 0;
    }

    public static boolean getBooleanFromObject(JSONObject obj, String key) {
        return has(obj, key) && obj.optBoolean(key);
    }

    public static double getDoubleFromObject(JSONObject obj, String key) {
        // The fallback is set to 0 here because optDouble's own default is NaN.
        return has(obj, key) ? obj.optDouble(key, 0) : 0;
    }

    public static JSONObject getObjectFromObject(JSONObject obj, String key) {
        return has(obj, key) ? obj.optJSONObject(key) : null;
    }

    public static JSONArray getArrayFromObject(JSONObject obj, String key) {
        return has(obj, key) ? obj.optJSONArray(key) : null;
    }

    public static JSONObject getObjectFromArray(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static String getStringFromArray(JSONArray array, int index) {
        // An explicit null or an index out of range gives null rather than the text "null" or "".
        return array == null || array.isNull(index) ? null : array.optString(index);
    }

    /**
     * There is no per-element check here: an out-of-range or null element gives optInt's 0.
     */
    public static int getIntFromArray(JSONArray array, int index) {
        return array == null ? 0 : array.optInt(index);
    }

    public static long getLongFromArray(JSONArray array, int index) {
        return array == null ? 0 : array.optLong(index);
    }

    public static String toJson2(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * null when the text is not JSON of that type.
     */
    public static <T> T fromJson2(String json, Class<T> clazz) {
        try {
            // Every exception from Gson is logged and turned into null, so callers can't tell a
            // parse error from JSON that is null.
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.logError("JsonUtils", e.getMessage());
            return null;
        }
    }
}
