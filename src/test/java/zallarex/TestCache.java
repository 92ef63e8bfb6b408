package zallarex;

import com.gemstone.gemfire.cache.AttributesFactory;
import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.CacheClosedException;
import com.gemstone.gemfire.cache.CacheFactory;
import com.gemstone.gemfire.cache.CacheLoader;
import com.gemstone.gemfire.cache.DataPolicy;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.Scope;

/**
 * The loner cache the tests of this JVM share; created again when a test has closed it.
 */
public class TestCache {

	public static synchronized Cache get() {
		try {
			return CacheFactory.getAnyInstance();
		} catch (CacheClosedException e) {
			return new CacheFactory().set("mcast-port", "0").set("log-level", "warning").create();
		}
	}

	/** A local root region, emptied of what an earlier test left; data-policy empty when a loader is given. */
	public static Region region(String name, CacheLoader loader) {
		Region region = get().getRegion(name);
		if (region == null) {
			AttributesFactory factory = new AttributesFactory();
			factory.setScope(Scope.LOCAL);
			if (loader != null) {
				factory.setDataPolicy(DataPolicy.EMPTY);
				factory.setCacheLoader(loader);
			}
			region = get().createRegion(name, factory.create());
		}
		region.clear();
		return region;
	}
}
