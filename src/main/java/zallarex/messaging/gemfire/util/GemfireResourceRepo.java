package zallarex.messaging.gemfire.util;

import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.CacheClosedException;
import com.gemstone.gemfire.cache.CacheFactory;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.distributed.DistributedSystem;

import zallarex.gemfire.common.util.CacheUtil;
import zallarex.messaging.GFIMessengerException;
import zallarex.messaging.gemfire.GemfireConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The JVM's GemFire resources: the cache, created here when none exists, and the regions that
 * the messengers and connections name under targetRegion.
 */
public class GemfireResourceRepo {

	private static final GemfireResourceRepo repository = new GemfireResourceRepo();

	private final Map<String, Region> regions = new LinkedHashMap<String, Region>();

	private boolean cacheCreated = false;

	public static GemfireResourceRepo getRepository() {
		return repository;
	}

	public static Cache getCache() {
		// getAnyInstance throws CacheClosedException when no open cache exists; init relies on
		// that.
		return CacheFactory.getAnyInstance();
	}

	public static DistributedSystem getDS() {
		return getCache().getDistributedSystem();
	}

	/**
	 * The comma-separated region paths under targetRegion.
	 */
	public static List<String> getRegionPaths(Properties props) {
		List<String> paths = new ArrayList<String>();
		String targetRegion = props.getProperty(GemfireConstants.PROPNAME_TARGET_REGION);
		if (targetRegion != null) {
			// E.g. " /a, ,/b " gives [/a, /b].
			for (String path : targetRegion.split(",")) {
				if (path.trim().length() > 0) {
					paths.add(path.trim());
				}
			}
		}
		return paths;
	}

	/**
	 * Creates the cache when none exists (a loner with the security- entries of props), then
	 * creates or finds each region listed under targetRegion, with the regionAttr. entries.
	 */
	public synchronized void init(Properties props) throws GFIMessengerException {
		try {
			try {
				getCache();
			} catch (CacheClosedException ex) {
				Properties dsProps = new Properties();
				dsProps.setProperty("mcast-port", "0");
				// Only the security- entries go to the new distributed system; the other
				// properties are used for the regions alone.
				for (String name : props.stringPropertyNames()) {
					if (name.startsWith("security-")) {
						dsProps.setProperty(name, props.getProperty(name));
					}
				}
				new CacheFactory(dsProps).create();
				// Records ownership, so closeResources closes only a cache made here.
				cacheCreated = true;
			}
			for (String path : getRegionPaths(props)) {
				// A path listed again replaces the earlier mapping but keeps its first position in
				// the LinkedHashMap.
				regions.put(path, CacheUtil.createRegion(path, props));
			}
		} catch (Exception ex) {
			// A failure partway leaves the regions created before it registered.
			throw GFIMessengerException.createGFIMessengerException(ex);
		}
	}

	public synchronized Region getRegion(String path) {
		Region region = regions.get(path);
		// A destroyed or unknown region falls back to the cache lookup, which gives null when the
		// cache has no such region.
		return region != null && !region.isDestroyed() ? region : getCache().getRegion(path);
	}

	public synchronized Region[] getRegions() {
		// A copy; later changes to the repository don't show in it.
		return regions.values().toArray(new Region[regions.size()]);
	}

	public synchronized Set<String> getRegionNames() {
		return new HashSet<String>(regions.keySet());
	}

	/**
	 * Forgets the regions, and closes the cache when this repository created it.
	 */
	public synchronized void closeResources() {
		regions.clear();
		if (cacheCreated) {
			// Cleared first, so a repeated call does not close the cache again.
			cacheCreated = false;
			getCache().close();
		}
	}
}
