/*
 * A marker CmdRequest with request type COMPILEDQUERY_HITS_STATISTIC_TYPE and no fields of its
 * own, registered with GemFire as id 4602. fromData and toData only delegate to CmdRequest, so its
 * wire form is the inherited fields alone, and toString returns a fixed label.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CompiledQueryHitsStatisticRequest extends CmdRequest {
	private static final long serialVersionUID = 1L;

	static {
		Instantiator
				.register(
						new Instantiator(
								CompiledQueryHitsStatisticRequest.class, 4602) {
							public DataSerializable newInstance() {
								return new CompiledQueryHitsStatisticRequest();
							}
						}, false);
	}

	public static final String REQUEST_TYPE = "COMPILEDQUERY_HITS_STATISTIC_TYPE";

	public CompiledQueryHitsStatisticRequest() {
		setRequestType(REQUEST_TYPE);
		setNonNativeClient(false);
	}

	public void fromData(DataInput input) throws IOException,
			ClassNotFoundException {
		super.fromData(input);
	}

	public void toData(DataOutput output) throws IOException {
		super.toData(output);
	}

	public String toString() {
		return "\nCompiledQueryHitsStatisticRequest";
	}
}
