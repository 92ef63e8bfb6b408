/*
 * Copies the protocol map into properties, initialises the shared resource repository from them,
 * and installs a message transformer plus an optional key transformer. As the transport-object
 * retriever it answers by selector with the distributed system, the cache, or the regions named in
 * the properties. All setup happens in the constructor, so a failing repository init stops
 * construction with GFIMessengerException.
 */
package zallarex.messaging.gemfire;

import com.gemstone.gemfire.cache.Region;

import zallarex.messaging.GFIMessageTransformer;
import zallarex.messaging.GFIMessengerException;
import zallarex.messaging.GFITransportObjectRetriever;
import zallarex.messaging.gemfire.util.GemfireResourceRepo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Base of the GemFire messengers: it takes the protocol properties, sets up the cache and the
 * regions named under targetRegion, and hands out the transport objects.
 */
public class GemfireMessenger implements GFITransportObjectRetriever {

	private static Logger logger = Logger.getLogger(GemfireMessenger.class);

	protected Properties prop = new Properties();

	protected GemfireResourceRepo repo;

	protected GFIMessageTransformer mtTransformer;

	protected GFIMessageTransformer mtKeyTransformer;

	public GemfireMessenger(String sKey, Map mpProtocolProps, GFIMessageTransformer mtTransformer) throws GFIMessengerException {
		if (mpProtocolProps != null) {
			// A null map leaves the properties empty, so no regions are named.
			prop.putAll(mpProtocolProps);
		}
		logger.info("Messenger " + sKey + " with " + prop.getProperty(GemfireConstants.PROPNAME_TARGET_REGION));
		repo = GemfireResourceRepo.getRepository();
		repo.init(prop);

		// Without a given transformer a GemfireDefaultTransformer is used; either way it gets this
		// messenger as its retriever.
		this.mtTransformer = mtTransformer != null ? mtTransformer : new GemfireDefaultTransformer();
		this.mtTransformer.setTransportObjectRetriever(this);
		// The key transformer is looked up as an object in the properties; a missing or
		// non-transformer value leaves it null.
		Object keyTransformer = prop.get(GemfireConstants.PROPNAME_KEY_TRANSFORMER);
		if (keyTransformer instanceof GFIMessageTransformer) {
			this.mtKeyTransformer = (GFIMessageTransformer) keyTransformer;
		}
	}

	public Object getTransportObject(int key) throws GFIMessengerException {
		switch (key) {
		case GemfireConstants.POK_DISTRIBUT_SYSTEM:
			return GemfireResourceRepo.getDS();
		case GemfireConstants.POK_CACHE:
			return GemfireResourceRepo.getCache();
		case GemfireConstants.POK_REGION:
			List<Region> regions = new ArrayList<Region>();
			for (String path : GemfireResourceRepo.getRegionPaths(prop)) {
				// Regions the repository cannot resolve are left out, so the array may be shorter
				// than the path list, or empty.
				Region region = repo.getRegion(path);
				if (region != null) {
					regions.add(region);
				}
			}
			return regions.toArray(new Region[regions.size()]);
		default:
			throw new GFIMessengerException("Unknown transport object: " + key);
		}
	}
}
