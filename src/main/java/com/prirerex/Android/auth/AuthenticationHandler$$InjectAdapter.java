/*
 * Lets Dagger fill the two injected fields of an AuthenticationHandler that was already built with
 * its fragment argument; this binding cannot create handlers itself. The linker must call attach
 * before getDependencies or injectMembers, because both rely on the bindings that attach resolves.
 */
package com.prirerex.Android.auth;

import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link AuthenticationHandler}.
 */
public final class AuthenticationHandler$$InjectAdapter extends Binding<AuthenticationHandler>
	implements MembersInjector<AuthenticationHandler>
{
	private Binding<ThreadUtils>		_threadUtils;
	private Binding<AuthenticationModel>	_authenticationModel;
	
	public AuthenticationHandler$$InjectAdapter()
	{
		// A null provide key means the graph can only inject members into an existing handler and
		// never construct one, since the handler's constructor needs a fragment; false leaves it
		// unscoped.
		super(null, "members/com.prirerex.Android.auth.AuthenticationHandler", false, AuthenticationHandler.class);
	}

	public void attach(Linker linker)
	{
		_threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", AuthenticationHandler.class, getClass().getClassLoader());
		_authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("com.prirerex.Android.auth.AuthenticationModel", AuthenticationHandler.class, getClass().getClassLoader());
	}

	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_authenticationModel);
	}

	public void injectMembers(AuthenticationHandler object)
	{
		object._threadUtils = _threadUtils.get();
		object._authenticationModel = _authenticationModel.get();
	}

}
