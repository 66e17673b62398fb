/*
 * Unlike StringUtils.valueOf, a null stays null rather than becoming an empty string.
 */
package org.garnevio.android.utils;

/**
 * 类型转换
 * 
 */
public class ConvertUtil {

	/**
	 * 对象的字符串形式，null为null
	 */
	public static String asString(Object obj) {
		return obj == null ? null : String.valueOf(obj);
	}
}
