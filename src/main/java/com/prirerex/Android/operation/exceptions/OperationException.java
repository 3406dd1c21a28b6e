package com.prirerex.Android.operation.exceptions;

import com.prirerex.Android.ViewerException;
import com.prirerex.Android.ViewerExceptionCode;

/**
 * Operation Exceptions provide a target to capture operation related exceptions.
 */
public class OperationException extends ViewerException
{

	private static final long serialVersionUID = 1L;

	/**
	 * Operation Exception Constructor.
	 *
	 * @param errorCode  - the specific error code.
	 * @param msg        - the error message explaining the exception
	 */
	public OperationException(ViewerExceptionCode errorCode, String msg)
	{
		// This constructor records no cause, so the triggering exception is not attached.
		super(errorCode, msg);
	}
}
