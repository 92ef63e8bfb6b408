package zallarex.entities;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The form objects and entities take in a region: headers that describe the payload, and named
 * fields that carry it.
 */
public class GemfireMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Headers and fields are separate maps, so a header and a field may share a name without
	 * clashing.
	 */
	private final HashMap<String, Object> headers = new HashMap<String, Object>();

	private final HashMap<String, Object> fields = new HashMap<String, Object>();

	public void setHeader(String name, Object value) {
		headers.put(name, value);
	}

	public Object getHeader(String name) {
		return headers.get(name);
	}

	/**
	 * A later set with the same name replaces the earlier value; null values are kept.
	 */
	public void set(String name, Object value) {
		fields.put(name, value);
	}

	public Object get(String name) {
		return fields.get(name);
	}

	public String toString() {
		return "GemfireMessage headers=" + headers + " fields=" + fields;
	}
}
