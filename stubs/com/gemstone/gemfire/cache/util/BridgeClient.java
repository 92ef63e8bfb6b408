/*
 * Stand-in for GemFire 5/6's BridgeClient, which Geode no longer ships. A CacheLoader that takes
 * the GemFire endpoints setting ("name=host:port[,name=host:port]"), builds a Geode client pool
 * over those servers, and loads each missed key from the region of the same path on the server,
 * handing on the callback argument.
 */
package com.gemstone.gemfire.cache.util;

import com.gemstone.gemfire.cache.CacheLoader;
import com.gemstone.gemfire.cache.CacheLoaderException;
import com.gemstone.gemfire.cache.Declarable;
import com.gemstone.gemfire.cache.LoaderHelper;
import com.gemstone.gemfire.cache.client.Pool;
import com.gemstone.gemfire.cache.client.PoolFactory;
import com.gemstone.gemfire.cache.client.PoolManager;
import com.gemstone.gemfire.cache.client.internal.GetOp;
import com.gemstone.gemfire.cache.client.internal.PoolImpl;
import com.gemstone.gemfire.internal.cache.LocalRegion;

import java.util.Properties;

/**
 * Unlike GemFire's BridgeClient, which is also a CacheWriter, this stub only loads.
 */
public class BridgeClient implements CacheLoader, Declarable {

	private Pool pool;

	public void init(Properties props) {
		PoolFactory factory = PoolManager.createFactory();
		for (String endpoint : props.getProperty("endpoints").split(",")) {
			String hostPort = endpoint.substring(endpoint.indexOf('=') + 1).trim();
			int colon = hostPort.lastIndexOf(':');
			factory.addServer(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
		}
		if (props.getProperty("readTimeout") != null)
			factory.setReadTimeout(Integer.parseInt(props.getProperty("readTimeout")));
		if (props.getProperty("retryAttempts") != null)
			factory.setRetryAttempts(Integer.parseInt(props.getProperty("retryAttempts")));
		pool = factory.create("BridgeClient" + System.identityHashCode(this));
	}

	public Object load(LoaderHelper helper) throws CacheLoaderException {
		return GetOp.execute((PoolImpl) pool, (LocalRegion) helper.getRegion(), helper.getKey(), helper.getArgument(), false, null);
	}

	public void close() {
		if (pool != null && !pool.isDestroyed())
			pool.destroy();
	}
}
