/*
 * Dagger binding that builds ViewControllerFactory and fills its injected fields. The linker first
 * calls attach, which looks up a binding for each of the twenty dependencies by its fully
 * qualified class-name key. getDependencies then reports those bindings so the object graph can
 * check them. get or injectMembers then reads a value from each one. attach must run before get or
 * injectMembers: until then every Binding field is null, and the first .get() would throw
 * NullPointerException. The factory has a no-argument constructor, so all dependencies arrive
 * through field injection rather than constructor arguments.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.analytics.ArticleEvents;
import com.prirerex.Android.analytics.BannerEvents;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.analytics.SearchEvents;
import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding adapter for {@link ViewControllerFactory}.
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory> implements MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory> {
    /**
     * One resolved binding per injected field of ViewControllerFactory, each named after the field
     * it fills. All stay null until attach assigns them.
     */
    private Binding<SignalFactory> _signalFactory;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<ViewFactory> _viewFactory;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ArticleEvents> _articleEvents;
    private Binding<BannerEvents> _bannerEvents;
    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<EntitlementService> _entitlementService;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<PreferencesService> _preferencesService;
    private Binding<PurgeManager> _purgeManager;
    private Binding<SearchEvents> _searchEvents;
    private Binding<PinManager> _pinManager;
    private Binding<FontUtils> _fontUtils;
    private Binding<ChromeCustomization> _chromeCustomization;

    public ViewControllerFactory$$InjectAdapter() {
        super("com.prirerex.Android.collectionview.controller.ViewControllerFactory", "members/com.prirerex.Android.collectionview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is a plain fully qualified class name with no qualifier annotation, so it
        // resolves to the single unqualified binding for that type. The cast is unchecked because
        // requestBinding returns a wildcard binding. The adapter's own class loader is used to
        // load the referenced type.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", ViewControllerFactory.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.prirerex.Android.collectionview.controller.ArticleViewUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", ViewControllerFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", ViewControllerFactory.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory", ViewControllerFactory.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.prirerex.Android.analytics.CollectionEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.prirerex.Android.analytics.ArticleEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.prirerex.Android.analytics.BannerEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.prirerex.Android.analytics.metrics.ReferralMetrics", ViewControllerFactory.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", ViewControllerFactory.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.prirerex.Android.auth.AuthenticationModel", ViewControllerFactory.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", ViewControllerFactory.class, getClass().getClassLoader());
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.prirerex.Android.operation.purge.PurgeManager", ViewControllerFactory.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.prirerex.Android.analytics.SearchEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager", ViewControllerFactory.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.prirerex.Android.utils.FontUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", ViewControllerFactory.class, getClass().getClassLoader());
    }

    /**
     * getBindings is left untouched because the constructor takes no arguments. Every dependency
     * is a members-injection dependency and goes into injectMembersBindings. A binding that attach
     * never set would be added here as null.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_bannerEvents);
        injectMembersBindings.add(_referralMetrics);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_fontUtils);
        injectMembersBindings.add(_chromeCustomization);
    }

    /**
     * Construction and injection happen in two steps. The returned instance is only complete after
     * injectMembers has assigned every field, so code must not use a freshly built factory between
     * these calls.
     */
    @Override
    public ViewControllerFactory get() {
        ViewControllerFactory result = new ViewControllerFactory();
        injectMembers(result);
        return result;
    }

    /**
     * Assigns the factory's package-private fields directly, which works because this adapter sits
     * in the same package. Each .get() returns whatever its own binding provides. Whether that is
     * a shared instance or a new one is decided by that binding, not here.
     */
    @Override
    public void injectMembers(ViewControllerFactory object) {
        object._signalFactory = _signalFactory.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._settingsService = _settingsService.get();
        object._threadUtils = _threadUtils.get();
        object._executor = _executor.get();
        object._deviceUtils = _deviceUtils.get();
        object._viewFactory = _viewFactory.get();
        object._networkUtils = _networkUtils.get();
        object._collectionEvents = _collectionEvents.get();
        object._articleEvents = _articleEvents.get();
        object._bannerEvents = _bannerEvents.get();
        object._referralMetrics = _referralMetrics.get();
        object._entitlementService = _entitlementService.get();
        object._authenticationModel = _authenticationModel.get();
        object._preferencesService = _preferencesService.get();
        object._purgeManager = _purgeManager.get();
        object._searchEvents = _searchEvents.get();
        object._pinManager = _pinManager.get();
        object._fontUtils = _fontUtils.get();
        object._chromeCustomization = _chromeCustomization.get();
    }
}
