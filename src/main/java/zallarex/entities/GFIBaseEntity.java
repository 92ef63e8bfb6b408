package zallarex.entities;

import java.io.Serializable;

/**
 * A business entity; publishers store it under the key type.sourceSystem.id.
 */
public interface GFIBaseEntity extends Serializable {

	/**
	 * Together with the two getters below this makes the publish key type.sourceSystem.id.
	 */
	String getEntityType();

	String getEntitySourceSystem();

	String getEntityID();
}
