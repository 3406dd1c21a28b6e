package com.prirerex.Android.debug.log;

import java.io.PrintWriter;
import java.net.UnknownHostException;

/**
 * Wraps an {@link UnknownHostException} for logging: it reports no cause and prints the wrapped exception's stack trace.
 */
class DpsUnknownHostException extends Exception {
	private final UnknownHostException _exception;

	public DpsUnknownHostException(final UnknownHostException exception) {
		super(exception);
		_exception = exception;
	}

	/**
	 * Returning null means Log's cause-chain scan never reaches the UnknownHostException, so the
	 * trace is printed.
	 */
	@Override public Throwable getCause() {
		return null;
	}

	@Override public void printStackTrace(final PrintWriter err) {
		// The wrapped exception's own trace is printed, not the wrapper's.
		_exception.printStackTrace(err);
	}
}
