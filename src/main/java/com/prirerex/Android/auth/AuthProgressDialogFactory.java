/*
 * A single shared factory that hands out a new AuthProgressDialog on every
 * createAuthProgressDialog call.
 */
package com.prirerex.Android.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthProgressDialogFactory
{

	@Inject
	public AuthProgressDialogFactory()
	{
	}

	public AuthProgressDialog createAuthProgressDialog()
	{
		return new AuthProgressDialog();
	}
}
