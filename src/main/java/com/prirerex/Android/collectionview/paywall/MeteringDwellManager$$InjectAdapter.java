/*
 * Binds the eight injected collaborators of MeteringDwellManager through Dagger's members
 * injection. The null provide key means this binding only fills fields and never constructs the
 * object. The caller supplies the constructor arguments, and MeteringDwellManager's constructor
 * asks the application graph to inject itself. attach must run first: it resolves one binding per
 * field, getDependencies reports them to the linker, and injectMembers then copies each binding's
 * value into the matching package-visible field. MeteringDwellManager reads _settingsService right
 * after injection, so every field must be set before that constructor continues.
 */
package com.prirerex.Android.collectionview.paywall;

import com.prirerex.Android.analytics.ArticleEvents;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} implementation to initialize an
 * instance of {@code MeteringDwellManager}.
 */
public final class MeteringDwellManager$$InjectAdapter extends Binding<MeteringDwellManager> implements MembersInjector<MeteringDwellManager>  {
    /**
     * Each field holds the binding for one injected field of MeteringDwellManager; it stays null
     * until attach runs.
     */
    private Binding<BackgroundExecutor> _executor ;
    private Binding<EntitlementService> _entitlementService ;
    private Binding<DeviceUtils> _deviceUtils ;
    private Binding<SettingsService> _settingsService ;
    private Binding<ThreadUtils> _threadUtils ;
    private Binding<ArticleEvents> _articleEvents ;
    private Binding<ChromeCustomization> _chromeCustomization ;
    private Binding<FontUtils> _fontUtils ;

    public MeteringDwellManager$$InjectAdapter() {
        // Arguments are the provide key (null), the members key naming the target class, not a
        // singleton, and the class reported as requiring these bindings.
        super(null, "members/com.prirerex.Android.collectionview.paywall.MeteringDwellManager", false, MeteringDwellManager.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name, resolved with this adapter's class loader;
        // the linker returns an untyped binding, hence the cast.
        _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", MeteringDwellManager.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", MeteringDwellManager.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", MeteringDwellManager.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>)linker.requestBinding("com.prirerex.Android.configuration.SettingsService", MeteringDwellManager.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", MeteringDwellManager.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>)linker.requestBinding("com.prirerex.Android.analytics.ArticleEvents", MeteringDwellManager.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", MeteringDwellManager.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>)linker.requestBinding("com.prirerex.Android.utils.FontUtils", MeteringDwellManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eight are members-injection dependencies; getBindings is left empty because no
        // constructor is injected.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_fontUtils);
    }

    @Override
    public void injectMembers(MeteringDwellManager object) {
        // Calling this before attach would throw NullPointerException, because every binding field
        // would still be null.
        object._executor = _executor.get();
        object._entitlementService = _entitlementService.get();
        object._deviceUtils = _deviceUtils.get();
        object._settingsService = _settingsService.get();
        object._threadUtils = _threadUtils.get();
        object._articleEvents = _articleEvents.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._fontUtils = _fontUtils.get();
    }
}
