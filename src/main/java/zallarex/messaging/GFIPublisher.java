/*
 * Publishes a message object, optionally with header properties, failing with
 * GFIMessengerException.
 */
package zallarex.messaging;

import java.util.Map;

public interface GFIPublisher {

	void publish(Object objMessage) throws GFIMessengerException;

	void publish(Object objMessage, Map headerProperties) throws GFIMessengerException;
}
