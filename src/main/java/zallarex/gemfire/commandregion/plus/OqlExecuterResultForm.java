package zallarex.gemfire.commandregion.plus;

import java.io.Serializable;

/**
 * What OqlExecuterHandler answers: how long the query took, how many results it had and, on
 * request, a readable line per result.
 */
public class OqlExecuterResultForm implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * In milliseconds, as toString prints it.
	 */
	private long useTime;
	private int resultSize;
	private String detail;

	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}

	public int getResultSize() {
		return resultSize;
	}

	public void setResultSize(int resultSize) {
		this.resultSize = resultSize;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String toString() {
		// Without a detail there is no trailing line, e.g. "use time: 12ms, result size: 3".
		return "use time: " + useTime + "ms, result size: " + resultSize + (detail == null ? "" : "\n" + detail);
	}
}
