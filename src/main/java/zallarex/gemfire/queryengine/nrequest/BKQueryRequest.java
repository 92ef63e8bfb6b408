package zallarex.gemfire.queryengine.nrequest;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.queryengine.nresult.BKQueryResult;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Represents Gemfire region data query operation.<br>
 */
public class BKQueryRequest<K> extends ABSTQueryRequest {
	/**
	 * <code>SerialVersionUID</code>
	 */
	private static final long serialVersionUID = 1L;
	public static final String REQUEST_TYPE = "BULK_QUERY_REQUEST";
	static {
		// The id passed here must stay unique among registered instantiators and match on every
		// member, since it tags this class on the wire.
		Instantiator.register(new Instantiator(BKQueryRequest.class,4505)
        {
		    public DataSerializable newInstance() {
		      return new BKQueryRequest<Object>(null, null);
		    }
		}, false);
		// make sure the result class registers its instantiator as well
		try {
			// Loading the result class runs its static block, so its instantiator is registered
			// before any response can arrive.
			Class.forName(BKQueryResult.class.getName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}
	private ArrayList<K> _KeyList;
	private String _Path;

	/**
	 * Set Region Full Path.
	 * @param regionPath
	 */
	public void setRegionPath(String regionPath){
		this._Path = regionPath;
	}
	/**
	 * Get Region Full Path.
	 */
	public String getRegionPath(){
		return this._Path;
	}

	/**
	 * @param keyList ArrayList Type of keylist.
	 * @param regionPath Region Full Path.
	 * <div/>
	 * Bulk Query Request is used for regular Gemfire region data query operation.<br>
	 * It provides a random request id for the request.
	 */
	public BKQueryRequest(ArrayList<K> keyList, String regionPath) {
		// Each new request gets a random id; the deserialization factory also gets one, which
		// fromData then replaces with whatever super.fromData reads.
		super(UUID.randomUUID().toString());
		this.setRequestType(REQUEST_TYPE);
		this._KeyList = keyList;
		this._Path = regionPath;
	}

	/**
	 * Get ArrayList Type of keylist for BulkQuery
	 */
	public ArrayList<K> getKeyList() {
		return this._KeyList;
	}

	@Override
	public void fromData(DataInput input) throws IOException,
	ClassNotFoundException {
		super.fromData(input);
		// The read order must mirror toData exactly: superclass fields, then the key list, then
		// the path.
		this._KeyList = DataSerializer.readArrayList(input);
		this._Path = DataSerializer.readString(input);
	}

	@Override
	public void toData(DataOutput output) throws IOException {
		super.toData(output);
		DataSerializer.writeArrayList(this._KeyList, output);
		DataSerializer.writeString(this._Path, output);
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder("BKQueryRequest");
		sb.append(super.toString());
		sb.append("\nKeyList:[");
		// Only the loop is guarded; the closing bracket and path are always appended, so a null
		// key list prints as "KeyList:[]".
		if(this._KeyList != null)
			for(K k : this._KeyList)
				sb.append(k+",");
		sb.append("]");
		sb.append("\nPath: " + this._Path);
		return sb.toString();
	}
}
