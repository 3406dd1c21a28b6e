package com.prirerex.Android.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

/**
 * This class is used to remove error messages when a user starts to change the input of a text box.
 */
public class ErrorClearingTextWatcher implements TextWatcher
{
	private String _errorText = null;
	private int _myViewId = -1;
	private NativeAuthenticationFragment _authFragment = null;

	/**
	 * Each watcher is tied to one view ID and one error text.
	 */
	public ErrorClearingTextWatcher(NativeAuthenticationFragment authFragment, int myViewId, String myError)
	{
		this._authFragment = authFragment;
		this._myViewId = myViewId;
		this._errorText = myError;
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Runs after every edit, not just the first, and each time passes this watcher, its view
		// ID and its error text to the fragment.
		_authFragment.clearTransientError(this._myViewId, this, this._errorText);
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Only afterTextChanged is needed.
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Only afterTextChanged is needed.
	}

	public String getErrorText()
	{
		return this._errorText;
	}
}
