/*
 * Describes a piecewise query as an OQL string, optional bind parameters and an integer threshold,
 * and moves it between members through GemFire's DataSerializable mechanism under instantiator id
 * 4506. The static block registers that id and loads PWQueryResult, so the matching result type
 * registers its own instantiator before any reply is read. Each constructed request gets a random
 * UUID as its id.
 */
package zallarex.gemfire.queryengine.nrequest;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.queryengine.nresult.PWQueryResult;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.UUID;

public class PWQueryRequest extends ABSTQueryRequest{
	/**
	 * <code>SerialVersionUID</code>
	 */
	private static final long serialVersionUID = 1L;
	public static final String REQUEST_TYPE = "PIECEWISE_QUERY_REQUEST";
	
	static {
		Instantiator.register(new Instantiator(PWQueryRequest.class,4506)
        {
		    public DataSerializable newInstance() {
		      // The null fields of this placeholder are there only for fromData to overwrite.
		      return new PWQueryRequest(null, null, 0);
		    }
		}, false);
		// make sure the result class registers its instantiator as well
		try {
			Class.forName(PWQueryResult.class.getName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}

	//***********************************OQL***********************************//	
	private String _OQL;
	private Object[] _Parameters;
	private int _Threshold;

	public PWQueryRequest(String oql, int threshold){
		// Parameters stay null, which toString prints as "[]".
		this(oql,null,threshold);
	}

	public PWQueryRequest(String oql,Object[] parameters, int threshold){
		super(UUID.randomUUID().toString());
		this.setRequestType(REQUEST_TYPE);
		this._OQL = oql;
		this._Parameters = parameters;
		this._Threshold = threshold;
	}

	public int getThreshold(){
		return this._Threshold;
	}

	public String getOQL() {
		return _OQL;
	}

	public Object[] getParameters() {
		return _Parameters;
	}

	@Override
	public void fromData(DataInput input) throws IOException,
	ClassNotFoundException {
		// Fields are read in exactly the order toData writes them, superclass state first;
		// changing one side alone misaligns the stream.
		super.fromData(input);
		this._OQL = DataSerializer.readString(input);
		this._Parameters = DataSerializer.readObjectArray(input);
		this._Threshold = DataSerializer.readInteger(input);
	}

	@Override
	public void toData(DataOutput output) throws IOException {
		super.toData(output);
		DataSerializer.writeString(_OQL, output);
		DataSerializer.writeObjectArray(_Parameters, output);
		DataSerializer.writeInteger(_Threshold, output);
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder("\nPWQueryRequest");
		info.append(super.toString());
		info.append("\nOQL: " + this._OQL);
		info.append("\nParameters: [");
		// A null or an empty array both print as "[]"; otherwise entries print as index:value
		// joined by commas, so {"x", 5} gives "[0:x,1:5]".
		if (this._Parameters != null && this._Parameters.length > 0) {
			StringBuilder temp = new StringBuilder();
			for (int i = 0; i < this._Parameters.length; i++) {
				temp.append(i + ":" + this._Parameters[i]);
				if (i < (this._Parameters.length) - 1) {
					temp.append(",");
				}
			}
			info.append(temp);
		}
		info.append("]");
		info.append("\nThreshold: "+this._Threshold);
		return info.toString();
	}
}
