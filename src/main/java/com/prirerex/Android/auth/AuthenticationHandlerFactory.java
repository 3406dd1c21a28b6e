/*
 * Creates AuthenticationHandlers tied to a given fragment, then fills their model and
 * thread-utility fields through the application graph.
 */
package com.prirerex.Android.auth;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationHandlerFactory
{

	@Inject
	ObjectGraph _applicationGraph;

	@Inject
	public AuthenticationHandlerFactory()
	{
	}

	public AuthenticationHandler createAuthenticationHandler(NativeAuthenticationFragment authFragment)
	{
		AuthenticationHandler handler = new AuthenticationHandler(authFragment);
		// Without this step both injected fields stay null, and handleAuthentication would fail
		// when it reaches the model.
		_applicationGraph.inject(handler);
		return handler;
	}
}
