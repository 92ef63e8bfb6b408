/*
 * Static sizeOf and sizeOfAll delegate to one shared agent. It is a SimpleSizeOfAgent by default,
 * and premain replaces it with the instrumentation-based agent. skipStaticField, true by default,
 * is read by both subclasses.
 */
package com.renvetro.dsp.sizeof;

import java.lang.instrument.Instrumentation;

public abstract class SizeOfAgent {

	private static SizeOfAgent agent = new SimpleSizeOfAgent();

	protected boolean skipStaticField = true;

	public abstract long simpleSizeOf(Object object);

	public abstract long deepSizeOf(Object object);

	public static void premain(String options, Instrumentation inst) {
		agent = new InstrumentSizeOfAgent(options, inst);
	}

	public static long sizeOfAll(Object obj) {
		return agent.deepSizeOf(obj);
	}

	public static long sizeOf(Object obj) {
		return agent.simpleSizeOf(obj);
	}

	public void setSkipStaticField(boolean skipStaticField) {
		this.skipStaticField = skipStaticField;
	}

	public boolean isSkipStaticField() {
		return skipStaticField;
	}
}
