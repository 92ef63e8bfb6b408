/*
 * Serves RegionEntryRequest commands against the local cache and chooses an action by the
 * request's operation string. It can list entries as a string map, add, get or delete one entry,
 * clear one region or every region, or report a region's size. Key and value arrive as text and
 * are converted by convertObj using their type names. The operation constants here must therefore
 * equal those in RegionEntryRequest.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.cache.Region;

import zallarex.gemfire.agent.helper.CommonHelper;
import zallarex.gemfire.commandregion.command.CmdRequest;
import zallarex.gemfire.commandregion.server.CmdServer;
import zallarex.gemfire.commandregion.server.handler.CmdRequestHandler;
import zallarex.messaging.gemfire.util.GemfireResourceRepo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class RegionEntryHandler implements CmdRequestHandler {
	private static final long serialVersionUID = 1L;
	public final static String LIST_ENTRIES="listentries";
	public final static String ADD_ENTRY="addentry";
	public final static String DEL_ENTRY="delentry";
	public final static String GET_ENTRY="getentry";
	public final static String CLEAR_REGION="clearregion";
	public final static String CLEAR_ALL_REGION="clearallregion";
	public final static String ENTRY_SIZE="entrysize";
	private static Logger log=Logger.getLogger(RegionEntryHandler.class);
	static {
		try {
			Class.forName(RegionEntryRequest.class.getName());
		} catch (ClassNotFoundException e) {
		}
	}

	public RegionEntryHandler() {
	}

	public Serializable invoke(CmdRequest arequest) throws Throwable {
		RegionEntryRequest request=(RegionEntryRequest)arequest;
		String fullpath=request.getFullpath();
		if(LIST_ENTRIES.equals(request.getOperation())){
			
			// Keys and values are reduced to their string forms. Two keys with the same text, such
			// as Integer 1 and String "1", collapse into one map entry, and a missing region
			// yields an empty map rather than an error.
			log.debug("list enties for "+fullpath);
			
			HashMap<String,String> map=new HashMap<String,String>();
			Region targetRegion=GemfireResourceRepo.getCache().getRegion(fullpath);
			if(targetRegion!=null){
				Set set=targetRegion.keySet();
				Iterator it=set.iterator();
				while(it.hasNext()){
					Object keyObj=it.next();
					String key=keyObj.toString();
					
					Object obj=targetRegion.get(keyObj);
					String value=obj==null?null:obj.toString();
					map.put(key, value);
				}
			}else{
				log.error("cannot get region for "+fullpath);
			}
			log.debug("get "+map.size()+" entries in "+fullpath);
			return map;
		}else if(ADD_ENTRY.equals(request.getOperation())){
			Region targetRegion=GemfireResourceRepo.getCache().getRegion(fullpath);
			String key=request.getKey();
			String keyType=request.getKeyType();
			
			String value=request.getValue();
			String valueType=request.getValueType();
			
			log.debug("add entry to "+fullpath+", key="+key+", value="+value);
			
			if(targetRegion!=null){
				Object keyObj=convertObj(key,keyType);
				Object valueObj=convertObj(value,valueType);
				targetRegion.put(keyObj, valueObj);
				return true;
			}else{
				log.error("cannot get region for "+fullpath);
			}
			// False is returned only when the region cannot be found.
			return false;
		}else if(GET_ENTRY.equals(request.getOperation())){
			Region targetRegion=GemfireResourceRepo.getCache().getRegion(fullpath);
			String key=request.getKey();
			String keyType=request.getKeyType();

			if(targetRegion!=null){
				Object keyObj=convertObj(key,keyType);
				Object obj=targetRegion.get(keyObj);
				// A missing region and an absent key both give an empty string.
				if(obj!=null){
					return obj.toString();
				}
			}
			return "";
		}else if(DEL_ENTRY.equals(request.getOperation())){
			Region targetRegion=GemfireResourceRepo.getCache().getRegion(fullpath);
			String key=request.getKey();
			String keyType=request.getKeyType();
		
			log.debug("del entry in "+fullpath+", key="+key);
			
			if(targetRegion!=null){
				Object keyObj=convertObj(key,keyType);
				Object obj=targetRegion.remove(keyObj);
				// True only when remove returned a previous value, so an absent key gives false
				// just as a missing region does.
				if(obj!=null)
					return true;
			}else{
				log.error("cannot get region for "+fullpath);
			}
			return false;
		}else if(CLEAR_REGION.equals(request.getOperation())){
			CommonHelper.clearRegion(fullpath);
			log.debug("clear region "+fullpath);
			return true;
		}else if(CLEAR_ALL_REGION.equals(request.getOperation())){
			List<String> list=CommonHelper.getFullpathList(GemfireResourceRepo.getCache());
			// Each region path from CommonHelper is cleared in turn. The result is true whenever
			// the loop finishes, and an exception from any clear propagates out of invoke.
			boolean result=true;
			if(list!=null){
				for(String str:list){
					log.debug("try to clear "+str);
					Region region=GemfireResourceRepo.getCache().getRegion(str);
					CommonHelper.clearRegion(region);
					result=true;
				}
			}
			return result;
		}else if(ENTRY_SIZE.equals(request.getOperation())){
			Region targetRegion=GemfireResourceRepo.getCache().getRegion(fullpath);
			log.debug("get region size: "+fullpath);
			if(targetRegion!=null){
				// The size comes back as a boxed Integer. Unlike the other operations, a missing
				// region raises an exception here instead of returning a flag.
				return targetRegion.size();
			}else{
				log.error("cannot get region for "+fullpath);
				throw new Exception("cannot get region for "+fullpath);
			}				
		}
		
		// An unrecognised or null operation falls through to false.
		return false;
	}
	
	@Override
	public void setCmdServer(CmdServer server) {
	}

	/**
	 * Turns text into a typed key or value, matching type names without regard to case. For
	 * example, ("42","Integer") gives Integer 42 and ("42","bigint") gives Long 42. A null or
	 * unknown type keeps the String "42", which will not match a numeric key. Unparsable text for
	 * a numeric type throws NumberFormatException, which propagates out of invoke.
	 */
	private Object convertObj(String value,String valueType){
		if(value==null)
			return null;
		else if("int".equalsIgnoreCase(valueType) || "integer".equalsIgnoreCase(valueType)){
			return Integer.valueOf(value);
		}else if("long".equalsIgnoreCase(valueType) || "bigint".equalsIgnoreCase(valueType)){
			return Long.valueOf(value);
		}else if("double".equalsIgnoreCase(valueType) || "decimal".equalsIgnoreCase(valueType) || "float".equalsIgnoreCase(valueType)){
			return Double.valueOf(value);
		}else{
			return value;
		}
	}
	
	@Override
	public String getType() {
		return RegionEntryRequest.REQUEST_TYPE;
	}
}
