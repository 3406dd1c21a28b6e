/*
 * Lets Dagger create UpgradeHelper and fill its seven injected fields. attach looks up one binding
 * per dependency by its fully qualified class key. getDependencies lists all seven as
 * members-injection dependencies so the graph can link and check them. get constructs an
 * UpgradeHelper with its no-argument constructor and then runs injectMembers. attach must run
 * before get or injectMembers, since every binding field stays null until then.
 */
package com.prirerex.Android.persistence;

import com.prirerex.Android.analytics.AnalyticsAppEvents;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.SharedPreferencesFactory;
import com.prirerex.Android.utils.StorageUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<UpgradeHelper>} implementation which satisfies 
 * Dagger's infrastructure requirements including:
 * 
 * <ul>
 * <li>Curried type parameter for the type being injected</li>
 * <li>Membership injection</li>
 * </ul>
 */
public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper>
        implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
    /**
     * One binding per injected field of UpgradeHelper; the field names match the target's, and
     * injectMembers copies each value across under the same name.
     */
    private Binding<BackgroundExecutor> _backgroundExecutor;
    private Binding<SettingsService> _settingsService;
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
    private Binding<StorageUtils> _storageUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<AnalyticsAppEvents> _appEvents;
    private Binding<EntitlementService> _entitlementService;

    /**
     * Constructs a new {@code UpgradeHelper$$InjectAdapter}.
     */
    public UpgradeHelper$$InjectAdapter() {
        // Registers both the provision key and the members/ key for UpgradeHelper; true marks the
        // binding as a singleton, so the graph keeps one instance and shares it.
        super("com.prirerex.Android.persistence.UpgradeHelper", 
        		"members/com.prirerex.Android.persistence.UpgradeHelper", 
        		true,
                UpgradeHelper.class);
    }
    
    @Override
    public void attach(Linker linker) {
        // Each request passes UpgradeHelper.class as the requiring type and this adapter's class
        // loader, which is used to load the binding for the requested key.
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding(
                "com.prirerex.Android.utils.SharedPreferencesFactory",
                UpgradeHelper.class,
                getClass().getClassLoader());

        _entitlementService = (Binding<EntitlementService>)linker.requestBinding(
                "com.prirerex.Android.entitlement.EntitlementService",
                UpgradeHelper.class,
                getClass().getClassLoader());

        _fileUtils = (Binding<FileUtils>)linker.requestBinding(
                "com.prirerex.Android.utils.FileUtils",
                UpgradeHelper.class,
                getClass().getClassLoader());

        _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding(
                "com.prirerex.Android.utils.concurrent.BackgroundExecutor",
                UpgradeHelper.class,
                getClass().getClassLoader());

        _storageUtils = (Binding<StorageUtils>)linker.requestBinding(
                "com.prirerex.Android.utils.StorageUtils",
                UpgradeHelper.class,
                getClass().getClassLoader());

        _settingsService = (Binding<SettingsService>)linker.requestBinding(
                "com.prirerex.Android.configuration.SettingsService",
                UpgradeHelper.class,
                getClass().getClassLoader());

        _appEvents = (Binding<AnalyticsAppEvents>)linker.requestBinding(
                "com.prirerex.Android.analytics.AnalyticsAppEvents",
                UpgradeHelper.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(
            Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        // All seven go into injectMembersBindings and none into getBindings, because UpgradeHelper
        // receives them through fields after construction, not through its constructor.
        injectMembersBindings.add(_sharedPreferencesFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_backgroundExecutor);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_appEvents);
    }

    @Override
    public UpgradeHelper get() {
        // The no-argument constructor runs first and the fields are set only afterwards, so
        // UpgradeHelper's constructor cannot use any of them.
        UpgradeHelper result = new UpgradeHelper();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(UpgradeHelper object) {
        // Assignments follow the attach order, not the declaration order. Each get may build its
        // dependency on the spot, so if one throws, the fields assigned before it stay set and the
        // later ones stay null.
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        object._entitlementService = _entitlementService.get();
        object._fileUtils = _fileUtils.get();
        object._backgroundExecutor = _backgroundExecutor.get();
        object._storageUtils = _storageUtils.get();
        object._settingsService = _settingsService.get();
        object._appEvents = _appEvents.get();
    }
}
