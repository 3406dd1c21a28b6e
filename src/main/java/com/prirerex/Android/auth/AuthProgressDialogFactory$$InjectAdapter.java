/*
 * Supplies the single AuthProgressDialogFactory to the Dagger object graph; since the factory has
 * no injected fields, get only calls its no-argument constructor.
 */
package com.prirerex.Android.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link AuthProgressDialogFactory}.
 */
public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory>
	implements Provider<AuthProgressDialogFactory>
{

	public AuthProgressDialogFactory$$InjectAdapter()
	{
		// The true flag makes the binding singleton-scoped, so the graph keeps reusing one
		// factory.
		super("com.prirerex.Android.auth.AuthProgressDialogFactory", "members/com.prirerex.Android.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
	}

	public AuthProgressDialogFactory get()
	{
		AuthProgressDialogFactory result = new AuthProgressDialogFactory();
		return result;
	}

}
