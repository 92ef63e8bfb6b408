package zallarex.messaging;

public class GFIMessengerException extends Exception {

	private static final long serialVersionUID = 1L;

	public GFIMessengerException(String message) {
		super(message);
	}

	public GFIMessengerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Returns the throwable itself when it already is a GFIMessengerException, else wraps it.
	 */
	public static GFIMessengerException createGFIMessengerException(Throwable th) {
		if (th instanceof GFIMessengerException) {
			return (GFIMessengerException) th;
		}
		// String.valueOf turns a null message into the text "null", so the message is never null.
		return new GFIMessengerException(String.valueOf(th.getMessage()), th);
	}
}
