package zallarex.gemfire.security.perf;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Collects the security operations' timings, by operation name, while collection is on.
 */
public class PerfCollector {

	private static volatile boolean collected = false;

	/**
	 * Set at class load, so results show a start time even before startCollection.
	 */
	private static volatile long startTime = System.currentTimeMillis();

	private static volatile String latestResult = "";

	/** operation name to {count, total nanoseconds} */
	private static final Map<String, long[]> timings = new ConcurrentHashMap<String, long[]>();

	public static boolean isCollected() {
		return collected;
	}

	public static synchronized void startCollection() {
		startTime = System.currentTimeMillis();
		collected = true;
	}

	/**
	 * Stops collecting and keeps what was collected as the latest result.
	 */
	public static synchronized void stopCollection() {
		collected = false;
		// Timings are kept after stopping; only resetCollection clears them.
		latestResult = getCurrentResult(TimeUnit.MILLISECONDS);
	}

	/**
	 * Keeps what was collected as the latest result and starts again from nothing.
	 */
	public static synchronized void resetCollection() {
		latestResult = getCurrentResult(TimeUnit.MILLISECONDS);
		timings.clear();
		startTime = System.currentTimeMillis();
	}

	public static String getLatestResult() {
		return latestResult;
	}

	public static String getCurrentResult(TimeUnit unit) {
		StringBuilder sb = new StringBuilder("collecting=" + collected + ", since " + new java.util.Date(startTime));
		for (Map.Entry<String, String> entry : getCurrentResults(unit, 3).entrySet()) {
			sb.append("\n").append(entry.getKey()).append(": ").append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * Operation name to "count=N, avg=X unit", the average with the given number of decimals.
	 */
	public static Map<String, String> getCurrentResults(TimeUnit unit, int decimals) {
		// TreeMap, so results come sorted by operation name.
		Map<String, String> results = new TreeMap<String, String>();
		for (Map.Entry<String, long[]> entry : timings.entrySet()) {
			long count = entry.getValue()[0];
			// Total nanoseconds per call, divided by the nanoseconds in one unit. E.g. count 4,
			// total 10,000,000 ns, MILLISECONDS: 10,000,000 / 4 / 1,000,000 = 2.5. A zero count
			// gives 0.
			double avg = count == 0 ? 0 : (double) entry.getValue()[1] / count / TimeUnit.NANOSECONDS.convert(1, unit);
			// With decimals 3 this gives "count=4, avg=2.500 milliseconds".
			results.put(entry.getKey(), String.format("count=%d, avg=%." + decimals + "f %s", count, avg, unit.name().toLowerCase()));
		}
		return results;
	}
}
