/*
 * Supplies CollectionActivity instances and fills their injected fields for the Dagger object
 * graph. The linker first calls attach, which resolves one binding per dependency by key string.
 * getDependencies then reports those bindings so the graph can link and check them. Afterwards get
 * or injectMembers reads a value from each binding and assigns it to the matching activity field.
 * The superclass fields are handed to a separate binding for DpsActivity. The bindings are null
 * until attach has run, so that call must come before any injection.
 */
package com.prirerex.Android.collectionview;

import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.analytics.SearchEvents;
import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.controller.CollectionViewUtils;
import com.prirerex.Android.collectionview.controller.ViewControllerFactory;
import com.prirerex.Android.collectionview.gesture.DpsGestureDetector;
import com.prirerex.Android.collectionview.gesture.DpsGestureListener;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.content.RendererFactory;
import com.prirerex.Android.image.BitmapFactory;
import com.prirerex.Android.preflightview.PreflightModel;
import com.prirerex.Android.push.PushService;
import com.prirerex.Android.socialshare.SocialShareService;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DpsActivity;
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
 * Injects fields in {@link com.prirerex.Android.collectionview.CollectionActivity}.
 */
public final class CollectionActivity$$InjectAdapter extends Binding<CollectionActivity>
    implements Provider<CollectionActivity>, MembersInjector<CollectionActivity> {

    /**
     * Each field holds the binding for the activity field of the same name. All of them stay null
     * until attach runs, so get and injectMembers depend on the linker having called attach first.
     */
    private Binding<SocialShareService> _socialShareService;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<RendererFactory> _rendererFactory;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DpsGestureDetector> _gestureDetector;
    private Binding<DpsGestureListener> _gestureListener;
    private Binding<ViewFactory> _viewFactory;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<CollectionViewUtils> _collectionViewUtils;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<PreflightModel> _preflightModel;
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<PushService> _pushService;
    private Binding<SearchEvents> _searchEvents;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ChromeCustomization> _chromeCustomization;
    /**
     * Binding that fills the fields declared in DpsActivity. It is keyed with the "members/"
     * prefix, so it stands for field injection of the superclass rather than for a provider that
     * constructs one.
     */
    private Binding<DpsActivity> supertype;

    public CollectionActivity$$InjectAdapter() {
        // Passes the provide key (the class name), the members key (the same name with the
        // "members/" prefix), false for not singleton, and the class that requires the binding.
        // Because of false, each get call builds a new activity.
        super("com.prirerex.Android.collectionview.CollectionActivity", "members/com.prirerex.Android.collectionview.CollectionActivity", false, CollectionActivity.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Each key is the fully qualified name of the field's type and must equal the key under
        // which the graph registers that type's provider. CollectionActivity.class is passed as
        // the requirer so the linker can name it when a binding is missing.
        _socialShareService = (Binding<SocialShareService>) linker.requestBinding("com.prirerex.Android.socialshare.SocialShareService", CollectionActivity.class, getClass().getClassLoader());
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.prirerex.Android.collectionview.controller.ViewControllerFactory", CollectionActivity.class, getClass().getClassLoader());
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.prirerex.Android.content.RendererFactory", CollectionActivity.class, getClass().getClassLoader());
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.prirerex.Android.image.BitmapFactory", CollectionActivity.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", CollectionActivity.class, getClass().getClassLoader());
        _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.prirerex.Android.collectionview.gesture.DpsGestureDetector", CollectionActivity.class, getClass().getClassLoader());
        _gestureListener = (Binding<DpsGestureListener>) linker.requestBinding("com.prirerex.Android.collectionview.gesture.DpsGestureListener", CollectionActivity.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory", CollectionActivity.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", CollectionActivity.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", CollectionActivity.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", CollectionActivity.class, getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.prirerex.Android.analytics.metrics.ReferralMetrics", CollectionActivity.class, getClass().getClassLoader());
        _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.prirerex.Android.collectionview.controller.CollectionViewUtils", CollectionActivity.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", CollectionActivity.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.prirerex.Android.auth.AuthenticationModel", CollectionActivity.class, getClass().getClassLoader());
        _preflightModel = (Binding<PreflightModel>) linker.requestBinding("com.prirerex.Android.preflightview.PreflightModel", CollectionActivity.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", CollectionActivity.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", CollectionActivity.class, getClass().getClassLoader());
        _pushService = (Binding<PushService>) linker.requestBinding("com.prirerex.Android.push.PushService", CollectionActivity.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.prirerex.Android.analytics.SearchEvents", CollectionActivity.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.prirerex.Android.analytics.CollectionEvents", CollectionActivity.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", CollectionActivity.class, getClass().getClassLoader());
        // The superclass is requested by its members key with two extra flags, so the linker
        // resolves it as a members injector for DpsActivity instead of as a provider.
        supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.prirerex.Android.utils.DpsActivity", CollectionActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to inject dependencies from bindings/providers
     * according to their dependency graph at run time.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency goes into injectMembersBindings and none into getBindings, because the
        // activity is built through its no-argument constructor and only its fields need values.
        // The supertype binding is included so its own dependencies are linked as well.
        injectMembersBindings.add(_socialShareService);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_gestureListener);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_referralMetrics);
        injectMembersBindings.add(_collectionViewUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_preflightModel);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_pushService);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(supertype);
    }

    /**
     * Builds the activity with the no-argument constructor and then fills its fields through
     * injectMembers.
     */
    @Override public CollectionActivity get() {
        CollectionActivity result = new CollectionActivity();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(CollectionActivity object) {
        // The fields are assigned directly. This compiles only because CollectionActivity declares
        // them package-private in this same package. Each value comes from its binding's get, so
        // the scoping of that binding decides whether an instance is shared.
        object._socialShareService = _socialShareService.get();
        object._controllerFactory = _controllerFactory.get();
        object._rendererFactory = _rendererFactory.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._executor = _executor.get();
        object._gestureDetector = _gestureDetector.get();
        object._gestureListener = _gestureListener.get();
        object._viewFactory = _viewFactory.get();
        object._deviceUtils = _deviceUtils.get();
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._referralMetrics = _referralMetrics.get();
        object._collectionViewUtils = _collectionViewUtils.get();
        object._threadUtils = _threadUtils.get();
        object._authenticationModel = _authenticationModel.get();
        object._preflightModel = _preflightModel.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._networkUtils = _networkUtils.get();
        object._pushService = _pushService.get();
        object._searchEvents = _searchEvents.get();
        object._collectionEvents = _collectionEvents.get();
        object._chromeCustomization = _chromeCustomization.get();
        // The superclass fields are filled last, after all of CollectionActivity's own fields.
        supertype.injectMembers(object);
    }

}
