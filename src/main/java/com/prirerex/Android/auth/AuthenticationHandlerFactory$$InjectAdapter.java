/*
 * Builds the singleton AuthenticationHandlerFactory for Dagger and gives it the application
 * ObjectGraph, which the factory later uses to inject the handlers it creates. attach resolves the
 * graph binding, and get then constructs and fills the factory.
 */
package com.prirerex.Android.auth;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link AuthenticationHandlerFactory}.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory>
	implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory>
{
	private Binding<ObjectGraph>	_applicationGraph;
	
	public AuthenticationHandlerFactory$$InjectAdapter()
	{
		super("com.prirerex.Android.auth.AuthenticationHandlerFactory", "members/com.prirerex.Android.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
	}

	public void attach(Linker linker)
	{
		_applicationGraph = (Binding<ObjectGraph>)linker.requestBinding("dagger.ObjectGraph", AuthenticationHandlerFactory.class, getClass().getClassLoader());
	}

	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// The graph is listed as a members dependency because it reaches the factory through a
		// field, not through the constructor.
		injectMembersBindings.add(_applicationGraph);
	}

	public AuthenticationHandlerFactory get()
	{
		AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
		// The graph field is only set after the no-argument constructor returns, so the factory's
		// constructor cannot use it.
		injectMembers(result);
		return result;
	}

	public void injectMembers(AuthenticationHandlerFactory object)
	{
		object._applicationGraph = _applicationGraph.get();
	}

}
