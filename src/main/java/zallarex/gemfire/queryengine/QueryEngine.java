package zallarex.gemfire.queryengine;

import com.gemstone.gemfire.cache.Region;

import zallarex.gemfire.queryengine.nresult.BKQueryResult;
import zallarex.messaging.gemfire.util.GemfireResourceRepo;

import java.util.HashMap;
import java.util.List;

/**
 * Serves the piecewise results: they fetch their later blocks through bulkQuery once fewer than
 * the piecewise load threshold values are left in their buffer.
 */
public class QueryEngine {

	private final int piecewiseLoadThreshold;

	public QueryEngine(int piecewiseLoadThreshold) {
		this.piecewiseLoadThreshold = piecewiseLoadThreshold;
	}

	public int getPiecewiseLoadThreshold() {
		return piecewiseLoadThreshold;
	}

	/**
	 * The values of the given keys in the region at the path; keys without a value are left out.
	 */
	public <K, V> BKQueryResult<K, V> bulkQuery(String id, String path, List<K> keys) {
		Region<K, V> region = GemfireResourceRepo.getCache().getRegion(path);
		HashMap<K, V> payload = new HashMap<K, V>();
		for (K key : keys) {
			// get may run the region's loader for a key that is missing.
			V value = region.get(key);
			// The result can therefore hold fewer entries than there are keys. Duplicate keys
			// collapse into one entry.
			if (value != null) {
				payload.put(key, value);
			}
		}
		return new BKQueryResult<K, V>(payload);
	}
}
