package com.prirerex.Android.auth;

import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;

/**
 * Backend for AuthenticationModel. The model reacts to "isAuthenticated" and
 * "isAuthenticationEnabled" changes and unboxes "isAuthenticated" values as Boolean.
 */
public interface AuthenticationProvider
{

    // Notifying/React to Changes.

    // Subscribe to getChangedSignal to listen for property changes.
    public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal();

    // Authentication.

	public boolean authenticate(String id, String password, String additionalData) throws Exception;
	public void logout();
	/**
	 * @return true if authentication uses a browser based login flow, false otherwise.
	 */
	public boolean isAuthenticationUsingWebView();

	public boolean isAuthenticated();
	public boolean isAuthenticationEnabled();

}
