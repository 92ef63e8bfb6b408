/*
 * Region utilities over the cache: clearing a region found by full path or given directly, and
 * listing the full paths of all root regions and their subregions.
 */
package zallarex.gemfire.agent.helper;

import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.Region;

import zallarex.messaging.gemfire.util.GemfireResourceRepo;

import java.util.ArrayList;
import java.util.List;

public class CommonHelper {

	public static void clearRegion(String fullpath) {
		clearRegion(GemfireResourceRepo.getCache().getRegion(fullpath));
	}

	public static void clearRegion(Region region) {
		// A path that names no region gives null from getRegion, so clearing it does nothing.
		if (region != null) {
			region.clear();
		}
	}

	/**
	 * The full path of every region in the cache, each parent before its subregions.
	 */
	public static List<String> getFullpathList(Cache cache) {
		List<String> list = new ArrayList<String>();
		for (Region<?, ?> root : cache.rootRegions()) {
			list.add(root.getFullPath());
			// With true the walk is recursive, so nested subregions at every depth follow their
			// root.
			for (Region<?, ?> sub : root.subregions(true)) {
				list.add(sub.getFullPath());
			}
		}
		return list;
	}
}
