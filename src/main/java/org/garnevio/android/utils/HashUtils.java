/*
 * MD5 of a string's UTF-8 bytes as lowercase hex; null is hashed as the text null.
 */
package org.garnevio.android.utils;

import java.security.MessageDigest;

/**
 * 哈希工具
 * 
 */
public class HashUtils {

	/**
	 * 字符串UTF-8字节的MD5，32位小写十六进制
	 */
	public static String hash(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for ( byte b : digest ) {
				// Masking with 0xff turns byte -1 into ff rather than a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
