package zallarex.gemfire.commandregion.exception;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.Instantiator;

/**
 * This class registers itself and needs to be loaded for it to be registered correctly.
 * 
 */
public class NativeDataSerializableStackTraceElement extends DataSerializableStackTraceElement {

	private static final long serialVersionUID = 1L;

	static {
		// Id 4502 must not clash with the other registered ids (4500 to 4502, 4600 to 4602).
		Instantiator.register(new Instantiator(NativeDataSerializableStackTraceElement.class, 4502) {
			public DataSerializable newInstance() {
				return new NativeDataSerializableStackTraceElement();
			}
		}, false);
	}
	
	public NativeDataSerializableStackTraceElement() {
		super();
	}

	public NativeDataSerializableStackTraceElement(StackTraceElement element) {
		super(element);
	}

}
