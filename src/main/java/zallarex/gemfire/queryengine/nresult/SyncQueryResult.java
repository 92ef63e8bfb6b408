/*
 * Holds a complete query result as an in-memory list and walks it with one iterator, created when
 * the object is built or deserialized, so hasNext and next share one position. iterator() returns
 * a separate iterator that leaves that position alone. The payload and metadata are serialized
 * through GemFire's DataSerializer under instantiator id 4510.
 */
package zallarex.gemfire.queryengine.nresult;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.queryengine.dynamicresult.DynamicResult;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncQueryResult<T> implements DynamicResult<T> {
	/**
	 * <code>SerialVersionUID</code>
	 */
	private static final long serialVersionUID = 1L;
	static {
		Instantiator.register(new Instantiator(SyncQueryResult.class,4510)
        {
		    public DataSerializable newInstance() {
		      // An empty list gives the placeholder a valid iterator until fromData replaces both.
		      return new SyncQueryResult(new ArrayList());
		    }
		}, false);
	}

	private ArrayList<T> _Payload;
	private transient Iterator<T> _Ite; 
	private ArrayList<String> _MetaData;
	/**
	 * @param payload
	 */
	public SyncQueryResult(ArrayList<T> payload){
		// The caller's list is kept, not copied, so adding to it after construction makes the next
		// call to next on the shared iterator throw ConcurrentModificationException.
		if(payload != null)
			this._Payload = payload;
		else
			this._Payload = new ArrayList<T>();
		// _MetaData is left null here until setMetaData or fromData fills it.
		this._Ite = this._Payload.iterator();
	}
	
	public ArrayList<T> getPayload() {
		return this._Payload;
	}

	public int size(){
		return this._Payload.size();
	}

	@Override
	public boolean hasNext() {
		return this._Ite.hasNext();
	}

	@Override
	public T next() {
		return this._Ite.next();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void fromData(DataInput input) throws IOException,
	ClassNotFoundException {
		this._Payload = DataSerializer.readArrayList(input);
		this._MetaData = DataSerializer.<String>readArrayList(input);
		// The iterator is rebuilt after the payload is read because it is transient and would
		// otherwise point at the placeholder list.
		this._Ite = this._Payload.iterator();
	}

	@Override
	public void toData(DataOutput output) throws IOException {
		DataSerializer.writeArrayList(this._Payload, output);
		DataSerializer.writeArrayList(this._MetaData, output);
	}

	public List<String> getMetaData() {
		return this._MetaData;
	}

	public void setMetaData(ArrayList<String> metaData) {
		this._MetaData = metaData;
	}

	public Iterator<T> iterator() {
		return this._Payload.iterator();
	}

	public String toString(){
		StringBuilder sb = new StringBuilder("SyncQueryResult");
		sb.append("\n_Payload: [");
		if(this._Payload != null)
			for(T t : this._Payload)
				sb.append(t + " ");
		sb.append("]");
		sb.append("\n_MetaData: [");
		if(this._MetaData != null)
			for(String str : this._MetaData)
				sb.append(str + " ");
		sb.append("]");
		return sb.toString();
	}
}
