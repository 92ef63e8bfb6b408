/*
 * Holds the fixed byte sizes the reflective agent assumes for primitives and references.
 * asInstance adds an object header and rounds up to a multiple of 8, and calArraySize adds a
 * length field before rounding. Lookup tables classify primitives and wrappers, and
 * isSharedFlyweight spots instances the platform shares. getDeclaredFields serves accessible
 * fields per class from a weakly keyed cache that is replaced whole on each write.
 */
package com.renvetro.dsp.sizeof;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class SizeOfUtils {

	public static final int SIZE_OF_BYTE = 1;
	
	public static final int SIZE_OF_SHORT = 2;

	public static final int SIZE_OF_INT = 4;

	public static final int SIZE_OF_LONG = 8;

	public static final int SIZE_OF_BOOLEAN = 1;

	public static final int SIZE_OF_CHAR = 2;

	public static final int SIZE_OF_FLOAT = 4;

	public static final int SIZE_OF_DOUBLE = 8;

	public static final int SIZE_OF_REFERENCE = 4;

	public static final int SIZE_OF_OBJECT_INSTANCE = 8;

	/**
	 * Keys are primitive Class objects such as int.class, so isPrimitiveType is false for
	 * Integer.class.
	 */
	private static final Map<Class<?>, Integer> primitiveSizeMapper = new HashMap<Class<?>, Integer>();

	private static final Map<Class<?>, Class<?>> primitiveWrapperMapper = new HashMap<Class<?>, Class<?>>();

	/**
	 * Weak keys let classes be unloaded, and soft values let field arrays be dropped under memory
	 * pressure; readers use the map without a lock.
	 */
	private static volatile Map<Class<?>, SoftReference<Field[]>> fieldsReferenceCache = createCache(null);

	/**
	 * Read once at class initialization; setting the system property sizeof.disablecache to true
	 * makes every lookup reflect afresh.
	 */
	private static boolean disableFieldsCache = Boolean.getBoolean("sizeof.disablecache");

	static {
		primitiveSizeMapper.put(byte.class, SIZE_OF_BYTE);
		primitiveSizeMapper.put(short.class, SIZE_OF_SHORT);
		primitiveSizeMapper.put(int.class, SIZE_OF_INT);
		primitiveSizeMapper.put(long.class, SIZE_OF_LONG);
		primitiveSizeMapper.put(boolean.class, SIZE_OF_BOOLEAN);
		primitiveSizeMapper.put(char.class, SIZE_OF_CHAR);
		primitiveSizeMapper.put(float.class, SIZE_OF_FLOAT);
		primitiveSizeMapper.put(double.class, SIZE_OF_DOUBLE);

		primitiveWrapperMapper.put(Byte.class, byte.class);
		primitiveWrapperMapper.put(Short.class, short.class);
		primitiveWrapperMapper.put(Integer.class, int.class);
		primitiveWrapperMapper.put(Long.class, long.class);
		primitiveWrapperMapper.put(Boolean.class, boolean.class);
		primitiveWrapperMapper.put(Character.class, char.class);
		primitiveWrapperMapper.put(Float.class, float.class);
		primitiveWrapperMapper.put(Double.class, double.class);
	}

	public static final int simpleSizeOf(int i) {
		return SIZE_OF_INT;
	}

	public static final int simpleSizeOf(long l) {
		return SIZE_OF_LONG;
	}

	public static final int simpleSizeOf(byte b) {
		return SIZE_OF_BYTE;
	}

	public static final int simpleSizeOf(short s) {
		return SIZE_OF_SHORT;
	}

	public static final int simpleSizeOf(boolean b) {
		return SIZE_OF_BOOLEAN;
	}

	public static final int simpleSizeOf(char c) {
		return SIZE_OF_CHAR;
	}

	public static final int simpleSizeOf(float f) {
		return SIZE_OF_FLOAT;
	}

	public static final int simpleSizeOf(double d) {
		return SIZE_OF_DOUBLE;
	}

	public static final int simpleSizeOf(Object o) {
		return SIZE_OF_REFERENCE;
	}

	/**
	 * Adds the 8-byte header and rounds up: 13 becomes 21, then 24, and 0 becomes 8.
	 */
	public static final long asInstance(long size) {
		size = size + SizeOfUtils.SIZE_OF_OBJECT_INSTANCE;
		long remainder = size % 8;
		if (remainder == 0) {
			return size;
		}
		return size + 8 - remainder;
	}

	static final long calArraySize(int arrayLen, int contentSize) {
		// A char[3] gives 6 + 4 = 10, which asInstance turns into 24; an empty array gives 4, then
		// 16.
		long size = arrayLen * contentSize;
		size += SizeOfUtils.SIZE_OF_INT;// size of length

		// the size should be multiple of 8
		return SizeOfUtils.asInstance(size);
	}

	public static final long arraySizeOf(int[] array) {
		if (array == null) {
			return 0;
		}
		return calArraySize(array.length, SIZE_OF_INT);
	}

	public static final long arraySizeOf(long[] array) {
		if (array == null) {
			return 0;
		}
		return calArraySize(array.length, SIZE_OF_LONG);
	}

	public static final long arraySizeOf(byte[] array) {
		if (array == null) {
			return 0;
		}
		return calArraySize(array.length, SIZE_OF_BYTE);
	}

	public static final long arraySizeOf(short[] array) {
		if (array == null) {
			return 0;
		}
		return calArraySize(array.length, SIZE_OF_SHORT);
	}

	public static final long arraySizeOf(boolean[] array) {
		if (array == null) {
			return 0;
		}
		return calArraySize(array.length, SIZE_OF_BOOLEAN);
	}

	public static final long arraySizeOf(char[] array) {
		if (array == null) {
			return 0;
		}
		return calArraySize(array.length, SIZE_OF_CHAR);
	}

	public static final long arraySizeOf(float[] array) {
		if (array == null) {
			return 0;
		}
		return calArraySize(array.length, SIZE_OF_FLOAT);
	}

	public static final long arraySizeOf(double[] array) {
		if (array == null) {
			return 0;
		}
		return calArraySize(array.length, SIZE_OF_DOUBLE);
	}

	public static final long arraySizeOf(Object[] array) {
		if (array == null) {
			return 0;
		}
		return calArraySize(array.length, SIZE_OF_REFERENCE);
	}

	static boolean isSharedFlyweight(Object obj) {
		Class<?> clz = obj.getClass();

		// Java language enables some immutable objects as
		// Singleton
		if (obj instanceof java.lang.Comparable<?>) {
			// enum constants are always shared
			if (clz.isEnum()) {
				return true;
			} else if (clz == Boolean.class) {
				return (obj == Boolean.TRUE || obj == Boolean.FALSE);
			} else if (clz == Integer.class) {
				// True only when valueOf returns this very instance, which holds for values in the
				// wrapper's cache, such as an autoboxed Integer 100 by default, but not for an
				// instance created with new.
				return (obj == Integer.valueOf(((Integer) obj).intValue()));
			} else if (clz == Short.class) {
				return (obj == Short.valueOf(((Short) obj).shortValue()));
			} else if (clz == Byte.class) {
				return (obj == Byte.valueOf(((Byte) obj).byteValue()));
			} else if (clz == Long.class) {
				return (obj == Long.valueOf(((Long) obj).longValue()));
			} else if (clz == Character.class) {
				return (obj == Character.valueOf(((Character) obj).charValue()));
			}
		}

		return false;
	}

	static boolean isPrimitiveType(Class<?> type) {
		return primitiveSizeMapper.containsKey(type);
	}

	/**
	 * Precondition: type must be primitive, since for any other class the lookup yields null and
	 * unboxing it throws NullPointerException.
	 */
	static int getPrimitiveSize(Class<?> type) {
		return primitiveSizeMapper.get(type);
	}

	static boolean isPrimitiveWrapper(Class<?> type) {
		return primitiveWrapperMapper.containsKey(type);
	}

	static long sizeOfPrimitiveWrapper(Object obj) {
		// For an Integer this is asInstance(4) = 16; obj must be one of the eight wrapper types.
		int size = primitiveSizeMapper.get(primitiveWrapperMapper.get(obj.getClass()));
		return SizeOfUtils.asInstance(size);
	}

	static Field[] getDeclaredFields(Class<?> clz) {

		// skip cache if fields cache is disabled manually
		if (disableFieldsCache) {
			return getDeclaredFields0(clz);
		}

		SoftReference<Field[]> fieldsRef = fieldsReferenceCache.get(clz);
		// A soft reference cleared by the garbage collector reads as null, and the fields are
		// loaded again.
		Field[] fields = fieldsRef != null ? fieldsRef.get() : null;

		if (fields == null) {
			fields = getDeclaredFields0(clz);

			fieldsRef = new SoftReference<Field[]>(fields);

			// Copying the current map inside the lock keeps entries written by other threads;
			// concurrent misses may load the same class twice, and the later copy replaces the
			// earlier one.
			synchronized (SizeOfUtils.class) {
				Map<Class<?>, SoftReference<Field[]>> newCache = createCache(fieldsReferenceCache);
				newCache.put(clz, fieldsRef);
				fieldsReferenceCache = newCache;
			}
		}

		return fields;
	}

	private static Field[] getDeclaredFields0(Class<?> clz) {
		Field[] fields = clz.getDeclaredFields();
		for (Field f : fields) {
			// Made accessible so the agents can read private fields through Field.get.
			f.setAccessible(true);
		}
		return fields;
	}

	/**
	 * A null argument yields an empty cache; otherwise the entries are copied into a new map,
	 * leaving the old one untouched for readers.
	 */
	private static <K, V> Map<K, V> createCache(Map<K, V> map) {
		if (map == null) {
			return new WeakHashMap<K, V>();
		}
		return new WeakHashMap<K, V>(map);
	}
}
