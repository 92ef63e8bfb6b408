/*
 * Carries an OQL query and optional bind parameters to the server as a GemFire DataSerializable.
 * Every construction tags the request with the dynamic-result request type and a fresh random UUID
 * as its id. The static block registers the class with Instantiator under its class id and loads
 * NativeSyncResult, throwing an Error if that class is missing. The deserialization constructor
 * goes through the public one, so a received object first gets a new id and then has its fields
 * read from the stream by fromData.
 */
package zallarex.gemfire.queryengine.request;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.queryengine.dynamicresult.NativeSyncResult;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.UUID;

/**
 * <code>QueryRequest</code> is used to tell the server side
 * what query to run.
 * 
 */
public class QueryRequest extends AbstractQueryRequest {
	private static final long serialVersionUID = 1490625772291472178L;

    public static final String REQUEST_TYPE = "DYNAMIC_RESULT_QUERY_TYPE";

	/**
	 * Deprecated, yet still written by toData and read by fromData, like isDistinct and
	 * asynchronousThreshold; removing any of them would shift the byte layout that peers expect.
	 */
	@Deprecated
	private int port;
	
	static {
	  Instantiator.register(
	      new Instantiator(QueryRequest.class, 4608) {
	        public DataSerializable newInstance() {
	          return new QueryRequest();
	        }}, false);
      try {
          Class.forName(NativeSyncResult.class.getName());
      } catch (ClassNotFoundException ex) {
          throw new Error(ex);
      }            
	}
	
    @Deprecated
    private boolean isDistinct = true;
	@Deprecated
    private int asynchronousThreshold;
	
	/**
	 * Constructor for deserialization only.
	 */
	protected QueryRequest() { 
		this(null, null);		
	}
	
	public QueryRequest(String oql) {
		this(oql, null);
	}
	
	public QueryRequest(String oql ,Object[] parameters) {
        super(oql, parameters);
		this.setRequestType(REQUEST_TYPE);
		this.setId(UUID.randomUUID().toString());
	}
	
		
	public String toString() {
		return super.toString();
	}




	/* (non-Javadoc)
	 * @see com.gemstone.gemfire.DataSerializable#fromData(java.io.DataInput)
	 */
	public void fromData(DataInput in) throws IOException,
			ClassNotFoundException {
		super.fromData(in);
        // port uses the primitive-int call and asynchronousThreshold uses readInteger; each read
        // must match the writer's call in toData or the stream desynchronizes.
        this.port = DataSerializer.readPrimitiveInt(in);
        this.setOql(DataSerializer.readString(in));        
        this.isDistinct = DataSerializer.readBoolean(in);
        this.asynchronousThreshold = DataSerializer.readInteger(in);
        this.setParameters(DataSerializer.readObjectArray(in));
	}

	/* (non-Javadoc)
	 * @see com.gemstone.gemfire.DataSerializable#toData(java.io.DataOutput)
	 */
	public void toData(DataOutput out) throws IOException {
		super.toData(out);
		DataSerializer.writePrimitiveInt(port,out);
        DataSerializer.writeString(getOql(), out);
        DataSerializer.writeBoolean(isDistinct,out);
    	DataSerializer.writeInteger(asynchronousThreshold,out);
		DataSerializer.writeObjectArray(getParameters(), out);
	}
	
	public Object clone(){
		// super.clone gives a shallow copy, so the parameters array is copied to let the clone's
		// entries be replaced without touching the original, while the parameter objects
		// themselves stay shared.
		QueryRequest ret = (QueryRequest)super.clone();
		Object[] oldParas = this.getParameters();
		if(oldParas!=null){
			Object[] newParas = new Object[oldParas.length];
			System.arraycopy(oldParas, 0, newParas, 0, oldParas.length);
			ret.setParameters(newParas);
		}
		return ret;
	}
}
