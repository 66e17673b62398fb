/*
 * Reuses instances of one class. obtain takes the first idle object if there is one, otherwise it
 * creates one through the no-argument constructor, and it tracks the object as in use. release
 * moves an in-use object back to idle and may then shrink the idle list. A null class is only
 * reported by a printed stack trace, and after that obtain returns null whenever no idle object
 * exists.
 */
package org.garnevio.android.library.pool;

import java.util.Vector;

@SuppressWarnings("unchecked")
public class ObjectPool<T> {
	private Vector<T> inUse = new Vector<T>();

	private Vector<T> idle = new Vector<T>();

	private long lastTrimTime = 0;
	
	private Class<T> itemClass = null;

	public ObjectPool(Class<T> itemClazz) {
		itemClass = itemClazz;
		if ( itemClass == null ) {
			try {
				throw new ObjectPoolException();
			} catch (ObjectPoolException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized T obtain() {
		T item = null;
		if ( idle.size() > 0) {
			item = idle.elementAt(0);
			inUse.add(item);
			idle.remove(item);
		} else {
			if ( itemClass != null ) {
				item = null;
				try {
					item = itemClass.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				if ( item != null ) {
					inUse.add(item);
				}
			}
		}
		
		return item;
	}

	public synchronized void release(T item) {
		if ( item != null ) {
			// An object this pool is not tracking as in use is not added to idle, but the trim
			// check still runs.
			if ( inUse.contains (item) ) {
				if( !idle.contains (item) ) {
					idle.add(item);
				}
				inUse.remove(item);
			}
			
			trimIdle();
		}
	}

	private void trimIdle() {
		long nowTime = System.currentTimeMillis();
		// If the clock has moved backwards, the baseline is reset to now so that the elapsed time
		// is not negative.
		if( nowTime < lastTrimTime ) {
			lastTrimTime = nowTime;
		}
		
		// Trimming needs more than 10 idle objects, more than 15000 ms since lastTrimTime, and
		// more than twice as many idle as in use. For example, 12 idle and 5 in use removes the
		// first 6, leaving 6.
		if ( idle.size() > 10 && (nowTime - lastTrimTime) > 15000 && idle.size() > inUse.size() * 2 ) {
			int trimNum = idle.size() / 2; 
			if ( trimNum > 0 ) {
				for( int i = 0; i < trimNum; i ++ ) {
					if ( idle.size() > 0 ) {
						idle.remove(0);
					}
				}
			}
		}
	}
}
