/*
 * Holds the name, type, expression and from clause of one region index as a plain Serializable
 * bean with a single-line toString.
 */
package zallarex.gemfire.common.index;

import java.io.Serializable;

/**
 * Class CacheIndex
 * 
 * To encapsulate index related properties for a region cache
 * 
 */
public class CacheIndex implements Serializable {
	
	/**
	 * serialization identification 
	 */
	private static final long serialVersionUID = 1;
	
	/*
	 * various index types
	 */
	
	public static final String INDEX_TYPE_PRIMARYKEY = "primarykey";

	/**
	 * These are suggested values for type, but setType accepts any string, including null.
	 */
	public static final String INDEX_TYPE_FUNCTION = "function";

	/**
	 * index name
	 */
	private String name;
	
	/**
	 * index type
	 */
	private String type;
	
	/**
	 * index expression
	 */
	private String expression;
	
	/**
	 * index 'from' clause
	 */
	private String fromclause;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getFromclause() {
		return fromclause;
	}

	public void setFromclause(String fromclause) {
		this.fromclause = fromclause;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Joins all four fields into one line, for example "Index( name: byId, type: primarykey,
		// expression: id, from clause: /root/orders)", with any unset field printed as null.
		StringBuffer buff = new StringBuffer();
		buff.append("Index( name: ").append(name).append(", ");
		buff.append("type: ").append(type).append(", ");
		buff.append("expression: ").append(expression).append(", ");
		buff.append("from clause: ").append(fromclause).append(")");
		return buff.toString();
	}
}
