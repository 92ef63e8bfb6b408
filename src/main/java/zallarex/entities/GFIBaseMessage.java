package zallarex.entities;

import java.io.Serializable;

/**
 * A message that carries an entity over one transport.
 */
public interface GFIBaseMessage extends Serializable {
}
