/*
 * Carries an OQL string and optional bind parameters for a query whose matching result type,
 * SyncQueryResult, holds the full result list, and serializes them through GemFire's
 * DataSerializable mechanism under instantiator id 4507. Loading this class also loads
 * SyncQueryResult, so both ids are registered before a reply is read. Unlike the piecewise request
 * it carries no threshold.
 */
package zallarex.gemfire.queryengine.nrequest;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.queryengine.nresult.SyncQueryResult;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.UUID;

public class SyncQueryRequest extends ABSTQueryRequest {
	/**
	 * <code>REQUEST_TYPE</code>
	 */
	public static final String REQUEST_TYPE = "DYNAMIC_RESULT_QUERY_TYPE";
	/**
	 * <code>SerialVersionUID</code>
	 */
	private static final long serialVersionUID = 1490625772291472178L;
	static {
		Instantiator.register(new Instantiator(SyncQueryRequest.class,4507)
        {
		    public DataSerializable newInstance() {
		      // Null fields are placeholders that fromData replaces.
		      return new SyncQueryRequest(null, null);
		    }
		}, false);
		// make sure the result class registers its instantiator as well
		try {
			Class.forName(SyncQueryResult.class.getName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}

	private String _OQL;
	private Object[] _Parameters;

	/**
	 * @param oql String Type of oql for synchronize object query
	 * @see SyncQueryRequest#SyncQueryRequest(String, Object[])
	 */
	public SyncQueryRequest(String oql) {
		this(oql, null);
	}

	/**
	 * @param oql
	 * @param parameters
	 */
	public SyncQueryRequest(String oql, Object[] parameters) {
		// Each request gets a fresh random UUID as its id, so two requests with the same OQL are
		// still distinct.
		super(UUID.randomUUID().toString());
		this.setRequestType(REQUEST_TYPE);
		this._OQL = oql;
		this._Parameters = parameters;
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder("\nSyncQueryRequest");
		info.append(super.toString());
		info.append("\nOQL: " + this._OQL);
		info.append("\nParameters: [");
		// Null and empty arrays both print as "[]"; entries print as index:value with commas
		// between, for example "[0:a,1:b]".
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
		return info.toString();
	}

	@Override
	public void fromData(DataInput input) throws IOException,
	ClassNotFoundException {
		// Read order mirrors toData: superclass fields, then the OQL, then the parameters.
		super.fromData(input);
		this._OQL = DataSerializer.readString(input);
		this._Parameters = DataSerializer.readObjectArray(input);
	}

	@Override
	public void toData(DataOutput output) throws IOException {
		// Writes must stay in the same order that fromData reads them.
		super.toData(output);
		DataSerializer.writeString(_OQL, output);
		DataSerializer.writeObjectArray(_Parameters, output);
	}

	public String getOQL() {
		return _OQL;
	}

	public Object[] getParameters() {
		return _Parameters;
	}
}
