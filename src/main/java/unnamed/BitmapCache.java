/*
 * Wraps a LinkedHashMap kept in insertion order and turns that order into access order by hand:
 * every get and put removes the key and inserts it again at the end. Example: with keys A, B, C,
 * get("A") leaves B, C, A, while peek("B") changes nothing. Nothing here bounds the size.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String-keyed store of cached bitmaps, least recently used first: get moves an entry to the end,
 * peek leaves the order alone, so keyIterator gives the eviction order.
 */
public class BitmapCache {
	private final LinkedHashMap<String, CachedBitmap> map = new LinkedHashMap<String, CachedBitmap>();

	/**
	 * @param initial entries to start with, or null
	 */
	public BitmapCache(Map<String, CachedBitmap> initial) {
		if (initial != null) {
			map.putAll(initial);
		}
	}

	public CachedBitmap get(String key) {
		CachedBitmap value = map.remove(key);
		if (value != null) {
			map.put(key, value);
		}
		return value;
	}

	public CachedBitmap peek(String key) {
		return map.get(key);
	}

	public CachedBitmap put(String key, CachedBitmap value) {
		// Removing first moves a replaced key to the end, where a plain put would leave it in its
		// old place.
		CachedBitmap old = map.remove(key);
		map.put(key, value);
		return old;
	}

	public CachedBitmap remove(String key) {
		return map.remove(key);
	}

	public int size() {
		return map.size();
	}

	public Iterator<String> keyIterator() {
		return map.keySet().iterator();
	}
}
