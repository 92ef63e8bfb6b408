/*
 * Carries an OQL query with optional bind parameters and a threshold, or else a list of keys, from
 * client to server through GemFire data serialization. The static block registers this class with
 * Instantiator under its class id. A receiving peer can therefore build an empty instance through
 * the protected constructor and fill it with fromData. The block also forces PiecewiseResultImpl
 * to load and initialize, and class setup fails with an Error if that class is absent. toData and
 * fromData must keep the same field order after the superclass fields: OQL, threshold, key list,
 * parameters.
 */
package zallarex.gemfire.queryengine.request;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.queryengine.dynamicresult.PiecewiseResultImpl;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <code>PiecewiseQueryRequest</code> is used to tell the server side
 * what query to run.
 * 
 */
public class PiecewiseQueryRequest<K> extends AbstractQueryRequest {
	private static final long serialVersionUID = 1L;
	
	public static final String REQUEST_TYPE = "PIECEWISE_QUERY_REQUEST";
	
	static {
	  Instantiator.register(
	      new Instantiator(PiecewiseQueryRequest.class, 4612) {
	        public DataSerializable newInstance() {
	          return new PiecewiseQueryRequest();
	        }}, false);
      try {
          Class.forName(PiecewiseResultImpl.class.getName());
      } catch (ClassNotFoundException ex) {
          throw new Error(ex);
      }            
	}
	
	/**
	 * Set only by the OQL constructors; the key-list constructor leaves it at 0, and it is still
	 * written to the stream.
	 */
	private int threshold;
	/**
	 * Set only by the key-list constructor; the OQL constructors leave it null, and toData writes
	 * it in both cases.
	 */
	private ArrayList<K> keyList;
	
	/**
	 * Constructor for deserialization only.
	 */
	protected PiecewiseQueryRequest() { 
	}
	
	public PiecewiseQueryRequest(String oql, int threshold) {
	  this(oql, null, threshold);
	}
	
	public PiecewiseQueryRequest(String oql ,Object[] parameters, int threshold) {
		super(oql,parameters);
		this.threshold = threshold;
        setRequestType(REQUEST_TYPE);
	}
	
	public PiecewiseQueryRequest(ArrayList<K> keyList) {
		this.keyList = keyList;
        setRequestType(REQUEST_TYPE);
	}

    public int getThreshold() {
        return threshold;
    }
    
    public ArrayList<?> getKeyList() {
    	return keyList;
    }
	     
	/* (non-Javadoc)
	 * @see com.gemstone.gemfire.DataSerializable#fromData(java.io.DataInput)
	 */
	public void fromData(DataInput in) throws IOException,
			ClassNotFoundException {
		super.fromData(in);
        // Reads fields in exactly the order toData writes them; changing one side without the
        // other misaligns every later field in the stream.
        setOql(DataSerializer.readString(in)); 
        threshold = DataSerializer.readInteger(in);
        keyList = DataSerializer.readArrayList(in);
        setParameters(DataSerializer.readObjectArray(in));

	}

	/* (non-Javadoc)
	 * @see com.gemstone.gemfire.DataSerializable#toData(java.io.DataOutput)
	 */
	public void toData(DataOutput out) throws IOException {
		super.toData(out);
        DataSerializer.writeString(getOql(), out);
    	DataSerializer.writeInteger(threshold,out);
    	DataSerializer.writeArrayList(keyList, out);
		DataSerializer.writeObjectArray(getParameters(), out);
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer("\nPiecewiseQueryRequest");
		buffer.append(super.toString());
		buffer.append("\nPiecewiseThreshold: " + threshold);
		buffer.append("\nKeyList: " + keyList);
		return buffer.toString();
	}
}
