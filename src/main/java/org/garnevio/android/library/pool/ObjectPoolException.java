/*
 * Checked exception without a message, which ObjectPool raises and prints when its item class is
 * null.
 */
package org.garnevio.android.library.pool;

public class ObjectPoolException extends Exception {
}
