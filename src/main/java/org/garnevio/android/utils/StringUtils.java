/*
 * isEmpty treats null like "", and valueOf maps null to "" instead of null.
 */
package org.garnevio.android.utils;

/**
 * 字符串工具
 * 
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 对象的字符串形式，null为""
	 */
	public static String valueOf(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}
}
