package zallarex.gemfire.security.cache;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one value per key and computes it again once it is older than the given milliseconds.
 */
public class LocalExpiredCache<T> {

	private final long millis;

	private final Map<String, Entry<T>> entries = new ConcurrentHashMap<String, Entry<T>>();

	public LocalExpiredCache(long millis) {
		this.millis = millis;
	}

	public T process(String key, Callable<T> callable) throws Exception {
		Entry<T> entry = entries.get(key);
		long now = System.currentTimeMillis();
		// An entry exactly millis old is still served. E.g. with 1000, a value made at t=0 is
		// reused through t=1000 and recomputed at t=1001.
		if (entry == null || now - entry.time > millis) {
			// If the callable throws, nothing is stored and any old entry stays in place.
			entry = new Entry<T>(callable.call(), now);
			entries.put(key, entry);
		}
		return entry.value;
	}

	private static class Entry<T> {
		final T value;
		final long time;

		Entry(T value, long time) {
			this.value = value;
			this.time = time;
		}
	}
}
