package com.renvetro.dsp.sizeof;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Object sizes come from the JVM via Instrumentation; only the graph walk and the field filtering
 * are done here.
 */
public class InstrumentSizeOfAgent extends SizeOfAgent {

	private Instrumentation inst;

	private boolean skipFinal = false;

	private boolean skipFlyweight = false;

	public InstrumentSizeOfAgent(String options, Instrumentation inst) {
		this.inst = inst;
		// The field is assigned before the check, but the constructor throws on null, so no
		// instance ever holds a null Instrumentation.
		if (inst == null) {
			throw new IllegalArgumentException("Instrumentation is null");
		}

		System.out.println("JAVAGENT: InstrumentSizeOfAgent is enabled in premain");
	}

	@Override
	public long simpleSizeOf(Object object) {
		// With flyweight skipping on, a cached value such as Integer.valueOf(5) counts as 0 bytes,
		// because every holder shares one copy.
		if (skipFlyweight) {
			if (SizeOfUtils.isSharedFlyweight(object)) {
				return 0;
			}
		}
		return inst.getObjectSize(object);
	}

	public long deepSizeOf(Object objectToSize) {
		Map<Object, Object> doneObj = new IdentityHashMap<Object, Object>();
		return deepSizeOf(objectToSize, doneObj);
	}

	/**
	 * calculate the deep size of a object
	 * 
	 * @param doneObj
	 *            it will record the object for which the size has been
	 *            calculated and skip the duplicated object to avoid dead loop
	 *            due to circle reference.
	 */
	private long deepSizeOf(Object obj, Map<Object, Object> doneObj) {
		if (null == obj) {
			return 0;
		}

		// Identity map, so two equal but distinct objects are both counted, while a second
		// reference to the same object adds 0.
		if (doneObj.containsKey(obj)) {
			return 0;
		}
		// Put the object that size have been calculated into doneObj to avoid
		// dead loop due to circle references
		doneObj.put(obj, null);

		long size = simpleSizeOf(obj);

		if (obj instanceof Object[]) {
			for (Object child : (Object[]) obj) {
				size += deepSizeOf(child, doneObj);
			}
		} else {
			// Walks up to but excluding Object; interfaces and primitives never reach here because
			// obj is a real instance.
			for (Class<? extends Object> clz = obj.getClass(); clz != Object.class; clz = clz.getSuperclass()) {
				Field[] fields = SizeOfUtils.getDeclaredFields(clz);

				for (Field field : fields) {
					if (isComputable(field)) {
						Object child;
						try {
							// Getting the value boxes primitive fields, but isComputable already
							// filters those out, so only references are followed.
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
		}

		return size;
	}

	private boolean isComputable(Field field) {
		int modifier = field.getModifiers();
		if (SizeOfUtils.isPrimitiveType(field.getType())) {
			return false;
		}
		// skipStaticField is inherited and defaults to true, so static fields are left out unless
		// setSkipStaticField(false) is called.
		if (skipStaticField && Modifier.isStatic(modifier)) {
			return false;
		}
		if (skipFinal && Modifier.isFinal(modifier)) {
			return false;
		}
		return true;
	}

	public void skipFinalField(boolean skip) {
		this.skipFinal = skip;
	}

	public void skipFlyweightObject(boolean skip) {
		this.skipFlyweight = skip;
	}
}
