/*
 * Converts between JSON strings and long arrays, object arrays and TopicLocation through
 * JsonUtils, treating null or empty input as no data.
 */
package unnamed;

import android.text.TextUtils;

import com.taobao.hupan.model.TopicLocation;

/**
 * 相互转换
 */
public class ConversionUtil {

    /**
     * long数组转换为JSON字符串
     */
    public static String toJsonString(long[] datas) {
        if (datas != null && datas.length > 0) {
            return JsonUtils.toJson2(datas);
        } else {
            // A null or zero-length array gives the empty string, which the parse methods below
            // read back as no data.
            return "";
        }
    }

    public static <T> String toJsonString(T[] datas) {
        if (datas != null && datas.length > 0) {
            return JsonUtils.toJson2(datas);
        } else {
            return "";
        }
    }

    public static long[] parseLongArray(String datas) {
        // Stays null for null or empty input, so callers must handle a null result.
        long[] longDatas = null;

        if (!TextUtils.isEmpty(datas)) {
            longDatas = JsonUtils.fromJson2(datas, long[].class);
        }
        return longDatas;
    }

    public static TopicLocation parseTopicLocation(String datas) {
        TopicLocation topicLocation = null;
        if (!TextUtils.isEmpty(datas)) {
            topicLocation = JsonUtils.fromJson2(datas, TopicLocation.class);
        }
        return topicLocation;
    }
}
