package zallarex.gemfire.common.util;

import com.gemstone.gemfire.cache.AttributesFactory;
import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.CacheFactory;
import com.gemstone.gemfire.cache.DataPolicy;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.Scope;
import com.gemstone.gemfire.cache.util.BridgeClient;
import com.gemstone.gemfire.distributed.DistributedSystem;

import zallarex.messaging.gemfire.util.GemfireResourceRepo;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * To provide utilities involved in repeated cache operations
 */
public class CacheUtil {

	private static Logger logger = Logger.getLogger(CacheUtil.class);

	public static final String SCOPE = "regionAttr.scope";

	public static final String DATA_POLICY = "regionAttr.datapolicy";

	public static final String ENDPOINTS = "regionAttr.endpoints";

	public static final String READ_TIMEOUT = "regionAttr.readTimeout";

	public static final String RETRY_ATTEMPTS = "regionAttr.retryAttempts";

	/** create a (possibly nested) region with given region path
	 * 
	 * @param regPath
	 * @param regAttr
	 * @return
	 * @throws Exception
	 */
	public static Region createRegion(String regPath, Properties regAttr)
			throws Exception {

		Cache cache = CacheUtil.getCache();

		// create the attributes factory
		AttributesFactory attrFactory = new AttributesFactory();
		// Intermediate regions get only the defaults (DISTRIBUTED_NO_ACK, NORMAL). regAttr is
		// applied to the leaf alone.
		populateAttributesFactory(attrFactory, null);

		// split the region path
		String regNames[] = regPath.split("/");

		// For example, "/root/a/b" splits into "", "root", "a", "b" and len is 4. The empty first
		// element is skipped, and the last element is the leaf.
		int len = regNames.length;

		String regName = "";
		Region reg = null;
		Region parentReg = null;

		// create all sub-regions if they don't exist
		for (int i = 0; i < len - 1; i++) {
			if (regNames[i] == null || regNames[i].equals(""))
				continue;

			// regName builds the absolute path step by step ("/root", then "/root/a"), so
			// getRegion finds parents that already exist.
			regName = regName + "/" + regNames[i];

			reg = cache.getRegion(regName);

			if (reg == null) {
				// The first non-empty name becomes a root region; each later name is created under
				// the previous level.
				if (parentReg == null)
					reg = cache.createRegion(regNames[i], attrFactory.create());
				else
					reg = parentReg.createSubregion(regNames[i], attrFactory
							.create());
			}
			parentReg = reg;
		}

		// create the leaf region if it doesn't exist
		reg = cache.getRegion(regPath);
		// An existing leaf is returned as is, so regAttr has no effect when the region already
		// exists.
		if (reg == null) {
			// now populate the attributes factory with input properties
			populateAttributesFactory(attrFactory, regAttr);
			// For a path with one name, such as "/r" or "r", the loop creates nothing and the leaf
			// becomes a root region.
			if (parentReg == null)
				reg = cache
						.createRegion(regNames[len - 1], attrFactory.create());
			else
				reg = parentReg.createSubregion(regNames[len - 1], attrFactory
						.create());
		}

		return reg;

	}

	/** create a local region with the given region path and endpoints.
	 * 
	 * @param endpoints
	 * @param regionname
	 * @return
	 * @throws Exception
	 */
	public static Region createRegion(String endpoints, String regionname)
			throws Exception {
		// This builds a local region with data policy empty whose loader is a BridgeClient for
		// endpoints. Any parent regions in regionname still get the distributed defaults.
		Properties regAttr = new Properties();
		regAttr.setProperty(CacheUtil.ENDPOINTS, endpoints);
		regAttr.setProperty(CacheUtil.SCOPE, "local");
		regAttr.setProperty(CacheUtil.DATA_POLICY, "empty");

		return createRegion(regionname, regAttr);
	}

	/** Destroy the upper-most local region on the same node where the given region path is
	 * located.
	 * 
	 * @param regionPath
	 */
	public static void localDestroyRegion(String regionPath) {
		Region region = GemfireResourceRepo.getRepository().getRegion(
				regionPath);
		if (region != null) {
			Region topRegion = null;
			// This walks up to the region with no parent; a region that is already at the root is
			// destroyed itself. Only this member's copy is destroyed.
			Region mostRecentRegion = region.getParentRegion();

			if (mostRecentRegion == null)
				topRegion = region;
			while (mostRecentRegion != null) {
				Region oldRegion = mostRecentRegion;

				mostRecentRegion = mostRecentRegion.getParentRegion();
				if (mostRecentRegion == null) {
					topRegion = oldRegion;
					break;
				}
			}

			if (topRegion != null)
				topRegion.localDestroyRegion();
		}
	}

	/** get the existing cache instance for the virtual machine if it exists; otherwise, a
	 * cache will be created to connect to a new distributed system, i.e., the gemfire membership.
	 * 
	 * @return
	 */
	public static synchronized Cache getCache() {

		Cache cache = null;
		try {
			// getAnyInstance throws when no cache is open, and that exception is what leads to
			// creating one.
			cache = CacheFactory.getAnyInstance();
		} catch (Exception ex) {
			logger.info("No existing cache, will create one.");

			// create a new cache using the DS
			Properties prop = new Properties();
			// mcast-port 0 turns off multicast discovery. The license is production only when the
			// system property dsp.env equals "prod", ignoring case.
			prop.put("mcast-port", "0");
			String env = System.getProperty("dsp.env");
			String licenseType = "development";
			if ("prod".equalsIgnoreCase(env)) {
				licenseType = "production";
			}
			prop.put("license-type", licenseType);
			DistributedSystem ds = DistributedSystem.connect(prop);
			cache = CacheFactory.create(ds);
		}
		if (cache != null) {
			return cache;
		} else {
			throw new NullPointerException("Cannot get the cache instance anyway.");
		}
	}

	/** 
	 * Close the cache that connects to the distributed system on the current node, and in turn, disconnect from the distribute system. 
	 */
	public static synchronized void closeExistingDS() {
		// With no cache open this does nothing, because the exception from getAnyInstance is
		// swallowed.
		try {
			Cache cache = CacheFactory.getAnyInstance();
			DistributedSystem ds = cache.getDistributedSystem();
			if (cache != null)
				cache.close();
			if (ds != null)
				ds.disconnect();
		} catch (Exception ex) {
			// do nothing
		}
	}

	/*
	 * populate the attributes factory with values specified in additional
	 * attributes
	 */
	private static void populateAttributesFactory(AttributesFactory attrFactory,
			Properties regAttr) throws Exception {

		// first set the default attributes
		attrFactory.setScope(Scope.DISTRIBUTED_NO_ACK);
		// The defaults are reset on every call, so the leaf pass starts from DISTRIBUTED_NO_ACK
		// and NORMAL, not from earlier settings.
		attrFactory.setDataPolicy(DataPolicy.NORMAL);

		// if no additional properties, just return
		if (regAttr == null)
			return;

		// set the scope
		String scope = regAttr.getProperty(CacheUtil.SCOPE);
		// A missing or blank value keeps the default. Names match ignoring case and use hyphens,
		// e.g. "distributed-ack"; any other value throws.
		if (scope != null && !scope.trim().equals("")) {
			if (scope.equalsIgnoreCase("LOCAL")) {
				attrFactory.setScope(Scope.LOCAL);
			} else if (scope.equalsIgnoreCase("DISTRIBUTED-NO-ACK")) {
				attrFactory.setScope(Scope.DISTRIBUTED_NO_ACK);
			} else if (scope.equalsIgnoreCase("DISTRIBUTED-ACK")) {
				attrFactory.setScope(Scope.DISTRIBUTED_ACK);
			} else if (scope.equalsIgnoreCase("GLOBAL")) {
				attrFactory.setScope(Scope.GLOBAL);
			} else {
				throw new Exception("Illegal scope: " + scope);
			}
		}

		// set the data policy
		String dataPolicy = regAttr.getProperty(CacheUtil.DATA_POLICY);
		// The data policy follows the same rule as scope: missing or empty keeps NORMAL, and an
		// unknown name throws.
		if (dataPolicy != null && !dataPolicy.equals("")) {
			if (dataPolicy.equalsIgnoreCase("EMPTY")) {
				attrFactory.setDataPolicy(DataPolicy.EMPTY);
			} else if (dataPolicy.equalsIgnoreCase("REPLICATE")) {
				attrFactory.setDataPolicy(DataPolicy.REPLICATE);
			} else if (dataPolicy.equalsIgnoreCase("PERSISTENT-REPLICATE")) {
				attrFactory.setDataPolicy(DataPolicy.PERSISTENT_REPLICATE);
			} else if (dataPolicy.equalsIgnoreCase("NORMAL")) {
				attrFactory.setDataPolicy(DataPolicy.NORMAL);
			} else {
				throw new Exception("Illegal data policy: " + dataPolicy);
			}
		}

		// set the loader
		String endPoints = regAttr.getProperty(CacheUtil.ENDPOINTS);
		// Non-empty endpoints install a BridgeClient as the cache loader. readTimeout and
		// retryAttempts are passed on only when they are present.
		if (endPoints != null && !endPoints.equals("")) {

			Properties prop = new Properties();
			prop.setProperty("endpoints", endPoints);
			if (regAttr.getProperty(CacheUtil.READ_TIMEOUT) != null)
				prop.setProperty("readTimeout", regAttr
						.getProperty(CacheUtil.READ_TIMEOUT));
			if (regAttr.getProperty(CacheUtil.RETRY_ATTEMPTS) != null)
				prop.setProperty("retryAttempts", regAttr
						.getProperty(CacheUtil.RETRY_ATTEMPTS));
			BridgeClient client = new BridgeClient();
			client.init(prop);
			attrFactory.setCacheLoader(client);
		}

	}
}
