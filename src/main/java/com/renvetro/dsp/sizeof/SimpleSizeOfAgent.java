/*
 * Estimates object sizes in bytes without instrumentation, from the fixed type sizes and rounding
 * rules in SizeOfUtils. deepSizeOf walks the object graph depth-first and shares one identity map
 * across the walk, so each instance is counted once. ObjectSizeable objects report their own size,
 * while strings, arrays and primitive wrappers are priced by formula. Everything else is walked
 * field by field through reflection. simpleSizeOf applies the same dispatch without following
 * references and caches the shallow size of each reflected class.
 */
package com.renvetro.dsp.sizeof;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SimpleSizeOfAgent extends SizeOfAgent {

	/**
	 * Replaced wholesale on each write (copy, put, swap). Even a get purges collected keys, so
	 * reflectSimpleSizeOf reads and copies it only while holding the agent's lock.
	 */
	private volatile Map<Class<?>, Long> reflectSimpleSizeCache = new WeakHashMap<Class<?>, Long>();

	/**
	 * The identity map compares by reference, so two equal but distinct objects are both counted,
	 * while one instance reached twice is counted once.
	 */
	public long deepSizeOf(Object obj) {
		Map<Object, Object> doneObj = new IdentityHashMap<Object, Object>();
		return deepSizeOf(obj, doneObj);
	}

	protected long deepSizeOf(Object obj, Map<Object, Object> doneObj) {
		if (obj == null) {
			return 0;
		}

		// A null map turns off duplicate tracking, so shared instances are counted on every visit
		// and the graph passed in must be acyclic.
		if (doneObj != null) {
			if (doneObj.containsKey(obj)) {
				return 0;
			}

			// The object is recorded before its children are visited, so a cycle leading back to
			// it adds 0.
			doneObj.put(obj, null);
		}

		// check if the object implements the interface "ObjectSizeable"
		// A higher performance is expected if this interface is implemented.
		if (obj instanceof ObjectSizeable) {
			ObjectSizeable sizeable = (ObjectSizeable) obj;
			// The identity map is not handed on here, so the object alone decides what its
			// children cost, and objects it reaches are not marked as done for the rest of the
			// walk.
			long size = sizeable.sizeOfCurrent(true);
			size += sizeable.sizeOfChilds();
			return size;
		}

		Class<?> clz = obj.getClass();

		if (clz == String.class) {
			return sizeOfString((String) obj);
		} else if (clz.isArray()) {
			if (clz.getComponentType().isPrimitive()) {
				return SizeOfUtils.calArraySize(Array.getLength(obj), SizeOfUtils.getPrimitiveSize(clz.getComponentType()));
			} else {
				Object[] array = (Object[]) obj;
				long size = SizeOfUtils.arraySizeOf(array);
				for (Object element : array) {
					size += deepSizeOf(element, doneObj);
				}
				return size;
			}
		} else if (SizeOfUtils.isPrimitiveWrapper(clz)) {
			return SizeOfUtils.sizeOfPrimitiveWrapper(obj);
		}

		return reflectDeepSizeOf(obj, doneObj);
	}

	/**
	 * calculate the deep size of a object
	 * 
	 * @param doneObj
	 *            it will record the object for which the size has been
	 *            calculated and skip the duplicated object to avoid dead loop
	 *            due to circle reference.
	 */
	protected long reflectDeepSizeOf(Object obj, Map<Object, Object> doneObj) {
		// The shallow size already covers primitive fields and one reference slot per reference
		// field, so the loop below adds only what those references point to.
		long size = simpleSizeOf(obj);

		if (obj instanceof Object[]) {
			for (Object child : (Object[]) obj) {
				size += deepSizeOf(child, doneObj);
			}
		} else {
			for (Class<? extends Object> clz = obj.getClass(); clz != Object.class; clz = clz.getSuperclass()) {
				// DeclaredField including declared public、protected、package
				// accessed、private fields, exclude fields of super class
				Field[] fields = SizeOfUtils.getDeclaredFields(clz);

				for (Field field : fields) {
					if (skipStaticField && Modifier.isStatic(field.getModifiers())) {
						continue;
					}

					if (SizeOfUtils.isPrimitiveType(field.getType())) {
						continue;
					}

					Object child;
					try {
						child = field.get(obj);
					} catch (IllegalArgumentException e) {
						throw new RuntimeException(e);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
					size += deepSizeOf(child, doneObj);
				}
			}
		}

		return size;
	}

	@Override
	public long simpleSizeOf(Object obj) {
		if (obj == null) {
			return 0;
		}

		if (obj instanceof ObjectSizeable) {
			return ((ObjectSizeable) obj).sizeOfCurrent(true);
		}

		Class<?> clz = obj.getClass();

		if (clz == String.class) {
			return sizeOfString((String) obj);
		} else if (clz.isArray()) {
			if (clz.getComponentType().isPrimitive()) {
				return SizeOfUtils.calArraySize(Array.getLength(obj), SizeOfUtils.getPrimitiveSize(clz.getComponentType()));
			} else {
				return SizeOfUtils.arraySizeOf((Object[]) obj);
			}
		} else if (SizeOfUtils.isPrimitiveWrapper(clz)) {
			return SizeOfUtils.sizeOfPrimitiveWrapper(obj);
		}

		return reflectSimpleSizeOf(obj.getClass());
	}

	/**
	 * Sums one primitive size per primitive field and SIZE_OF_REFERENCE per reference field, up
	 * the superclass chain, then adds the header and rounds: one int and one Object field give 4 +
	 * 4 = 8, and asInstance(8) = 16. Each class is cached with the skipStaticField setting in
	 * force when it was first computed.
	 */
	protected synchronized long reflectSimpleSizeOf(Class<?> obj) {
		Long cacheSize = reflectSimpleSizeCache.get(obj);
		if (cacheSize != null)
			return cacheSize;

		long size = 0;

		Class<?> clz = obj;

		while (clz != null && clz != Object.class) {
			Field[] fields = SizeOfUtils.getDeclaredFields(clz);

			for (Field field : fields) {
				int modifier = field.getModifiers();

				if (skipStaticField && Modifier.isStatic(modifier)) {
					continue;
				}

				Class<?> fieldType = field.getType();
				size += (SizeOfUtils.isPrimitiveType(fieldType)) ? SizeOfUtils.getPrimitiveSize(fieldType) : SizeOfUtils.SIZE_OF_REFERENCE;
			}
			clz = clz.getSuperclass();
		}

		cacheSize = SizeOfUtils.asInstance(size);

		WeakHashMap<Class<?>, Long> newCache = new WeakHashMap<Class<?>, Long>(reflectSimpleSizeCache);
		newCache.put(obj, cacheSize);
		reflectSimpleSizeCache = newCache;
		return cacheSize;
	}

	/**
	 * Counts a reference to the string, its own fields and its char array: for "abc" that is 4 +
	 * 12 = 16, plus calArraySize(3, 2) = 24, giving 40, and asInstance rounds 40 up to 48.
	 */
	public long sizeOfString(String string) {
		if (string == null) {
			return 0;
		}

		int size = 0;
		size += SizeOfUtils.SIZE_OF_REFERENCE;
		size += 4 + SizeOfUtils.SIZE_OF_REFERENCE + SizeOfUtils.SIZE_OF_INT;// String
																			// inner
																			// fields
		size += SizeOfUtils.calArraySize(string.length(), SizeOfUtils.SIZE_OF_CHAR);

		// the size should be multiple of 8
		return SizeOfUtils.asInstance(size);
	}

	/**
	 * Wrappers declared as nested classes of Collections go to sizeOfSyncMap, and exact HashMap
	 * instances go to sizeOfHashMap; any other map, including a HashMap subclass, yields 0.
	 */
	public long sizeOfMap(Map<?, ?> map, Map<Object, Object> doneObj) {
		if (map == null) {
			return 0;
		}
		@SuppressWarnings("rawtypes")
		Class clz = map.getClass();
		@SuppressWarnings("rawtypes")
		Class enclosingClz = clz.getEnclosingClass();
		if (enclosingClz == Collections.class) {
			return sizeOfSyncMap(map);
		} else if (clz == HashMap.class) {
			return sizeOfHashMap(map);
		}
		return 0;
	}

	public long sizeOfSyncMap(Map<?, ?> map) {
		if (map == null) {
			return 0;
		}

		// Builds on the fixed hash map figure: 4 + 80 = 84, plus 4, plus three groups of four
		// references (48), gives 136, which asInstance rounds to 144 for any non-null map.
		long size = 0;
		size += SizeOfUtils.SIZE_OF_INT + sizeOfHashMap(map);

		size += SizeOfUtils.SIZE_OF_REFERENCE;
		size += 4 * SizeOfUtils.SIZE_OF_REFERENCE;
		size += 4 * SizeOfUtils.SIZE_OF_REFERENCE;
		size += 4 * SizeOfUtils.SIZE_OF_REFERENCE;

		return SizeOfUtils.asInstance(size);
	}

	public long sizeOfHashMap(Map<?, ?> map) {
		if (map == null) {
			return 0;
		}
		// Depends only on the map being non-null, not on its entries: 16 + 16 + 4 + 4 + 4 + 4 + 4
		// + 16 = 68, and asInstance(68) = 80.
		long size = 0;
		size += 2 * SizeOfUtils.SIZE_OF_OBJECT_INSTANCE;
		size += 4 * SizeOfUtils.SIZE_OF_REFERENCE;
		// table
		size += SizeOfUtils.SIZE_OF_REFERENCE;
		// loadfactor
		size += SizeOfUtils.SIZE_OF_FLOAT;
		// modcount
		size += SizeOfUtils.SIZE_OF_INT;
		// size
		size += SizeOfUtils.SIZE_OF_INT;
		// threshold
		size += SizeOfUtils.SIZE_OF_INT;
		size += 4 * SizeOfUtils.SIZE_OF_REFERENCE;

		return SizeOfUtils.asInstance(size);
	}

	public long sizeOf(ObjectSizeable obj) {
		if (obj == null) {
			return 0;
		}

		return obj.sizeOfCurrent(true) + obj.sizeOfChilds();
	}

	public long sizeOfArrayList(ArrayList<?> list) {
		if (list == null) {
			return 0;
		}

		// Only the backing array and the list are priced, not the elements. For 5 elements the
		// capacity is 7, so the array is calArraySize(7, 4) = 40, plus 4 gives 44, which rounds to
		// 56.
		int initCapacity = 2;

		int capacity = calArrayListCapacity(initCapacity, list.size());

		long size = 0;
		// array object
		size += SizeOfUtils.calArraySize(capacity, SizeOfUtils.SIZE_OF_REFERENCE);

		// field "inner array"
		size += SizeOfUtils.SIZE_OF_REFERENCE;

		return SizeOfUtils.asInstance(size);
	}

	private int calArrayListCapacity(int initCapacity, int size) {
		int c = initCapacity;
		// Grows while c is not above size, so the result is always strictly greater than the
		// count; starting from 2 the sequence is 4, 7, 11.
		while (c <= size) {
			c = (c * 3) / 2 + 1;// new_size= 3*old_size/2 +1
		}
		return c;
	}

	public long sizeOfSyncArrayList(List<?> list) {
		return 0;
	}

	@SuppressWarnings("rawtypes")
	public long sizeOfList(List<?> list, Map<Object, Object> doneObj) {
		if (list == null) {
			return 0;
		}
		Class clz = list.getClass();
		Class enclosingClz = clz.getEnclosingClass();
		if (enclosingClz == Collections.class) {
			System.out.println(list);
		}
		return 0;
	}
}
