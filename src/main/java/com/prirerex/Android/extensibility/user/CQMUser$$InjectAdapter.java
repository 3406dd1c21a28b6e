/*
 * Supplies and fills CQMUser instances for the Dagger object graph. attach must run first: it
 * resolves bindings for the entitlement service, the authentication model, the network utilities
 * and the members binding of CQMCordovaPlugin, and these fields stay null until then. get builds a
 * new CQMUser and passes it to injectMembers, which sets the three fields from their bindings and
 * then lets the superclass binding fill the inherited members. getDependencies reports the same
 * four bindings so the graph can check them.
 */
package com.prirerex.Android.extensibility.user;

import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.extensibility.CQMCordovaPlugin;
import com.prirerex.Android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing CQMUser's members.
 */
public final class CQMUser$$InjectAdapter extends Binding<CQMUser> implements MembersInjector<CQMUser>,
		Provider<CQMUser>
{
	private Binding<EntitlementService> _entitlementService;
	private Binding<AuthenticationModel> _authenticationModel;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<CQMCordovaPlugin> supertype;
	
	public CQMUser$$InjectAdapter()
	{
		// Registers both a provision key and a members key for CQMUser and marks the binding as
		// not a singleton, so each get call yields a fresh instance.
		super("com.prirerex.Android.extensibility.user.CQMUser", "members/com.prirerex.Android.extensibility.user.CQMUser", NOT_SINGLETON,
				CQMUser.class);
	}
	
	/**
	 * Used internally to link bindings/providers together at run time according
	 * to their dependency graph.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker)
	{
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService",
				CQMUser.class, getClass().getClassLoader());
		_authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.prirerex.Android.auth.AuthenticationModel",
				CQMUser.class, getClass().getClassLoader());
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils",
				CQMUser.class, getClass().getClassLoader());
		supertype = (Binding<CQMCordovaPlugin>) linker.requestBinding("members/com.prirerex.Android.extensibility.CQMCordovaPlugin",
				CQMUser.class, getClass().getClassLoader(), false, true);
	}
	
	/**
	 * Used internally retrieve dependency information for a transitive
	 * closure.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_authenticationModel);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(supertype);
	}
	
	@Override
	public CQMUser get()
	{
		CQMUser result = new CQMUser();
		injectMembers(result);
		return result;
	}
	
	@Override
	public void injectMembers(CQMUser object)
	{
		object._entitlementService = _entitlementService.get();
		object._authenticationModel = _authenticationModel.get();
		object._networkUtils = _networkUtils.get();
		// Delegates the inherited fields to the CQMCordovaPlugin members binding, since this
		// adapter sets only the three fields declared in CQMUser.
		supertype.injectMembers(object);
	}
}
