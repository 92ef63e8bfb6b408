/*
 * Publishes messages into GemFire regions and reports them to an optional batch job. A message is
 * converted by the transformer and keyed in one of two ways: from an entity's type, source system
 * and id, or from the message.key header or property. It is then put into the header-named region
 * or the first configured one. The callback map is built from message.callback.* entries plus user
 * and host. Batch participation needs setJob followed by jobStart. While both hold, each put adds
 * to the job's count and a failed put marks the job failed. jobEnd clears the job so another one
 * can join.
 */
package zallarex.messaging.gemfire;

import com.renvetro.dsp.job.BatchJobException;
import com.renvetro.dsp.job.BatchJobService;
import com.renvetro.dsp.job.BatchJobServiceAware;
import com.renvetro.dsp.job.DefaultBatchJob;
import com.gemstone.gemfire.cache.Region;

import zallarex.entities.GFIBaseEntity;
import zallarex.gemfire.Constants;
import zallarex.messaging.GFIMessageTransformer;
import zallarex.messaging.GFIMessengerException;
import zallarex.messaging.GFIPublisher;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GemfirePublisher extends GemfireMessenger implements GFIPublisher, BatchJobServiceAware {
    private static Logger logger = Logger.getLogger(GemfirePublisher.class);
    private BatchJobService job = null;
    private boolean jobStarted=false;

    /**
     * Construction fails when no non-empty Region array is configured, unless loadType is dynamic
     * (compared case-insensitively); in that case regions can still come from the targetRegion
     * header.
     */
    public GemfirePublisher(String sKey, Map mpProtocolProps, GFIMessageTransformer mtTransformer) throws GFIMessengerException {
        super(sKey, mpProtocolProps, mtTransformer);
        Object target = getTransportObject(GemfireConstants.POK_REGION);
        if (!(target instanceof Region[])|| ((Region[])target).length == 0) {
            String loadType = prop.getProperty(GemfireConstants.PROPNAME_LOAD_TYPE);
            if (loadType != null && loadType.equalsIgnoreCase(GemfireConstants.PROPVALUE_LOAD_TYPE_DYNAMIC)) {
                logger.info("Can not find target publish region, but the loading type is dynamic, ignore...");
            } else {
                throw new GFIMessengerException("Can not find target publish region");
            }
        }
    }

    public void publish(Object objMessage) throws GFIMessengerException {
        publish(objMessage, null);
    }

    @SuppressWarnings("unchecked")
    public void publish(Object objMessage, Map headerProperties) throws GFIMessengerException {

        // The list branch runs only when isBulkPublish returns true and the message is a List;
        // otherwise a List is published as a single value.
        if (isBulkPublish(headerProperties) && (objMessage instanceof java.util.List)) {
            bulkPublish((List) objMessage, headerProperties);
            return;
        }

        Object gfObject = mtTransformer.transformToTransportMessage(objMessage);
        Object key = null;
        Region targetRegion = getTargetRegion(headerProperties);
        // Entities are keyed by getKey(entity), e.g. type Trade, source SYS and id 42 give
        // "Trade.SYS.42", and the key transformer is not applied to that key.
        if (objMessage instanceof GFIBaseEntity) {

            try {
                publish(getKey((GFIBaseEntity) objMessage), gfObject
                        , getCallbackMap(headerProperties), targetRegion);
            } catch (Exception e) { 
                throw new GFIGemfireMessengerException(e);
            }
        } else {
            // The header's message.key takes precedence over the messenger's property; with
            // neither, the call throws and nothing is put.
            key = getKey(headerProperties);
            if (key == null) 
                throw new GFIMessengerException("No message key found. Please set message.key property");

            Object gfKey = key;
            if (mtKeyTransformer != null)
                gfKey = mtKeyTransformer.transformToTransportMessage(key);

            try {
                publish(gfKey, gfObject, getCallbackMap(headerProperties), targetRegion);
            } catch (Exception e) { 
                throw new GFIMessengerException("publish data failed",e);
            }

        }

    }
    

    @SuppressWarnings("unchecked")
    private synchronized void publish(Object key, Object value, Object callback, Region targetRegion) throws GFIGemfireMessengerException{
    	try {
    		// The job is notified before the put, with caller identity, target region and key, and
    		// only while its holder's startedMessageSent flag is false.
    		if(isInJob()&&!job.getJobHolder().startedMessageSent){

	    		Map<String , Object> params = new HashMap<String, Object>();
	    		params.put(DefaultBatchJob.PARAM_NAME_CALLBACK, getUserIdAndIPAddress());
	            params.put(DefaultBatchJob.PARAM_NAME_TARGET_REGION, targetRegion);
				params.put(DefaultBatchJob.PARAM_NAME_KEY, key);
	    		job.notify(this, params);
	    	}
	        targetRegion.put(key, value, prepareCallback((Map)callback));
	    	if(isInJob()){
	    		// Collection values count by size, so a List of 5 adds 5; any other value adds 1.
	    		if(value instanceof Collection){
	    			job.increaseCount(((Collection)value).size());
	    		}else{
	    			job.increaseCount(1);
	    		}
	    	}
    	} catch (Exception e) {
            // The job is marked failed before rethrowing, including when the failure came from
            // notify rather than the put.
            if(isInJob())
                job.setFailure();
            throw new GFIGemfireMessengerException(e);
        }
    }

    @SuppressWarnings("unchecked")
	private Map<String, Object> prepareCallback(Map<String, Object> callback){
    	Map<String, Object> ret = null;
    	if(callback==null){
    		ret = getCallbackMap(this.prop);
    		if(ret == null){
    			ret = new HashMap<String, Object>();
    		}
    	}else{
    		ret = new HashMap<String, Object>(callback);
    	}
    	ret.putAll(getUserIdAndIPAddress());
    	if(isInJob()) {
			ret.put(GemfireConstants.PROPNAME_MESSAGE_CALLBACK_JOBID, job.getJobId());
		}
    	return ret;
	}

	/**
	 * A targetRegion header selects a region from repo by name; otherwise element 0 of the
	 * configured Region array is used.
	 */
	private Region getTargetRegion(Map headerProperties) throws GFIMessengerException {
        String targetRegion = null;
        
        if (headerProperties != null)
            targetRegion = (String) headerProperties.get(GemfireConstants.PROPNAME_TARGET_REGION);
        
        if (targetRegion == null) 
             return ((Region[])getTransportObject(GemfireConstants.POK_REGION))[0];
        else 
            return repo.getRegion(targetRegion);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getCallbackMap(Map headerProperties) {
        if (headerProperties == null)
            return null;
        
        Map<String, Object> ret = new HashMap<String, Object>();
        Iterator<Map.Entry> it = headerProperties.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = it.next();
            Object key = entry.getKey();
            if (key instanceof String)
                if (((String) key).startsWith(GemfireConstants.PROPNAME_MESSAGE_CALLBACK_PREFIX))
                    ret.put((String) key, entry.getValue());
        }
        
        return ret.size() == 0 ? null : ret;
    }

    @SuppressWarnings("unchecked")
    private void bulkPublish(List<Object> objMsgList, Map headerProperties) throws GFIMessengerException {
        Map<Object, Object> allList = new HashMap<Object, Object>();
        
        for (Object objMsg : objMsgList) {
            Object obj = mtTransformer.transformToTransportMessage(objMsg);
            if (objMsg instanceof GFIBaseEntity) {
                allList.put(getKey((GFIBaseEntity) objMsg), obj);
            } else {
                Object key = getKey(headerProperties);
                if (key == null)
                    throw new GFIMessengerException("No message key found. Please set message.key property in the header");

                Object gfKey = key;
                if (mtKeyTransformer != null)
                    gfKey = mtKeyTransformer.transformToTransportMessage(key);
                
                allList.put(gfKey, obj);
            }
        }
        
        getTargetRegion(headerProperties).putAll(allList);
    }

    private String getKey(GFIBaseEntity entity) {
        return entity.getEntityType() + "." + entity.getEntitySourceSystem() + "." + entity.getEntityID();
    }

    @SuppressWarnings("unchecked")
    private Object getKey(Map headerProperties) {
        Object key = null;
        if (headerProperties != null) key = headerProperties.get(GemfireConstants.PROPNAME_MESSAGE_KEY);
        if (key == null) key = prop.get(GemfireConstants.PROPNAME_MESSAGE_KEY);
        return key;
    }

    // Bulk publishing is currently always disabled
    private boolean isBulkPublish(Map headerProperties) {
            return false;
    }
    
    /**
     * jobStart alone does not put the publisher in a job; isInJob also needs a job supplied
     * through setJob.
     */
    public synchronized void jobStart()throws BatchJobException {
    	jobStarted=true;
	}

	public synchronized void jobEnd()throws BatchJobException {
		job=null;
		jobStarted=false;
	}
	
	private Map<String, Object> getUserIdAndIPAddress() {
		Map<String, Object> ret = new HashMap<String, Object>();
	
		ret.put(GemfireConstants.PROPNAME_MESSAGE_CALLBACK_USERNAME, Constants.UID);
		ret.put(GemfireConstants.PROPNAME_MESSAGE_CALLBACK_IPADDRESS, Constants.HOST);
		
		return ret;
	}
	
	@Override
	public synchronized void setJob(BatchJobService job) throws BatchJobException {
		// A second job is refused until jobEnd clears the current one.
		if(this.job != null)
			throw new BatchJobException("cannot join in new job because i am in a job");
		this.job = job;
	}
	
	private boolean isInJob(){
		return (this.job !=null && this.jobStarted);
	}

}
