/*
 * Takes IndexUtil through one region's index lifecycle in a fixed order, where each step depends
 * on the state the previous one left. It first deletes every index in the cache and clears the
 * disabled-index records, so the counts that follow are exact. It then creates, lists, deletes,
 * disables and enables indexes for the region and for the whole cache. Last, it saves the region's
 * indexes to a file, deletes them, and loads them back.
 */
package zallarex.gemfire.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gemstone.gemfire.cache.Region;

import zallarex.TestCache;
import zallarex.gemfire.common.index.CacheIndex;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IndexUtilTest {

	/**
	 * Joins index names with single spaces and trims the trailing one, so one index gives just its
	 * name and an empty list gives "".
	 */
	private static String names(List<CacheIndex> indexes) {
		StringBuilder sb = new StringBuilder();
		for (CacheIndex index : indexes) {
			sb.append(index.getName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void indexesAreCreatedListedDisabledEnabledSavedAndLoaded() throws Exception {
		Region region = TestCache.region("indexed", null);
		// A null region lists indexes across the whole cache, so this loop starts the test with no
		// indexes at all.
		for (CacheIndex index : IndexUtil.getIndexList(null)) {
			IndexUtil.deleteIndex(region, index.getName());
		}
		IndexUtil.clearDisabledIndexCache();
		assertTrue(IndexUtil.createIndex("byLength", "function", "length", "/indexed"));
		// A second create with a name already in use returns false.
		assertFalse(IndexUtil.createIndex("byLength", "function", "length", "/indexed"));
		assertTrue(IndexUtil.createIndex("byKey", "primarykey", "toString", "/indexed"));
		assertEquals(2, IndexUtil.getIndexList(region).size());
		assertTrue(IndexUtil.displayIndexList(IndexUtil.getIndexList(null)).toString().contains("name=byKey, type=primarykey, expression=toString"));

		assertTrue(IndexUtil.deleteIndex("/indexed", "byKey"));
		// Deleting an index that is already gone returns false.
		assertFalse(IndexUtil.deleteIndex("/indexed", "byKey"));
		// Display lines are numbered from 1 and give the name, type, expression and from clause.
		assertEquals(Arrays.asList("1. name=byLength, type=function, expression=length, from clause=/indexed"),
				IndexUtil.displayIndexList(IndexUtil.getIndexList(region)));

		// Disabling an unknown region returns false and leaves the existing index untouched.
		assertFalse(IndexUtil.disableIndex("/noSuchRegion"));
		assertEquals(1, IndexUtil.getIndexList(region).size());
		assertTrue(IndexUtil.disableIndex("/indexed"));
		assertTrue(IndexUtil.isIndexDisabled("/indexed"));
		// A second disable returns false, and while the region is disabled its indexes drop out of
		// the list, giving a count of 0.
		assertFalse(IndexUtil.disableIndex("/indexed"));
		assertEquals(0, IndexUtil.getIndexList(region).size());
		assertTrue(IndexUtil.enableIndex("/indexed"));
		// Enabling twice returns false the second time; the first enable brings byLength back.
		assertFalse(IndexUtil.enableIndex("/indexed"));
		assertEquals("byLength", names(IndexUtil.getIndexList(region)));

		// The cache-wide versions follow the same pattern: true on a change, false when nothing
		// changes.
		assertTrue(IndexUtil.disableIndexInCache());
		assertEquals(0, IndexUtil.getIndexList(null).size());
		assertFalse(IndexUtil.disableIndexInCache());
		assertTrue(IndexUtil.enableIndexInCache());
		assertEquals("byLength", names(IndexUtil.getIndexList(region)));

		File dir = Files.createTempDirectory("index").toFile();
		IndexUtil.saveRegionIndex(region, dir.getPath());
		// For /indexed the file is _indexed.index, and it holds
		// byLength;;function;;length;;/indexed.
		assertEquals("byLength;;function;;length;;/indexed", new String(Files.readAllBytes(new File(dir, "_indexed.index").toPath())).trim());
		IndexUtil.deleteIndex(region, "byLength");
		// Loading from the directory recreates the index that was just deleted.
		IndexUtil.loadRegionIndex(region, dir.getPath());
		assertEquals("byLength", names(IndexUtil.getIndexList(region)));
	}
}
