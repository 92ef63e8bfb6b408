/*
 * Wraps any throwable as a GFIMessengerException; a null cause message becomes the string "null".
 */
package zallarex.messaging.gemfire;

import zallarex.messaging.GFIMessengerException;

public class GFIGemfireMessengerException extends GFIMessengerException {

	private static final long serialVersionUID = 1L;

	public GFIGemfireMessengerException(Throwable cause) {
		super(String.valueOf(cause.getMessage()), cause);
	}
}
