package zallarex.gemfire.queryengine.nresult;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.queryengine.dynamicresult.DynamicResult;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The Class to represent result for bulk query.
 */
public class BKQueryResult<K,V> implements DynamicResult<V> {
	/**
	 * <code>SerialVersionUID</code>
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A null payload passed in becomes an empty map, so size and iteration never see null after
	 * construction.
	 */
	private HashMap<K,V> _Payload;
	/**
	 * Transient, so fromData must rebuild it after the map is read or hasNext would fail.
	 */
	private transient Iterator<V> _Ite;
	private ArrayList<String> _MetaData;
	static {
		Instantiator.register(new Instantiator(BKQueryResult.class,4508)
        {
		    public DataSerializable newInstance() {
		      // The factory passes null, giving an empty map; fromData then replaces it.
		      return new BKQueryResult(null);
		    }
		}, false);
	}

	/**
	 * @param payload result map; an empty map is used when null
	 */
	public BKQueryResult(HashMap<K,V> payload){
		if(payload != null)
			this._Payload = payload;
		else
			this._Payload = new HashMap<K,V>();
		this._Ite = _Payload.values().iterator();
		this._MetaData = new ArrayList<String>();
		// Default metadata holds one "*" entry; a deserialized instance takes whatever list was
		// sent instead.
		this._MetaData.add("*");
	}
	
	/**
	 * Return all the result as HashMap,can directly operate the hashmap
	 */
	public HashMap<K,V> getPayload() {
		return this._Payload;
	}

	/**
	 * Get the size of the dynamic result
	 */
	public int size(){
		return this._Payload.size();
	}

	/**
	 * Dynamic result hasNext to indicate if there have more item in the result set.
	 */
	public boolean hasNext() {
		return this._Ite.hasNext();
	}

	/**
	 * Return Dynamic result next item
	 */
	public V next() {
		return this._Ite.next();
	}

	/**
	 * remove operation is not supported by iterator
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void fromData(DataInput input) throws IOException,
	ClassNotFoundException {
		this._Payload = DataSerializer.readHashMap(input);
		// The iterator is recreated from the freshly read map because the old one pointed at the
		// placeholder map.
		this._Ite = _Payload.values().iterator();
		this._MetaData = DataSerializer.<String>readArrayList(input);
	}

	@Override
	public void toData(DataOutput output) throws IOException {
		DataSerializer.writeHashMap(_Payload, output);
		DataSerializer.writeArrayList(_MetaData, output);
	}

	/**
	 * Return a new iterator over the payload values; the current iteration state is untouched.
	 */
	public Iterator<V> iterator() {
		// Independent of hasNext and next, which share one iterator that is never reset.
		return this._Payload.values().iterator();
	}

	/**
	 * Get the Meta data of the result 
	 */
	public List<String> getMetaData() {
		return this._MetaData;
	}

	/**
	 * Set the Meta data of the result
	 */
	public void setMetaData(ArrayList<String> metaData) {
		this._MetaData = metaData;
	}

	public String toString(){
		StringBuilder sb = new StringBuilder("BKQueryResult");
		sb.append("\n_Payload: [");
		if(this._Payload != null)
			for(K k : this._Payload.keySet())
				sb.append(k + ":"+this._Payload.get(k)+ " ");
		sb.append("]");
		sb.append("\n_MetaData: [");
		if(this._MetaData != null)
			for(String str : this._MetaData)
				sb.append(str + " ");
		sb.append("]");
		return sb.toString();
	}
}
