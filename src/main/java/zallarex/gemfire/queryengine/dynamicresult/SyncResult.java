package zallarex.gemfire.queryengine.dynamicresult;

import zallarex.gemfire.queryengine.nresult.SyncQueryResult;

import java.util.ArrayList;

/**
 * The synchronous result under the name the dynamic-result callers use.
 */
public class SyncResult<T> extends SyncQueryResult<T> {

	private static final long serialVersionUID = 1L;

	public SyncResult() {
		super(null);
	}

	public SyncResult(ArrayList<T> load) {
		super(load);
	}
}
