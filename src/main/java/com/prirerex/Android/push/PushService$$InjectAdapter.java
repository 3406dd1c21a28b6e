/*
 * Dagger binding for PushService. attach asks the linker for bindings of the five injected
 * dependencies, getDependencies reports them for graph validation, and get builds a PushService
 * and fills those fields through injectMembers. attach must run before get or injectMembers,
 * because the binding fields start out null. The true flag passed to the superclass marks the
 * binding as a singleton, in line with the @Singleton annotation on PushService.
 */
package com.prirerex.Android.push;

import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} and {@code MembersInjector} of injectable members for
 * {@link PushService}. Not intended for direct use.
 */
public final class PushService$$InjectAdapter extends Binding<PushService>
        implements MembersInjector<PushService>, Provider<PushService> {
    /**
     * Each field stays null until attach runs, then holds the linker's binding for one dependency
     * of PushService.
     */
    private Binding<SettingsService> _settingsService;
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<PreferencesService> _preferencesService;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<HttpUtils> _httpUtils;

    public PushService$$InjectAdapter() {
        // The provide key is the plain class name; the members key carries the members/ prefix
        // used for member-injection lookups.
        super("com.prirerex.Android.push.PushService", "members/com.prirerex.Android.push.PushService", true, PushService.class);
    }

    /**
     * Initializes the injection bindings of this key. Do not access the reference to a Binding
     * before this method is called.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each request names a dependency by its fully qualified class name and passes PushService
        // as the class that requires it.
        _settingsService = (Binding<SettingsService>)linker.requestBinding(
                "com.prirerex.Android.configuration.SettingsService",
                PushService.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>)linker.requestBinding(
                "com.prirerex.Android.analytics.AnalyticsTracker",
                PushService.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>)linker.requestBinding(
                "com.prirerex.Android.utils.PreferencesService",
                PushService.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>)linker.requestBinding(
                "com.prirerex.Android.utils.NetworkUtils",
                PushService.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.prirerex.Android.utils.HttpUtils",
                PushService.class, getClass().getClassLoader());
    }

    /**
     * Collects the bindings for the direct dependencies of this object.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five are reported as member-injection dependencies rather than constructor ones,
        // because PushService receives them through fields.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_httpUtils);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PushService get() {
        // The no-arg constructor itself runs application-graph injection, and injectMembers then
        // assigns the fields from these bindings.
        PushService result = new PushService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the dependencies of {@code object}.
     */
    @Override
    public void injectMembers(PushService object) {
        // get is called on each binding here, so every dependency is resolved when the PushService
        // is built, not on first use.
        object._settingsService = _settingsService.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._preferencesService = _preferencesService.get();
        object._networkUtils = _networkUtils.get();
        object._httpUtils = _httpUtils.get();
    }
}
