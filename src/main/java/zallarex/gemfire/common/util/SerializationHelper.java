package zallarex.gemfire.common.util;

import com.gemstone.gemfire.DataSerializer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class SerializationHelper {

	/**
	 * Reads back an object that DataSerializer wrote into the bytes.
	 */
	public static Object fromByteArray(byte[] bytes) throws IOException, ClassNotFoundException {
		// A null array throws NullPointerException; bytes after the first object are ignored.
		return DataSerializer.readObject(new DataInputStream(new ByteArrayInputStream(bytes)));
	}
}
