/*
 * Builds SettingsService instances for the Dagger object graph. attach looks up the seven
 * dependency bindings by their class-name keys. getDependencies reports them to the graph, and get
 * passes each one's current instance to the SettingsService constructor. attach must run before
 * get or getDependencies, because until then every binding field is still null.
 */
package com.prirerex.Android.configuration;

import com.prirerex.Android.utils.BackdoorUtils;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsService$$InjectAdapter extends Binding<SettingsService> implements Provider<SettingsService>
{
    private Binding<BackdoorUtils> backdoorUtils;
    private Binding<BackgroundExecutor> backgroundExecutor;
    private Binding<ConfigurationService> configurationService;
    private Binding<HttpUtils> httpUtils;
    private Binding<LocalSettingsReader> localSettingsReader;
    private Binding<NetworkUtils> networkUtils;
    private Binding<PreferencesService> preferencesService;

    public SettingsService$$InjectAdapter()
    {
        // Registers the provide key and the members key under the SettingsService name, and passes
        // true to mark the binding as a singleton, which agrees with the @Singleton annotation on
        // the class.
        super("com.prirerex.Android.configuration.SettingsService", "members/com.prirerex.Android.configuration.SettingsService", true, SettingsService.class);
    }

    /**
     * Each key is the fully qualified name of the requested type. The class loader of this adapter
     * is passed so the linker can load matching adapters from the same loader.
     */
    @Override
    public void attach(Linker linker)
    {
        localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("com.prirerex.Android.configuration.LocalSettingsReader", SettingsService.class, getClass().getClassLoader());
        backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", SettingsService.class, getClass().getClassLoader());
        networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", SettingsService.class, getClass().getClassLoader());
        backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("com.prirerex.Android.utils.BackdoorUtils", SettingsService.class, getClass().getClassLoader());
        configurationService = (Binding<ConfigurationService>) linker.requestBinding("com.prirerex.Android.configuration.ConfigurationService", SettingsService.class, getClass().getClassLoader());
        httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils", SettingsService.class, getClass().getClassLoader());
        preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", SettingsService.class, getClass().getClassLoader());
    }

    /**
     * Only construction-time dependencies are reported. injectMembersBindings stays empty because
     * SettingsService gets everything through its constructor and has no injected fields.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(localSettingsReader);
        getBindings.add(backgroundExecutor);
        getBindings.add(networkUtils);
        getBindings.add(backdoorUtils);
        getBindings.add(configurationService);
        getBindings.add(httpUtils);
        getBindings.add(preferencesService);
    }

    @Override
    public SettingsService get()
    {
        // The order of the arguments must match the constructor's parameter order. No instance is
        // kept here, so each call builds a new SettingsService.
        SettingsService result = new SettingsService(localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get(), backdoorUtils.get(), configurationService.get(), httpUtils.get(), preferencesService.get());
        return result;
    }
}
