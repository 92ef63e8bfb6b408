/*
 * Converts an arbitrary Throwable into a serializable copy and registers that copy type with
 * GemFire under id 4501. It first loads the stack trace element class so that class is registered
 * too.
 */
package zallarex.gemfire.commandregion.exception;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.Instantiator;

/**
 * This class registers itself, and needs to be loaded for it to be registered correctly.
 * 
 */
public class NativeDataSerializableThrowable extends DataSerializableThrowable {

	private static final long serialVersionUID = 1L;

	static {
		Instantiator.register(new Instantiator(NativeDataSerializableThrowable.class, 4501) {
			public DataSerializable newInstance() {
				return new NativeDataSerializableThrowable();
			}
		}, false);

		// Need to make sure the other DataSerializable classes are registered
		try {
			Class.forName(NativeDataSerializableStackTraceElement.class.getName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}
	
	public NativeDataSerializableThrowable() {
		super();
	}

	/**
	 * Copies recursively, converting the cause first into nestedThrowable, so a RuntimeException
	 * caused by an IOException yields two nested copies. The message, each stack frame and the
	 * original class name are then copied.
	 */
	public NativeDataSerializableThrowable(Throwable t) {
		if (t.getCause() != null) {
			this.nestedThrowable = new NativeDataSerializableThrowable(t.getCause());
		}
		this.message = t.getMessage();
		StackTraceElement[] elements = t.getStackTrace();
		this.stackTraceElements = new DataSerializableStackTraceElement[elements.length];
		for (int i = 0; i < elements.length; i++) {
			this.stackTraceElements[i] = new NativeDataSerializableStackTraceElement(elements[i]);
		}
		this.type = t.getClass().getName();
	}

}
