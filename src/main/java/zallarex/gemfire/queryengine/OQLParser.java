/*
 * Extracts the region path from a plain OQL SELECT statement.
 */
package zallarex.gemfire.queryengine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OQLParser {
	private static final String COMMON_OQL = "^\\s*SELECT\\s+(.+)\\s+FROM\\s+((/\\S+)+)(\\s*$|\\s+WHERE\\s+.+$)";
	private static final Pattern PATTERN_OQL = Pattern.compile(COMMON_OQL, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);


	/**
	 * Matching "select * from /a/b where x = 1" yields "/a/b"; an alias after the path, or any
	 * other shape, gives null.
	 */
	public static String getRegionPath(String oql) {
		Matcher m = PATTERN_OQL.matcher(oql);

		if (m.matches()) {
			return m.group(2);
		}

		return null;
	}
}
