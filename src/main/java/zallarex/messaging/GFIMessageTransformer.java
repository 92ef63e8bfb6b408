package zallarex.messaging;

/**
 * Turns application objects into a transport's messages and back.
 */
public interface GFIMessageTransformer {

	/**
	 * GemfireMessenger passes itself here, so the transformer can reach its transport objects.
	 */
	void setTransportObjectRetriever(GFITransportObjectRetriever retriever);

	Object transformToTransportMessage(Object objMessage) throws GFIMessengerException;

	Object transformToObject(Object objMessage) throws GFIMessengerException;
}
