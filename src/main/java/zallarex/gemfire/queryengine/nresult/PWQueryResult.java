/*
 * Delivers a keyed query result in blocks: it holds the full key list and a buffer of values
 * already fetched, and a call to next may start a background thread that asks the QueryEngine,
 * through bulkQuery, for the values of the next block of keys. next merges a finished fetch,
 * drains the buffer, and waits on a pending fetch only when the buffer is empty. Fetching relies
 * on the id, path, engine and threshold set through the setters; of these only the threshold is
 * written by toData.
 */
package zallarex.gemfire.queryengine.nresult;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.queryengine.QueryEngine;
import zallarex.gemfire.queryengine.dynamicresult.DynamicResult;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class PWQueryResult<K, V> implements DynamicResult<V> {
	/**
	 * <code>SerialVersionUID</code>
	 */
	private static final long serialVersionUID = 1L;
	private ArrayList<K> _KeyList;
	private LinkedList<V> _Payload;
	/**
	 * Holds the first block as given, so iterator can restart from it; after deserialization it is
	 * a copy of the block read, apart from the buffer that next polls.
	 */
	private transient List<V> _HeadPayload;
	private transient int _Threshold;
	private transient String _ID;
	private transient int _GCursor;
	private transient int _KCursor;
	private transient QueryEngine _Engine;
	private transient String _Path;
	private transient FutureTask<List<V>> _Future;
	private ArrayList<String> _MetaData;

	static {
		Instantiator.register(new Instantiator(PWQueryResult.class,4509)
        {
		    public DataSerializable newInstance() {
		      return new PWQueryResult(null, null);
		    }
		}, false);
	}

	/**
	 * The caller's list is copied into a LinkedList, so polling never alters it, while
	 * _HeadPayload keeps the caller's reference for iterator().
	 */
	public PWQueryResult(ArrayList<K> keyList, List<V> payload){
		this._KeyList = keyList;
		if(payload != null)
			this._Payload = new LinkedList<V>(payload);
		else
			this._Payload = new LinkedList<V>();
		this._HeadPayload = payload;
	}

	public LinkedList<V> getPayload() {
		return this._Payload;
	}

	public ArrayList<K> getKeyList(){
		return this._KeyList;
	}

	public int getThreshold(){
		return this._Threshold;
	}

	public void setID(String id){
		this._ID = id;
	}

	public void setPath(String path){
		this._Path = path;
	}

	public void setQueryEngine(QueryEngine engine){
		this._Engine = engine;
	}

	public void setThreshold(int threshold){
		this._Threshold = threshold;
	}

	public List<String> getMetaData() {
		return this._MetaData;
	}

	public void setMetaData(ArrayList<String> metaData){
		this._MetaData = metaData;
	}

	/**
	 * Counts keys, not the values buffered so far.
	 */
	public int size(){
		return this._KeyList.size();
	}

	@Override
	public boolean hasNext() {
		// _GCursor counts values returned, so iteration ends once as many values as keys have been
		// handed out.
		return this._GCursor < this._KeyList.size();
	}

	@Override
	public V next() {
		if (this._GCursor == this._KeyList.size())
			throw new NoSuchElementException();
		// isDone makes this get return at once; a finished fetch is merged before deciding whether
		// another one is needed.
		if (this._Future != null && this._Future.isDone()) {
			try {
				this._Payload.addAll(this._Future.get());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				throw new IllegalStateException("Error occured when retrieve data from server.", e);
			}
			this._Future = null;
		}

		// prefetch the next block of keys in the background when the buffer runs low
		int threshold = this._Engine == null ? 0:this._Engine.getPiecewiseLoadThreshold();
		// _KCursor advances by _Threshold only when the first two checks pass, so the first fetch
		// starts at index _Threshold; with 250 keys and _Threshold 100, fetches cover 100..199 and
		// then 200..249, and a later attempt moves the cursor to 300 and fetches nothing.
		if (this._Future == null && this._Payload.size() < threshold && (this._KCursor += this._Threshold) < this._KeyList.size()){
			final ArrayList<K> keys = new ArrayList<K>();
			int toIdx = this._KCursor + this._Threshold > this._KeyList.size() ? this._KeyList.size() : this._KCursor + this._Threshold;
			keys.addAll(this._KeyList.subList(this._KCursor, toIdx));
			this._Future = new FutureTask<List<V>>(
					new Callable<List<V>>(){
						@Override
						public List<V> call() throws Exception {
							// Runs on the new thread; only the values of the returned map are
							// kept, so order within a block follows that HashMap, not the key
							// list.
							BKQueryResult<K, V> result = PWQueryResult.this._Engine.bulkQuery(PWQueryResult.this._ID, PWQueryResult.this._Path, keys);
							return new ArrayList<V>(result.getPayload().values());
						}
					}
					);
			new Thread(this._Future).start();
		}
		try {
			// With an empty buffer and no fetch in flight nothing more can arrive, so the message
			// reports the unreturned keys; 250 keys with _GCursor at 240 gives "10 keys are not
			// found".
			if (this._Payload.isEmpty()) {
				if(this._Future == null)
					throw new ConcurrentModificationException(
							(this._KeyList.size()-this._GCursor) +
					" keys are not found in server during continues query, try query again");
				this._Payload.addAll(this._Future.get());
				this._Future = null;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Current thread is interrupted");
		} catch (ExecutionException e) {
			throw new IllegalStateException("Error occured when retrieve data from server.", e);
		}
		this._GCursor++;
		return this._Payload.poll();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void fromData(DataInput input) throws IOException,
	ClassNotFoundException {
		// Reads in the order toData writes: threshold, keys, remaining buffer, metadata; the
		// transient id, path and engine stay null until set.
		this._Threshold = DataSerializer.readPrimitiveInt(input);
		this._KeyList = DataSerializer.readArrayList(input);
		ArrayList<V> payload = DataSerializer.readArrayList(input);
		if(payload != null)
			this._Payload = new LinkedList<V>(payload);
		else
			this._Payload = new LinkedList<V>();
		this._HeadPayload = new ArrayList<V>(this._Payload);
		this._MetaData = DataSerializer.<String>readArrayList(input);
	}

	@Override
	public void toData(DataOutput output) throws IOException {
		DataSerializer.writePrimitiveInt(this._Threshold, output);
		DataSerializer.writeArrayList(this._KeyList, output);
		// Only values still in the buffer are written, so a partly consumed instance sends fewer
		// values than it started with.
		DataSerializer.writeArrayList(new ArrayList<V>(this._Payload), output);
		DataSerializer.writeArrayList(this._MetaData, output);
	}

	@Override
	public Iterator<V> iterator() {
		// The copy starts with both cursors at zero and the head block, and shares this instance's
		// engine, id, path and threshold.
		PWQueryResult<K, V> result = new PWQueryResult<K,V>(this._KeyList, this._HeadPayload); 
		result.setID(this._ID);
		result.setPath(this._Path);
		result.setQueryEngine(this._Engine);
		result.setThreshold(this._Threshold);
		return result;
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder("PWQueryResult");
		sb.append("\n_KeyList: [");
		if(this._KeyList != null)
			for(K k : this._KeyList)
				sb.append(k + " ");
		sb.append("]");
		sb.append("\n_Payload: [");
		if(this._Payload != null)
			for(V v : this._Payload)
				sb.append(v + " ");
		sb.append("]");
		sb.append("\n_MetaData: [");
		if(this._MetaData != null)
			for(String str : this._MetaData)
				sb.append(str + " ");
		sb.append("]");
		return sb.toString();
	}
}
