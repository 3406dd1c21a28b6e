/*
 * Creates and fills the singleton AuthenticationModel for Dagger. Its seven dependencies take two
 * routes: the signal factory and the authentication provider are passed to the constructor, and
 * the other five services are assigned to fields afterwards. The linker calls attach to resolve
 * all seven, then getDependencies to report them, and only after that does get build the model.
 */
package com.prirerex.Android.auth;

import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link AuthenticationModel}.
 */
public final class AuthenticationModel$$InjectAdapter extends Binding<AuthenticationModel>
	implements MembersInjector<AuthenticationModel>, Provider<AuthenticationModel>
{
	/**
	 * Each field holds a resolved binding, not the service itself; the service is only obtained by
	 * calling get on the binding.
	 */
	private Binding<SettingsService>	_settingsService;
	private Binding<BackgroundExecutor>			_executor;
	private Binding<OperationFactory>	_operationFactory;
	private Binding<PinManager>			_pinManager;
	private Binding<DatabaseUtils>		_databaseUtils;
	private Binding<SignalFactory>		_signalFactory;
	private Binding<AuthenticationProvider>		_authenticationProvider;
	
	public AuthenticationModel$$InjectAdapter()
	{
		// The true flag makes the binding a singleton, so every request for AuthenticationModel
		// shares one instance and therefore one change signal.
		super("com.prirerex.Android.auth.AuthenticationModel", "members/com.prirerex.Android.auth.AuthenticationModel", true, AuthenticationModel.class);
	}

	public void attach(Linker linker)
	{
		_signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.prirerex.Android.signal.SignalFactory", AuthenticationModel.class, getClass().getClassLoader());
		_authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("com.prirerex.Android.auth.AuthenticationProvider", AuthenticationModel.class, getClass().getClassLoader());
		_operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.prirerex.Android.operation.OperationFactory", AuthenticationModel.class, getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", AuthenticationModel.class, getClass().getClassLoader());
		_pinManager = (Binding<PinManager>)linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager", AuthenticationModel.class, getClass().getClassLoader());
		_databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.prirerex.Android.utils.DatabaseUtils", AuthenticationModel.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>)linker.requestBinding("com.prirerex.Android.configuration.SettingsService", AuthenticationModel.class, getClass().getClassLoader());
	}

	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// These two are constructor arguments, so they go into getBindings; the five field
		// dependencies below go into injectMembersBindings.
		getBindings.add(_signalFactory);
		getBindings.add(_authenticationProvider);
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_pinManager);
		injectMembersBindings.add(_databaseUtils);
		injectMembersBindings.add(_settingsService);
	}

	public AuthenticationModel get()
	{
		// The constructor dependencies are fetched first, and the five field services are assigned
		// only after the constructor returns, so the constructor can use the signal factory and
		// the provider but none of the fields.
		AuthenticationModel result = new AuthenticationModel(_signalFactory.get(), _authenticationProvider.get());
		injectMembers(result);
		return result;
	}

	public void injectMembers(AuthenticationModel object)
	{
		object._operationFactory = _operationFactory.get();
		object._executor = _executor.get();
		object._pinManager = _pinManager.get();
		object._databaseUtils = _databaseUtils.get();
		object._settingsService = _settingsService.get();
	}

}
