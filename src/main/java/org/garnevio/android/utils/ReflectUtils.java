/*
 * Invokes a public static method by class and method name.
 */
package org.garnevio.android.utils;

import java.lang.reflect.Method;

/**
 * 反射工具
 * 
 */
public class ReflectUtils {

	/**
	 * 调用静态方法，失败时返回null
	 */
	public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>[] paramTypes) {
		try {
			Method method = Class.forName(className).getMethod(methodName, paramTypes);
			// Any Throwable gives null, and so does a void or null-returning method, so null does
			// not prove failure.
			return method.invoke(null, args);
		} catch (Throwable e) {
			return null;
		}
	}
}
