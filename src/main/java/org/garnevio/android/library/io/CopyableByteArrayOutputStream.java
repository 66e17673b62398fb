/*
 * Adds copyTo, which copies len bytes from the stream's internal buffer starting at start into b
 * at off, doing nothing when an argument check fails.
 */
package org.garnevio.android.library.io;

import java.io.ByteArrayOutputStream;

/**
 * 仅简单的加一个copyTo方法
 *
 */
public class CopyableByteArrayOutputStream extends ByteArrayOutputStream {

	public CopyableByteArrayOutputStream(int size) {
		super(size);
	}

	public synchronized void copyTo(int start, byte b[], int off, int len) {
		if ( start>= 0 && off >= 0 &&
			 b != null && b.length >= len + off ) {
			System.arraycopy(buf, start, b, off, len);
		}
	}
}
