/*
 * Dagger binding that builds NativeAuthenticationFragment instances and fills their nine injected
 * fields. attach asks the Linker for one binding per dependency, keyed by fully qualified class
 * name. getDependencies reports all of them as members-injection dependencies. get constructs a
 * fragment and passes it to injectMembers, which copies each binding's current value into the
 * matching package-private field. attach must run before get or injectMembers, because the binding
 * fields stay null until then.
 */
package com.prirerex.Android.auth;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.utils.ExternalIntentHandler;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NativeAuthenticationFragment$$InjectAdapter extends Binding<NativeAuthenticationFragment>
		implements MembersInjector<NativeAuthenticationFragment>, Provider<NativeAuthenticationFragment> {
	/**
	 * Each field holds the resolved binding for one injected field of the fragment and is null
	 * until attach runs.
	 */
	private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
	private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<ExternalIntentHandler> _externalIntentHandler;
	private Binding<AuthenticationModel> _authenticationModel;
	private Binding<EntitlementService> _entitlementService;
	private Binding<SettingsService> _settingsService;
	private Binding<ChromeCustomization> _chromeCustomization;
	private Binding<FontUtils> _fontUtils;

	public NativeAuthenticationFragment$$InjectAdapter() {
		// The arguments are the provider key, the members-injection key ("members/" prefix), the
		// singleton flag and the class named in errors. Passing false means every get call builds
		// a new fragment.
		super("com.prirerex.Android.auth.NativeAuthenticationFragment",
				"members/com.prirerex.Android.auth.NativeAuthenticationFragment", false,
				NativeAuthenticationFragment.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// The first argument is the binding key, the fragment class is what error messages report
		// as requiring it, and this adapter's class loader is used to load the bound type.
		_authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker
				.requestBinding("com.prirerex.Android.auth.AuthenticationHandlerFactory",
						NativeAuthenticationFragment.class, getClass().getClassLoader());
		_authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker
				.requestBinding("com.prirerex.Android.auth.AuthProgressDialogFactory",
						NativeAuthenticationFragment.class, getClass().getClassLoader());
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils",
				NativeAuthenticationFragment.class, getClass().getClassLoader());
		_externalIntentHandler = (Binding<ExternalIntentHandler>) linker
				.requestBinding("com.prirerex.Android.utils.ExternalIntentHandler",
						NativeAuthenticationFragment.class, getClass().getClassLoader());
		_authenticationModel = (Binding<AuthenticationModel>) linker
				.requestBinding("com.prirerex.Android.auth.AuthenticationModel",
						NativeAuthenticationFragment.class, getClass().getClassLoader());
		_entitlementService = (Binding<EntitlementService>) linker
				.requestBinding("com.prirerex.Android.entitlement.EntitlementService",
						NativeAuthenticationFragment.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker
				.requestBinding("com.prirerex.Android.configuration.SettingsService",
						NativeAuthenticationFragment.class, getClass().getClassLoader());
		_chromeCustomization = (Binding<ChromeCustomization>) linker
				.requestBinding("com.prirerex.Android.chrome.ChromeCustomization",
						NativeAuthenticationFragment.class, getClass().getClassLoader());
		_fontUtils = (Binding<FontUtils>) linker.requestBinding("com.prirerex.Android.utils.FontUtils",
				NativeAuthenticationFragment.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All nine go into injectMembersBindings and none into getBindings, because the fragment
		// is built with a no-argument constructor and has no constructor parameters to resolve.
		injectMembersBindings.add(_authenticationHandlerFactory);
		injectMembersBindings.add(_authProgressDialogFactory);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_externalIntentHandler);
		injectMembersBindings.add(_authenticationModel);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_chromeCustomization);
		injectMembersBindings.add(_fontUtils);
	}

	@Override
	public NativeAuthenticationFragment get() {
		// The fragment's own constructor also runs graph injection, so its fields are assigned
		// there and then again by injectMembers.
		NativeAuthenticationFragment result = new NativeAuthenticationFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(NativeAuthenticationFragment object) {
		// The assignment order follows the field declarations; each value comes from get on its
		// binding.
		object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
		object._authProgressDialogFactory = _authProgressDialogFactory.get();
		object._networkUtils = _networkUtils.get();
		object._externalIntentHandler = _externalIntentHandler.get();
		object._authenticationModel = _authenticationModel.get();
		object._entitlementService = _entitlementService.get();
		object._settingsService = _settingsService.get();
		object._chromeCustomization = _chromeCustomization.get();
		object._fontUtils = _fontUtils.get();
	}
}
