package com.prirerex.Android.utils.concurrent;

/**
 * Unchecked, so callers that check threads need not declare it.
 */
public class CalledFromWrongThreadException extends RuntimeException {

	private static final long serialVersionUID = -2198043386254966905L;

	/**
	 * Constructs a new {@code CalledFromWrongThreadException} that includes the current stack
	 * trace.
	 */
	public CalledFromWrongThreadException(String msg) {
		super(msg);
	}

}
