/*
 * Wraps an entity in a GemfireMessage under the Entity field, inside a GFIGemfireMessage, and
 * reads it back from that field; GEMFIRE is the only transport accepted.
 */
package zallarex.entities;

/**
 * Puts entities into transport messages and takes them out again.
 */
public class GFIEntityFactory {

	public static final String TRANSPORT_GEMFIRE = "GEMFIRE";

	public static final String ENTITY_FIELD = "Entity";

	public static GFIBaseMessage convertEntityToMessage(GFIBaseEntity entity, String transport) {
		if (!TRANSPORT_GEMFIRE.equals(transport)) {
			throw new IllegalArgumentException("Unknown transport " + transport);
		}
		GemfireMessage message = new GemfireMessage();
		message.set(ENTITY_FIELD, entity);
		return new GFIGemfireMessage(message);
	}

	public static GFIBaseEntity convertMessageToEntity(GFIGemfireMessage message) {
		// Yields null when the field is absent; a value that is not an entity raises
		// ClassCastException.
		return (GFIBaseEntity) message.getMessage().get(ENTITY_FIELD);
	}
}
