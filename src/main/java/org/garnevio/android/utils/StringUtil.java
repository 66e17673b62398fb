/*
 * Delegates to StringUtils.isEmpty: true for null or a zero-length string.
 */
package org.garnevio.android.utils;

/**
 * 字符串工具 (同 StringUtils)
 * 
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}
}
