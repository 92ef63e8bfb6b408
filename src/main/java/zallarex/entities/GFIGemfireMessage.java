/*
 * Holds the GemfireMessage given at construction; GFIEntityFactory puts the entity into it and
 * reads it back out.
 */
package zallarex.entities;

/**
 * The GemFire transport's message: a GemfireMessage.
 */
public class GFIGemfireMessage implements GFIBaseMessage {

	private static final long serialVersionUID = 1L;

	private final GemfireMessage message;

	public GFIGemfireMessage(GemfireMessage message) {
		this.message = message;
	}

	public GemfireMessage getMessage() {
		return message;
	}
}
