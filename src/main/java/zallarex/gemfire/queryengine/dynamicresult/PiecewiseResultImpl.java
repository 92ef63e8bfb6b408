package zallarex.gemfire.queryengine.dynamicresult;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.queryengine.QueryEngine;
import zallarex.gemfire.queryengine.nresult.BKQueryResult;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Serves as both the result collection and its iterator. Only the head payload, key list,
 * threshold and metadata are serialized. The engine, id and path must be set again after
 * deserialization before next() can fetch more.
 */
public class PiecewiseResultImpl<K, V> implements DynamicResult<V> {
	static {
		// Id 4504 must be unique among registered Instantiators and agree across members.
		Instantiator.register(new Instantiator(PiecewiseResultImpl.class, 4504) {
			@Override
			public DataSerializable newInstance() {
				return new PiecewiseResultImpl();
			}
		}, false);
	}
	
	private static final long serialVersionUID = -2997480767525630009L;
	private ArrayList<K> _KeyList;
	private LinkedList<V> _Payload;
	private transient List<V> _HeadPayload;	// the first set of payload
	private int _Threshold;
	// sensitive to de-serialization
	private transient String _ID;
	private transient int _GCursor;  // cursor of the global KeyList
	private transient int _KCursor;  // cursor to fetch data
	private transient QueryEngine _Engine;
	private transient String _Path;
	private transient Future<List<V>> _Future;
	/**
	 * All instances, including each iterator() copy, share one pool of 10 daemon threads, so idle
	 * fetch threads neither pile up nor keep the JVM alive.
	 */
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(10, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		}
	});

	private ArrayList<String> _MetaData;

	protected PiecewiseResultImpl() {}

	public PiecewiseResultImpl(List<V> payload) {
		this(0, payload, null);
	}

	public PiecewiseResultImpl(int threshold, List<V> payload, ArrayList<K> keyList) {
		_Threshold = threshold;
		_Payload = new LinkedList(payload);
		_KeyList = keyList;
		_HeadPayload = payload;
	}

	public void setID(final String id) {
		this._ID = id;
	}

	public void setPath(final String path) {
		this._Path = path;
	}

	public void setQueryEngine(final QueryEngine engine) {
		this._Engine = engine;
	}

	public void setKeys(final ArrayList<K> keyList) {
		this._KeyList = keyList;
	}

	public void setThreshold(final int threshold) {
		this._Threshold = threshold;
	}

	@Override
	public List<String> getMetaData() {
		return this._MetaData;
	}

	public ArrayList<K> getKeyList() {
		return this._KeyList;
	}

	public LinkedList<V> getPayload() {
		return this._Payload;
	}

	/**
	 * Returns an iterator over the elements in this collection.  There are
	 * no guarantees concerning the order in which the elements are returned
	 * (unless this collection is an instance of some class that provides a
	 * guarantee).
	 *
	 * @return an <tt>Iterator</tt> over the elements in this collection
	 */
	@Override
	public Iterator<V> iterator() {
		// Each call returns a fresh cursor starting from the head payload.
		PiecewiseResultImpl result = new PiecewiseResultImpl(this._Threshold, this._HeadPayload, this._KeyList);
		result.setID(this._ID);
		result.setPath(this._Path);
		result.setQueryEngine(this._Engine);
		return result;
	}

	/**
	 * Returns <tt>true</tt> if the iteration has more elements. (In other
	 * words, returns <tt>true</tt> if <tt>next</tt> would return an element
	 * rather than throwing an exception.)
	 *
	 * @return <tt>true</tt> if the iterator has more elements.
	 */
	@Override
	public boolean hasNext() {
		// The total size is the number of keys, not the payload size. A null key list makes this
		// throw.
		return this._GCursor < this._KeyList.size();
	}

	/**
	 * Returns the next element in the iteration.
	 *
	 * @return the next element in the iteration.
	 * @exception NoSuchElementException iteration has no more elements.
	 */
	@Override
	public V next() {
		if (this._GCursor == this._KeyList.size()) {
			throw new NoSuchElementException();
		}
		// no more than one concurrent task; a finished one is merged below before the next starts
		if (this._Future == null) {
			// A background batch is fetched when the buffered payload falls below the engine
			// threshold. _KCursor first advances by _Threshold, e.g. with threshold 100 the first
			// fetch covers keys 100 to 199. The head payload is assumed to hold the first batch of
			// keys.
			if (this._Payload.size() < this._Engine.getPiecewiseLoadThreshold() && (this._KCursor += this._Threshold) < this._KeyList.size()) {
				final ArrayList<K> keys = new ArrayList();
				// The last batch is clipped to the key-list end, e.g. 250 keys give keys 200 to
				// 249.
				int toIdx = this._KCursor + this._Threshold > this._KeyList.size() ? this._KeyList.size() : this._KCursor + this._Threshold;
				keys.addAll(this._KeyList.subList(this._KCursor, toIdx));
				this._Future = threadPool.submit(new Callable<List<V>>() {
					@Override
					public List<V> call() throws Exception {
						BKQueryResult<K, V> result = PiecewiseResultImpl.this._Engine.bulkQuery(
								PiecewiseResultImpl.this._ID,
								PiecewiseResultImpl.this._Path,
								keys);
						return new ArrayList<V>(result.getPayload().values());
					}
				});
			}
		}
		try {
			if (this._Payload.isEmpty()) {
				// With an empty buffer this blocks until the batch arrives. If no task was ever
				// started, _Future is null and the exception is wrapped below.
				this._Payload.addAll(this._Future.get());
				this._Future = null;
			} else if (this._Future != null && this._Future.isDone()) {
				this._Payload.addAll(this._Future.get());
				this._Future = null;
			}
		} catch (Exception e) {
			throw new IllegalStateException("Error occured when retrieve data from server.", e);
		}
		this._GCursor++;
		return this._Payload.poll();
	}

	/**
	 * Removing is not supported by this iterator.
	 *
	 * @exception UnsupportedOperationException always.
	 */
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setMetaData(ArrayList<String> metaData) {
		this._MetaData = metaData;
	}

	/**
	 * Returns the number of elements in this collection.  If this collection
	 * contains more than <tt>Integer.MAX_VALUE</tt> elements, returns
	 * <tt>Integer.MAX_VALUE</tt>.
	 *
	 * @return the number of elements in this collection
	 */
	@Override
	public int size() {
		return this._KeyList.size();
	}

	@Override
	public void fromData(DataInput input) throws IOException, ClassNotFoundException {
		this._Threshold = DataSerializer.readPrimitiveInt(input);
		this._Payload = new LinkedList(DataSerializer.readArrayList(input));
		this._HeadPayload = new ArrayList(this._Payload);
		this._KeyList = DataSerializer.readArrayList(input);
		this._MetaData = DataSerializer.readArrayList(input);
	}

	@Override
	public void toData(DataOutput output) throws IOException {
		DataSerializer.writePrimitiveInt(this._Threshold, output);
		// Copied into an ArrayList because writeArrayList needs that type. Items already polled
		// are no longer in the payload and are not sent.
		DataSerializer.writeArrayList(new ArrayList(this._Payload), output);
		DataSerializer.writeArrayList(this._KeyList, output);
		DataSerializer.writeArrayList(this._MetaData, output);
	}
}
