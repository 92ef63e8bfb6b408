/*
 * Tests GemfirePublisher against regions in the test cache. A publisher takes its target regions
 * from its properties and wraps each object in a GemfireMessage, and GemfireDefaultTransformer
 * unwraps it. The key comes from the header, or for an entity it is built from the entity's type,
 * source system and id. A header can send a single publish to another region and carry callback
 * values, which a listener on that region reads. The second test covers a missing key, an object
 * that cannot be transformed, a missing target region, and the dynamic load type.
 */
package zallarex.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gemstone.gemfire.cache.EntryEvent;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.util.CacheListenerAdapter;

import zallarex.TestCache;
import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GemfireMessage;
import zallarex.gemfire.Constants;
import zallarex.messaging.gemfire.GemfireConstants;
import zallarex.messaging.gemfire.GemfireDefaultTransformer;
import zallarex.messaging.gemfire.GemfirePublisher;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PublisherTest {

	/**
	 * A minimal entity whose only varying part is the id, used to show how a key is built from an
	 * entity.
	 */
	public static class Trade implements GFIBaseEntity {
		private static final long serialVersionUID = 1L;
		private final String id;

		public Trade(String id) {
			this.id = id;
		}

		public String getEntityType() {
			return "Trade";
		}

		public String getEntitySourceSystem() {
			return "SYS";
		}

		public String getEntityID() {
			return id;
		}
	}

	@Test
	public void objectsAndEntitiesArePublishedAsMessages() throws Exception {
		Region orders = TestCache.region("orders", null);
		Region audit = TestCache.region("audit", null);
		final Map<String, Object> callback = new HashMap<String, Object>();
		// Copies the callback argument map of each new entry in /audit so the values sent with the
		// message can be checked later.
		audit.getAttributesMutator().addCacheListener(new CacheListenerAdapter() {
			public void afterCreate(EntryEvent event) {
				callback.putAll((Map) event.getCallbackArgument());
			}
		});
		Map<String, Object> props = new HashMap<String, Object>();
		// Two target regions given as one comma-separated list.
		props.put(GemfireConstants.PROPNAME_TARGET_REGION, "/orders,/audit");
		GemfirePublisher publisher = new GemfirePublisher("orders", props, null);
		GemfireDefaultTransformer transformer = new GemfireDefaultTransformer();

		Map<String, Object> header = new HashMap<String, Object>();
		header.put(GemfireConstants.PROPNAME_MESSAGE_KEY, "o1");
		// The header key o1 places the message under o1, and an Integer payload is marked as
		// JavaObject.
		publisher.publish(Integer.valueOf(42), header);
		GemfireMessage message = (GemfireMessage) orders.get("o1");
		assertEquals("JavaObject", message.getHeader("PayloadType"));
		assertEquals(42, transformer.transformToObject(message));

		// With no header, the key comes from the entity as type.source.id, which here is
		// "Trade.SYS.7".
		publisher.publish(new Trade("7"));
		Trade trade = (Trade) transformer.transformToObject(orders.get("Trade.SYS.7"));
		assertEquals("7", trade.getEntityID());

		// A target region in the header overrides the configured ones for this publish only, so
		// "seen" lands in /audit while /orders keeps its earlier o1 entry.
		header.put(GemfireConstants.PROPNAME_TARGET_REGION, "/audit");
		header.put("message.callback.reason", "check");
		publisher.publish("seen", header);
		assertEquals("seen", transformer.transformToObject(audit.get("o1")));
		assertEquals(1, orders.keySet().stream().filter("o1"::equals).count());
		// The callback map carries the header's own value plus a username equal to Constants.UID
		// and an IP address added by the publisher.
		assertEquals("check", callback.get("message.callback.reason"));
		assertEquals(Constants.UID, callback.get(GemfireConstants.PROPNAME_MESSAGE_CALLBACK_USERNAME));
		assertNotNull(callback.get(GemfireConstants.PROPNAME_MESSAGE_CALLBACK_IPADDRESS));
	}

	@Test
	public void publishingNeedsAKeyAndARegion() throws Exception {
		TestCache.region("orders", null);
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(GemfireConstants.PROPNAME_TARGET_REGION, "/orders");
		GemfirePublisher publisher = new GemfirePublisher("orders", props, null);
		try {
			// A String with no key in a header fails before anything is written.
			publisher.publish("no key");
			fail();
		} catch (GFIMessengerException e) {
			assertTrue(e.getMessage().startsWith("No message key found"));
		}
		try {
			// A plain Object has a key but no way to be transformed into a message.
			publisher.publish(new Object(), java.util.Collections.singletonMap(GemfireConstants.PROPNAME_MESSAGE_KEY, "k"));
			fail();
		} catch (GFIMessengerException e) {
			assertEquals("Don't know how to transform the object", e.getMessage());
		}

		props.remove(GemfireConstants.PROPNAME_TARGET_REGION);
		try {
			// Without a target region the constructor fails, but with the dynamic load type the
			// same properties are accepted.
			new GemfirePublisher("none", props, null);
			fail();
		} catch (GFIMessengerException e) {
			assertEquals("Can not find target publish region", e.getMessage());
		}
		props.put(GemfireConstants.PROPNAME_LOAD_TYPE, GemfireConstants.PROPVALUE_LOAD_TYPE_DYNAMIC);
		new GemfirePublisher("dynamic", props, null);
	}
}
