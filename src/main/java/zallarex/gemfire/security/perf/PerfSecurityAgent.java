/*
 * Exposes PerfCollector's performance collection as a JMX MBean, with every member limited to the
 * admin role through the annotations. All members except getCollecting and getCollectingAsMap
 * first call checkEnabled. It throws IllegalStateException unless the
 * fi_gemfire_security.performance system property is true, so those calls fail at runtime instead
 * of being hidden. getCollectingAsMap builds a fixed-size, name-sorted view of current results and
 * passes that work through localCache.process.
 */
package zallarex.gemfire.security.perf;

import zallarex.gemfire.security.cache.LocalExpiredCache;
import zallarex.mgmt.jmx.annotation.JMXAttribute;
import zallarex.mgmt.jmx.annotation.JMXMBean;
import zallarex.mgmt.jmx.annotation.JMXOperation;
import zallarex.mgmt.jmx.annotation.JMXSecurity;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@JMXMBean(domain = "GFI_Gemfire", name="SecurityPerformanceAgent", description = "")
public class PerfSecurityAgent {
	
	/**
	 * Number of monitory_entry_NN slots in getCollectingAsMap; the %02d format keeps slot names in
	 * numeric order when sorted, as long as the count stays below 100.
	 */
	private static final int Monitor_Size = 40; 
	private LocalExpiredCache<Map<String, String>> localCache = new LocalExpiredCache<Map<String,String>>(500L);
	
	//no effect
	@JMXSecurity(role="admin")
	@JMXAttribute(alias="collecting")
	public void  setCollecting(boolean collecting){
		checkEnabled();
		// Starts or stops only on a real change of state, so setting the current value again makes
		// no call on PerfCollector.
		if(getCollecting() != collecting){
			if(collecting){
				PerfCollector.startCollection();
			}else{
				PerfCollector.stopCollection();
			}
		}
	}
	
	private void checkEnabled(){
		if(!Boolean.getBoolean("fi_gemfire_security.performance"))
			throw new IllegalStateException("teh performance collection is disabled. Use '-Dfi_gemfire_security.performance=true' in startup parameters.");
	}
	
	@JMXSecurity(role="admin")
	@JMXOperation(impact=2)
	public void  resetPerformanceCollecting(){
		checkEnabled();
		PerfCollector.resetCollection();
	}
	
	@JMXSecurity(role="admin")
	@JMXOperation(impact=0)
	public String getLatestResult(){
		checkEnabled();
		return PerfCollector.getLatestResult();
	}
	
	@JMXSecurity(role="admin")
	@JMXOperation(impact=0)
	public String getCurrentResultAsSeconds(){
		checkEnabled();
		return PerfCollector.getCurrentResult(TimeUnit.SECONDS);
	}
	
	@JMXSecurity(role="admin")
	@JMXOperation(impact=0)
	public String getCurrentResultAsNanoSeconds(){
		checkEnabled();
		return PerfCollector.getCurrentResult(TimeUnit.NANOSECONDS);
	}
	
	@JMXSecurity(role="admin")
	@JMXOperation(impact=0)
	public String getCurrentResultAsMilliSeconds(){
		checkEnabled();
		return PerfCollector.getCurrentResult(TimeUnit.MILLISECONDS);
	}
	
	@JMXSecurity(role="admin")
	@JMXAttribute(alias="collecting")
	public boolean getCollecting(){
		return PerfCollector.isCollected();
	}
	
	@JMXSecurity(role="admin")
	@JMXAttribute(multiple=true)
	public Map<String, String> getCollectingAsMap(){
		
		try {
			return localCache.process("", new Callable<Map<String, String>>(){
	
				@Override
				public Map<String, String> call() throws Exception {
					Map<String, String> map = new TreeMap<String, String>();
					Map<String, String> results = PerfCollector.getCurrentResults(TimeUnit.MILLISECONDS, 3);
					// Copying into a TreeMap orders results by name, so the alphabetically first
					// Monitor_Size names get the slots.
					results = new TreeMap<String, String>(results);
					int i=0;
					for(String name : results.keySet()){
						String value = results.get(name);
						// Results beyond the 40th name are dropped.
						if(i>=Monitor_Size){
							break;
						}
						// ++i numbers slots from 01; e.g. 3 results fill monitory_entry_01 to 03
						// as "value (name)", and the loop below fills 04 to 40 with empty strings.
						map.put(String.format("monitory_entry_%02d", ++i), value + " (" + name + ")");
					}
					// pad the remaining slots so the attribute always has a fixed set of entries
					while(i<Monitor_Size){
						map.put(String.format("monitory_entry_%02d", ++i  ), "");
					}
					return map;
				}});
		} catch (Exception never) {
			// Any failure from the cache or the collector becomes an empty map rather than an
			// exception for the JMX client.
			return Collections.emptyMap();
		}
	}
	
	
}
