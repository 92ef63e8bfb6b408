package zallarex;

import static org.junit.Assert.assertFalse;

import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.cache.AttributesFactory;
import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.CacheClosedException;
import com.gemstone.gemfire.cache.CacheFactory;
import com.gemstone.gemfire.cache.CacheLoader;
import com.gemstone.gemfire.cache.DataPolicy;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.Scope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The loner cache the tests of this JVM share; created again when a test has closed it.
 */
public class TestCache {

	public static synchronized Cache get() {
		try {
			// getAnyInstance throws CacheClosedException when no cache is open, and that case
			// builds a new one.
			return CacheFactory.getAnyInstance();
		} catch (CacheClosedException e) {
			// mcast-port 0 keeps the cache a loner with no peer discovery.
			return new CacheFactory().set("mcast-port", "0").set("log-level", "warning").create();
		}
	}

	/** A local root region, emptied of what an earlier test left; data-policy empty when a loader is given. */
	public static Region region(String name, CacheLoader loader) {
		// An existing region is returned as first created, so a different loader passed later is
		// ignored.
		Region region = get().getRegion(name);
		if (region == null) {
			AttributesFactory factory = new AttributesFactory();
			factory.setScope(Scope.LOCAL);
			if (loader != null) {
				factory.setDataPolicy(DataPolicy.EMPTY);
				factory.setCacheLoader(loader);
			}
			region = get().createRegion(name, factory.create());
		}
		// Cleared on every call so a test sees none of an earlier test's entries.
		region.clear();
		return region;
	}

	/** Writes the object with DataSerializer, checks it went by Instantiator id, not class name, and reads it back. */
	@SuppressWarnings("unchecked")
	public static <T> T roundTrip(Object object) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataSerializer.writeObject(object, new DataOutputStream(bytes));
		// ISO-8859-1 maps each byte to one char, so a class name written into the stream shows up
		// as text.
		assertFalse(new String(bytes.toByteArray(), "ISO-8859-1").contains(object.getClass().getName()));
		return (T) DataSerializer.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}
}
