/*
 * Checks CacheUtil against the test cache. createRegion builds each missing parent along a path
 * and applies the given scope and data policy only to the last region. It returns the existing
 * region on a repeat call and rejects an unknown scope by name. localDestroyRegion on a leaf path
 * removes the tree from its top region. closeExistingDS closes the cache, and the test opens it
 * again afterwards.
 */
package zallarex.gemfire.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gemstone.gemfire.cache.CacheClosedException;
import com.gemstone.gemfire.cache.CacheFactory;
import com.gemstone.gemfire.cache.DataPolicy;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.Scope;

import zallarex.TestCache;

import java.util.Properties;

import org.junit.Test;

public class CacheUtilTest {

	@Test
	public void nestedRegionsAreCreatedWithTheirAttributesAndDestroyedFromTheTop() throws Exception {
		assertSame(TestCache.get(), CacheUtil.getCache());
		Properties attrs = new Properties();
		attrs.setProperty(CacheUtil.SCOPE, "local");
		attrs.setProperty(CacheUtil.DATA_POLICY, "replicate");
		Region leaf = CacheUtil.createRegion("/utilTop/middle/leaf", attrs);
		assertEquals("/utilTop/middle/leaf", leaf.getFullPath());
		assertEquals(Scope.LOCAL, leaf.getAttributes().getScope());
		assertEquals(DataPolicy.REPLICATE, leaf.getAttributes().getDataPolicy());
		// The parent did not get the local scope from attrs; it was created with
		// DISTRIBUTED_NO_ACK.
		assertEquals(Scope.DISTRIBUTED_NO_ACK, leaf.getParentRegion().getAttributes().getScope());
		assertSame(leaf, CacheUtil.createRegion("/utilTop/middle/leaf", attrs));

		// Any scope string other than a known name fails with a message that quotes it.
		attrs.setProperty(CacheUtil.SCOPE, "sideways");
		try {
			CacheUtil.createRegion("/utilTop/other", attrs);
			fail();
		} catch (Exception e) {
			assertEquals("Illegal scope: sideways", e.getMessage());
		}

		// Destroying the leaf path removes /utilTop itself, not just the leaf.
		CacheUtil.localDestroyRegion("/utilTop/middle/leaf");
		assertNull(TestCache.get().getRegion("/utilTop"));
		assertTrue(leaf.isDestroyed());
	}

	@Test
	public void closeExistingDSClosesTheCache() {
		TestCache.get();
		CacheUtil.closeExistingDS();
		try {
			CacheFactory.getAnyInstance();
			fail();
		} catch (CacheClosedException e) {
			// closed, as asked
		}
		// Opens the cache again so later tests in the same JVM find one.
		TestCache.get();
	}
}
