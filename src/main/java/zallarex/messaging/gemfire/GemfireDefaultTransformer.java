/*
 * Converts application objects to the GemfireMessage transport form and back, using the
 * PayloadType header to record which conversion was applied. Outbound, a GemfireMessage passes
 * through unchanged. A GFIBaseEntity is converted by GFIEntityFactory and tagged GfiEntity. Any
 * other Serializable is wrapped under the JavaObjectPayload field and tagged JavaObject. Inbound
 * conversion reverses this by reading the header value. Both directions send every Throwable
 * through GFIMessengerException.createGFIMessengerException, so failures reach callers through
 * that factory.
 */
package zallarex.messaging.gemfire;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIBaseMessage;
import zallarex.entities.GFIEntityFactory;
import zallarex.entities.GFIGemfireMessage;
import zallarex.entities.GemfireMessage;
import zallarex.messaging.GFIMessageTransformer;
import zallarex.messaging.GFIMessengerException;
import zallarex.messaging.GFITransportObjectRetriever;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class GemfireDefaultTransformer implements GFIMessageTransformer {

    private final static String ENTITY_PREFIX = "zallarex.entities.GFI";
    private final static String GEMFIREMAP_TYPE = "GemfireMap";
    private final static String PAYLOAD_TYPE = "PayloadType";
    private final static String GFI_ENTITY = "GfiEntity";
    private final static String JAVA_OBJECT = "JavaObject";
    private final static String JAVA_OBJECT_PAYLOAD = "JavaObjectPayload";
    private static final Logger _log = Logger.getLogger(GemfireDefaultTransformer.class.getName());
    private GFITransportObjectRetriever _gtorRetriever;

    public void setTransportObjectRetriever(GFITransportObjectRetriever gtorRetriever) {
        _gtorRetriever = gtorRetriever;
    }

    // from an object to gemfire trasport type
    public Object transformToTransportMessage(Object objMessage) throws GFIMessengerException {
        Object ret = null;
        try {
            // Order matters: GemfireMessage is tested first so an already converted message is not
            // wrapped again, and GFIBaseEntity is tested before Serializable so an entity that is
            // also Serializable gets the entity conversion.
            if (objMessage instanceof GemfireMessage) {
                _log.debug("Object is of type GFIGemfireMessage. No transformation needed");
                ret = objMessage;
            } else if (objMessage instanceof GFIBaseEntity) {
                _log.debug("Object is of type GFIBaseEntity. Creating GFIGemfireEntityMessage");
                GFIBaseMessage gbmMessage = GFIEntityFactory.convertEntityToMessage((GFIBaseEntity) objMessage, GFIEntityFactory.TRANSPORT_GEMFIRE);
                // The cast expects TRANSPORT_GEMFIRE to yield a GFIGemfireMessage; the header is
                // set on its inner GemfireMessage, which is what gets returned, and a failed cast
                // is wrapped by the catch below.
                GFIGemfireMessage grmMessage = (GFIGemfireMessage) gbmMessage;
                grmMessage.getMessage().setHeader(PAYLOAD_TYPE, GFI_ENTITY);
                ret = grmMessage.getMessage();
            } else if (objMessage instanceof Serializable) {
                _log.debug("Object is Serializable. Creating GFIGemfireObjectMessage");
                GemfireMessage gbmMessage = new GemfireMessage();
                gbmMessage.setHeader(PAYLOAD_TYPE, JAVA_OBJECT);
                gbmMessage.set(JAVA_OBJECT_PAYLOAD, objMessage);
                ret = gbmMessage;
            } else {
                _log.warn("Don't know how to transform the object");
                // This exception is also caught below and passed through the factory like any
                // other failure.
                throw new GFIMessengerException("Don't know how to transform the object");
            }
            return ret;
        } catch (Throwable tExcept) {
            throw GFIMessengerException.createGFIMessengerException(tExcept);
        }
    }

    // from gemfire transport type to an object
    public Object transformToObject(Object objMessage) throws GFIMessengerException {
        Object objValue = null;
        try {
            // Test if the entity has header attribute
            if (objMessage instanceof GemfireMessage) {
                _log.debug("Converting a GFIGemfireMessage into an Object");
                GemfireMessage message = (GemfireMessage)objMessage;
                // A missing header gives null, which matches neither tag and ends in the exception
                // below.
                String type = (String) message.getHeader(PAYLOAD_TYPE);
                if (GFI_ENTITY.equals(type)) {
                    objValue = GFIEntityFactory.convertMessageToEntity(new GFIGemfireMessage(message));
                } else if (JAVA_OBJECT.equals(type)) {
                    objValue = message.get(JAVA_OBJECT_PAYLOAD);
                } else {
                    _log.warn("Unknown PAYLOAD_TYPE [" + type + "]");
                    throw new GFIMessengerException("Don't know how to transform the message");
                }
            } else {
                // Anything that is not a GemfireMessage, including null, is returned as is.
                objValue = objMessage;
            }
            return objValue;
        } catch (Throwable tExcept) {
            throw GFIMessengerException.createGFIMessengerException(tExcept);
        }
    }

}
