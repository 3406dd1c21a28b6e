package com.prirerex.Android.operation.exceptions;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.ViewerException;
import com.prirerex.Android.ViewerExceptionCode;

/**
 * Exception raised by model objects.
 */
public class ModelObjectException extends ViewerException
{

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 *
	 * @param errorCode		- the error code
	 * @param detailMessage	- the error description
	 * @param inner			- a nested exception, if one exists
	 */
	public ModelObjectException(ViewerExceptionCode errorCode, String detailMessage, Throwable inner)
	{
		// The cause is passed through as given and may be null when none exists.
		super(errorCode, detailMessage, inner);
	}

	/*
	 * Overridden function to get the user facing error message for the specific
	 * exception.
	 */
	@Override
	public String getUserFacingErrorMessage()
	{
		String errorMessage;

		// Only an empty search gets a localized text; any other code returns the fixed English
		// string below instead of a resource string.
		switch(getErrorCode()) {
			case SEARCH_COLLECTION_NO_RESULTS:
				errorMessage = MainApplication.getResourceString(R.string.no_results_found);
				break;

			default:
				errorMessage = "Unknown Model Object Exception";
				break;
		}
		return errorMessage;
	}
}
