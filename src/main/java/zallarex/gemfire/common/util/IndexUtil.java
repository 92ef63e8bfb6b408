/*
 * Manages GemFire query indexes through the cache's QueryService: it creates, lists, removes and
 * temporarily disables them. Disabling removes indexes but first records their definitions as
 * CacheIndex snapshots, built by convertIndex, in a static map keyed by region full path or by
 * ALL_REGION for the whole cache. Enabling recreates those definitions through createIndex and
 * then drops the map entry. The methods that touch the map directly are synchronized on the class.
 * Definitions can also be saved to and reloaded from a per-region text file, which also goes
 * through createIndex.
 */
package zallarex.gemfire.common.util;

import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.query.Index;
import com.gemstone.gemfire.cache.query.IndexType;
import com.gemstone.gemfire.cache.query.QueryService;

import zallarex.gemfire.common.index.CacheIndex;
import zallarex.messaging.gemfire.util.GemfireResourceRepo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class IndexUtil {
	private static final Logger _log = Logger.getLogger(IndexUtil.class);
	
	/*
	 * disabledIndexMap contains disabled indexes informations.
	 * key: region's full path
	 * value: disabled indexes in region which has the same full path with the key
	 */
	private static Map<String , List<CacheIndex>> disabledIndexMap = new HashMap<String , List<CacheIndex>>();

	/**
	 * Map key for a cache-wide disable. An empty or null path passed to isIndexDisabled or
	 * enableIndex also resolves to this key.
	 */
	private static String ALL_REGION = "all_region" ;
	
	/**
	 * Create an index unless one with the same name and from clause already exists.
	 * 
	 * @param name
	 * @param type
	 * @param expression
	 * @param fromclause
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean createIndex(String name, String type, String expression, String fromclause) throws Exception{
		if(_log.isDebugEnabled()){
			_log.debug("Create Index >>> Name: [" + name + "] Type: [" + type + "] Expression: [" + expression + "] Fromclause: [" + fromclause + "]");
		}
		
		// Without both an expression and a from clause nothing is created and false is returned;
		// name is dereferenced below, so a null name with both present throws a
		// NullPointerException.
		if (expression != null && fromclause != null) {
			// Duplicates are looked up across every index in the cache, not only the target
			// region, and match on name plus from clause; expression and type are not compared.
			List<CacheIndex> indexList = getIndexList(null);
			for (int i = 0; indexList != null && i < indexList.size(); i++) {
				CacheIndex indexForm = indexList.get(i);
				if (name.equals(indexForm.getName()) && fromclause.equals(indexForm.getFromclause())) {
					_log.warn("Cannot create index, name=" + name + ", type=" + type
							+ ", expression=" + expression + ", index " + name + " has been exist.");
					
					return false;
				}
			}
			QueryService queryService = GemfireResourceRepo.getCache()
											.getQueryService();
			IndexType indexType = null;	
			// Any type string other than the primary-key constant, including null, yields a
			// functional index.
			if (CacheIndex.INDEX_TYPE_PRIMARYKEY.equals(type)) {
				indexType = IndexType.PRIMARY_KEY;
			} else {
				indexType = IndexType.FUNCTIONAL;
			}
			try {
				queryService.createIndex(name, indexType, expression, fromclause);
			} catch (Exception e) {
				_log.error("Create Index Error.", e);
				// The exception is logged and rethrown, so enableIndex and loadRegionIndex stop at
				// the first index that fails.
				throw e;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the live stored list, or null when nothing is disabled under that key; unlike
	 * isIndexDisabled, no null or empty path mapping is applied.
	 */
	public static synchronized List<CacheIndex> getDisabledIndexList(String fullpath) {
		return disabledIndexMap.get(fullpath);
	}
	
	/**
	 * A null region lists every index in the cache; the result is never null, only possibly empty.
	 */
	public static List<CacheIndex> getIndexList(Region region) {
		List<CacheIndex> indexList = new ArrayList<CacheIndex>();
		
		Collection<?> indexs = null;
		QueryService queryService = GemfireResourceRepo.getCache()
												.getQueryService();
		if(region != null){
			indexs = queryService.getIndexes(region);
		}else{
			indexs = queryService.getIndexes();
		}
		
		if (indexs != null) {
			Iterator<?> it = indexs.iterator();
			while (it.hasNext()) {
				Index index = (Index) it.next();	
				CacheIndex form = convertIndex(index);
				indexList.add(form);
				
			}
		}
		
		return indexList;
		
	}
	
	public static List<String> displayIndexList(List<CacheIndex> localIndexList) {
		List<String> list = new ArrayList<String>();
		// Numbering starts at 1, so the second index becomes "2. name=..., type=...,
		// expression=..., from clause=..."; a null list gives an empty result.
		for (int i = 0; localIndexList != null && i < localIndexList.size(); i++) {
			CacheIndex form = localIndexList.get(i);
            String str = (i + 1) + ". name=" + form.getName() + ", type=" + form.getType() + ", expression=" + form.getExpression() + ", from clause=" + form.getFromclause();
			list.add(str);
		}
		
		return list;
	}
	
	/**
	 * Check if region's indexes are disabled 
	 * @param fullpath
	 * @return
	 */
	public static synchronized boolean isIndexDisabled(String fullpath) {
		if(fullpath == null ||"".equals(fullpath)){
			fullpath = ALL_REGION;
		}
		
		// A key that is present with an empty list counts as not disabled.
		return disabledIndexMap.get(fullpath) != null && disabledIndexMap.get(fullpath).size() != 0;
	}
	
	/**
	 * remove all indexes of the region
	 * 
	 * @param fullpath
	 * @return
	 */
	public static synchronized boolean disableIndex(String fullpath) {
		// When the region is already disabled, nothing is removed and the stored snapshot is kept.
		if (isIndexDisabled(fullpath)) {
			_log.warn(fullpath + " indexes have been disabled already.");
			return false;
		}
		Region region = GemfireResourceRepo.getCache().getRegion(fullpath);
		if (region == null) {
			_log.warn("Region [" + fullpath + "] cannot be found.");
			return false;
		}
		// The definitions are captured before removal, because once deleted they can no longer be
		// read from the query service; this list is what enableIndex later recreates.
		List<CacheIndex> indexList = getIndexList(region);
		
		for (int i = 0; indexList != null && i < indexList.size(); i++) {
			CacheIndex form = indexList.get(i);
			deleteIndex(region, form.getName());
			
			if(_log.isInfoEnabled()){
				_log.info("delete index " + form.getName());
			}
		}
		// Keyed by the region's own full path rather than by the argument as given.
		disabledIndexMap.put(region.getFullPath(), indexList);
		
		return true;
	}
	
	public static boolean deleteIndex(Region region, String name){
		QueryService queryService = GemfireResourceRepo.getCache().getQueryService();
		Index index = queryService.getIndex(region, name);
		if(index == null){
			return false;
		}
		queryService.removeIndex(index);
		
		_log.debug("remove index " + name);
		
		return true;
	}
	
	public static boolean deleteIndex(String regionPath, String name){
		Region region = GemfireResourceRepo.getCache().getRegion(regionPath);
		if(region != null){
			return deleteIndex(region, name);
		}
		_log.warn("Region [" + regionPath + "] cannot be found.");
		
		return false;
	}
	
	/**
	 * remove all cache indexes
	 * 
	 * @return
	 * @throws Exception
	 */
	public static synchronized boolean disableIndexInCache() throws Exception {
		// Here the mere presence of the key counts, but an empty list is never stored because of
		// the check below.
		if (disabledIndexMap.get(ALL_REGION) != null) {
			_log.warn("All indexes in cache has been disabled already.");
			return false;
		}
		List<CacheIndex> indexList = getIndexList(null);
		
		if (indexList == null || indexList.size() == 0) {
			_log.warn("There is no index in this cache, disable index in cache fail.");
			
			return false;
		}
		
		// The snapshot is stored before anything is removed, so the definitions are recorded
		// before they vanish from the query service.
		disabledIndexMap.put(ALL_REGION, indexList);
		QueryService queryService = GemfireResourceRepo.getCache().getQueryService();
		Collection<?> indexs = queryService.getIndexes();
		if( indexs == null){
			
			return true;
		}
		Iterator<?> it = indexs.iterator();
		while (it.hasNext()) {
			Index index = (Index) it.next();
			queryService.removeIndex(index);
		}
		
		return true;
	}
	
	/**
	 * enable region's indexes, all of the indexes which have been disabled already in this region will be created
	 * @param fullpath
	 * @return
	 * @throws Exception
	 */
	public static synchronized boolean enableIndex(String fullpath) throws Exception {
		if(fullpath == null ||"".equals(fullpath)){
			fullpath = ALL_REGION;
		}
		// Receives the already normalised key, so a null or empty path checks the cache-wide
		// entry.
		if (!isIndexDisabled(fullpath)) {
			_log.warn("Indexes in "+ (ALL_REGION.equalsIgnoreCase(fullpath)?"cache":fullpath) +
					" have been enabled.");
			
			return false;
		}
		
		List<CacheIndex> indexList = disabledIndexMap.get(fullpath);
		
		for (int i = 0; indexList != null && i < indexList.size(); i++) {
			CacheIndex form = indexList.get(i);
			// createIndex skips any index whose name and from clause already exist; if it throws,
			// the map entry stays, and a retry skips the indexes already rebuilt.
			createIndex(form.getName(), form.getType(), form.getExpression(), form.getFromclause());
			
			if(_log.isInfoEnabled()){
				_log.info("create index " + form.getName() + " end");
			}
		}
		// The entry is removed only after every index was recreated, which is what lets a failed
		// enable be retried.
		disabledIndexMap.remove(fullpath);
		
		return true;
	}
	
	/**
	 * enable cache indexes, all of the indexes which have been disabled already in the whole cache will be created
	 * @return
	 * @throws Exception
	 */
	public static boolean enableIndexInCache() throws Exception {
		return enableIndex(ALL_REGION);
	}
	
	public static synchronized void clearDisabledIndexCache() {
		if(_log.isInfoEnabled()){
			_log.info("clear disabledIndexMap");
		}
		// Drops every stored snapshot without recreating anything, so indexes that are still
		// disabled can no longer be re-enabled.
		disabledIndexMap.clear();
	}
	
	public static void saveRegionIndex(Region region, String path) throws IOException {
		// A path equal to "String", in any letter case, is treated as the current directory.
		if("String".equalsIgnoreCase(path)){
			path = "./";
		}
		if(_log.isInfoEnabled()){
			_log.info("Save region index " + region.getFullPath() + " to " + path);
		}
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		if(!file.isDirectory()){
			throw new FileNotFoundException("No such directory: " + path);
		}
		
		OutputStream out = null;
		try{
			// The name is the region full path with slashes turned into underscores, so region
			// "/orders/eu" saved to "./" gives ".//_orders_eu.index"; loadRegionIndex builds the
			// same name.
			out = new FileOutputStream(path+"/"+region.getFullPath().replace("/", "_")+".index");
			List<CacheIndex> indexList = getIndexList(region);
			for (int i = 0; indexList != null && i < indexList.size(); i++) {
				CacheIndex form = indexList.get(i);
				// One definition per line, with fields joined by ";;" and ended by CRLF; getBytes
				// uses the platform default charset, as does the reader in loadRegionIndex.
				String str = form.getName() + ";;" + form.getType() + ";;" + form.getExpression() + ";;" + form.getFromclause() + "\r\n";
				out.write(str.getBytes());
				
			}
		}finally{
			if(out != null){
				out.close();
			}
		}
		
	}
	
	public static void loadRegionIndex(Region region, String path) throws Exception {
		if("String".equalsIgnoreCase(path)){
			path = "./";
		}
		if(_log.isInfoEnabled()){
			_log.info("Load region index " + region.getFullPath() + " from " + path);
		}
		
		File file = new File(path+"/"+region.getFullPath().replace("/", "_")+".index");
		if(!file.exists()){
			// The message names the directory, not the missing file.
			throw new FileNotFoundException("No such file: " + path);
		}
		
		BufferedReader reader = null;
		
		try{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line = null;
			while((line = reader.readLine()) != null){
				// readLine strips the CRLF; a line whose fields themselves contain ";;" splits
				// into more than four parts and is skipped with a warning.
				String[] infos = line.split(";;");
				if(infos.length == 4){
					// Goes through createIndex, so definitions already in the cache are skipped
					// and the first creation error aborts the rest of the load.
					createIndex(infos[0], infos[1], infos[2], infos[3]);
				}else{
					_log.warn("Create index failed, invalid index: " + line);
				}
			}
		}finally{
			if(reader != null){
				reader.close();
			}
		}
	}
	
	private static CacheIndex convertIndex(Index index){
		
		CacheIndex form = new CacheIndex();
		form.setName(index.getName());
		
		// Anything that is not a primary-key index is recorded as functional, matching the mapping
		// in createIndex.
		if(IndexType.PRIMARY_KEY.equals(index.getType())){
			form.setType(CacheIndex.INDEX_TYPE_PRIMARYKEY);
		}else{
			form.setType(CacheIndex.INDEX_TYPE_FUNCTION);
		}
		
		// The raw expression is preferred and the canonicalized form is used only when it is null;
		// if both are null, the field stays unset.
		if(index.getIndexedExpression() != null){
			form.setExpression(index.getIndexedExpression());
		}else if(index.getCanonicalizedIndexedExpression() != null){
			form.setExpression(index.getCanonicalizedIndexedExpression());
		}
		
		if(index.getFromClause() != null){
			form.setFromclause(index.getFromClause());
		}else if(index.getCanonicalizedFromClause() != null){
			form.setFromclause(index.getCanonicalizedFromClause());
		}
		
		return form;
	}
}
