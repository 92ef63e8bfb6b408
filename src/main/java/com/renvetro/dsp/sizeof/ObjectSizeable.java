package com.renvetro.dsp.sizeof;

/**
 * provide the interface of sizeOf() only to classes which implement this
 * interface. The performance of the size calculation will be very high since
 * the reflection is not required
 */
public interface ObjectSizeable {

	/**
	 * The deep flag is passed as true by every caller shown.
	 */
	long sizeOfCurrent(boolean deep);

	/**
	 * Added to sizeOfCurrent to give the deep size; no cycle tracking is passed in.
	 */
	long sizeOfChilds();
}
