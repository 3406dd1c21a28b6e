package com.prirerex.Android.operation.exceptions;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.ViewerException;
import com.prirerex.Android.ViewerExceptionCode;

/**
 * Exception class for general Distribution service Errors. This enables user facing error
 * messages when connectivity problems occur.
 */
public class DistributionException extends ViewerException
{

	/**
	 * Fixed version for serialization; change it if the serialized fields change.
	 */
	private static final long serialVersionUID = 1L;

	private final String _url;
	private final int _responseCode;

	/**
	 * Simple constructor for exception creation.
	 *
	 * @param errorCode       - the error code
	 * @param detailMessage   - the detail message about the exception
	 * @param inner           - a nested exception, if one exists
	 * @param url             - the distribution server url
	 * @param responseCode    - the http response code from the server
	 */
	public DistributionException(ViewerExceptionCode errorCode,  String detailMessage,
								 Throwable inner, String url, int responseCode)
	{
		// The URL and response code are appended to the detail message so they show wherever only
		// the message is kept; a null URL prints as "Unknown".
		super(errorCode, detailMessage +
				"URL: " + ((url != null)? url : "Unknown") +
				", ResponseCode: " + responseCode, inner);

		// Stored as given, so getUrl returns null when no URL was passed, even though the message
		// reads "Unknown".
		_url = url;
		_responseCode = responseCode;
	}

	/**
	 * Simple function for retrieving the server url.
	 */
	public String getUrl()
	{
		return _url;
	}

	/**
	 * Simple function for Response Code
	 *
	 * @return An Http response code
	 */
	public int getResponseCode()
	{
		return _responseCode;
	}

	/*
	 * Overridden function returns the user facing error message.
	 */
	@Override
	public String getUserFacingErrorMessage()
	{
		String errorMessage;

		// Only these three codes get specific texts; every other code falls back to the issue-list
		// update error.
		switch(getErrorCode()) {
			case NOT_FOUND:
				errorMessage = MainApplication.getResourceString(R.string.content_not_found);
				break;

			case BAD_RESPONSE:
				errorMessage = MainApplication.getResourceString(R.string.download_failed);
				break;

			case INVALID_TICKET:
				errorMessage = MainApplication.getResourceString(R.string.update_error_invalid_ticket);
				break;

			default:
				errorMessage = MainApplication.getResourceString(R.string.update_error_issue_list);
				break;
		}
		return errorMessage;
	}
}
