/*
 * A checked exception that carries a message and, when given, the throwable that caused it.
 */
package com.renvetro.dsp.job;

public class BatchJobException extends Exception {

	private static final long serialVersionUID = 1L;

	public BatchJobException(String message) {
		super(message);
	}

	public BatchJobException(String message, Throwable cause) {
		super(message, cause);
	}
}
