/*
 * A command response whose static block registers it with GemFire under class id 4500. The block
 * also forces NativeDataSerializableThrowable to load, so that class's own registration runs.
 * setError wraps any non-native Throwable before storing it in the inherited error field.
 */
package zallarex.gemfire.commandregion.command;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.commandregion.exception.NativeDataSerializableThrowable;

public class NativeCmdResponse extends CmdResponse {

	private static final long serialVersionUID = 1L;

	static {

		Instantiator
				.register(new Instantiator(NativeCmdResponse.class, 4500) {
					public DataSerializable newInstance() {
						return new NativeCmdResponse();
					}
				}, false);

		try {
			Class.forName(NativeDataSerializableThrowable.class.getName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}

	@Override
	public void setError(Throwable th) {
		if (th instanceof NativeDataSerializableThrowable) {
			error = th;
		} else {
			error = new NativeDataSerializableThrowable(th);
		}
	}
}
