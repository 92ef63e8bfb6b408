package zallarex.gemfire.queryengine.dynamicresult;

import com.gemstone.gemfire.DataSerializable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A query result that is its own cursor: next() walks it once, iterator() starts again.
 */
public interface DynamicResult<V> extends Iterator<V>, Iterable<V>, DataSerializable {

	int size();

	List<String> getMetaData();

	void setMetaData(ArrayList<String> metaData);
}
