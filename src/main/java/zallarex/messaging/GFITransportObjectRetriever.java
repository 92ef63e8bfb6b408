package zallarex.messaging;

/**
 * Hands out a messenger's transport objects by their POK_ selector.
 */
public interface GFITransportObjectRetriever {

	/**
	 * GemfireMessenger throws for a key that is not one of its POK_ values and does not return
	 * null.
	 */
	Object getTransportObject(int key) throws GFIMessengerException;
}
