/*
 * Injects ImageCardView's dependencies from the object graph. attach asks the Linker for one
 * binding per injected field, plus a members binding for CardView. getDependencies reports all of
 * these so the graph can check them. injectMembers copies each binding's value into the view's
 * package-private fields, then hands the object to the CardView binding. attach must run before
 * the other two methods, because until then every binding field here is null.
 */
package com.prirerex.Android.browseview.view;

import com.prirerex.Android.analytics.ArticleEvents;
import com.prirerex.Android.analytics.BannerEvents;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationManager;
import com.prirerex.Android.operation.download.ApplicationDownloadManager;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.MembersInjector} implementation for {@link ImageCardView}.
 */
public final class ImageCardView$$InjectAdapter extends Binding<ImageCardView>
        implements MembersInjector<ImageCardView> {
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ArticleEvents> _articleEvents;
    private Binding<BannerEvents> _bannerEvents;
    private Binding<FontUtils> _fontUtils;
    private Binding<OperationManager> _operationManager;
    private Binding<ApplicationDownloadManager> _downloadManager;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<OperationFactory> _operationFactory;
    /**
     * Injects the fields declared on CardView, so the dependencies the view inherits are set as
     * well.
     */
    private Binding<CardView> supertype;

    public ImageCardView$$InjectAdapter() {
        // Only a members key is supplied (the provide key is null and the singleton flag is
        // false), so this binding serves field injection of an existing view rather than
        // construction.
        super(null, "members/com.prirerex.Android.browseview.view.ImageCardView", false, ImageCardView.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each request names the dependency by its fully qualified class name and passes
        // ImageCardView.class as the class that requires it. The class loader is the one that
        // loaded this adapter.
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", ImageCardView.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", ImageCardView.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", ImageCardView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", ImageCardView.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.prirerex.Android.analytics.CollectionEvents", ImageCardView.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.prirerex.Android.analytics.ArticleEvents", ImageCardView.class, getClass().getClassLoader());
        _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.prirerex.Android.analytics.BannerEvents", ImageCardView.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.prirerex.Android.utils.FontUtils", ImageCardView.class, getClass().getClassLoader());
        _operationManager = (Binding<OperationManager>) linker.requestBinding("com.prirerex.Android.operation.OperationManager", ImageCardView.class, getClass().getClassLoader());
        _downloadManager = (Binding<ApplicationDownloadManager>) linker.requestBinding("com.prirerex.Android.operation.download.ApplicationDownloadManager", ImageCardView.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", ImageCardView.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", ImageCardView.class, getClass().getClassLoader());
        // The members/ prefix asks for member injection of CardView. The two extra flags say that
        // CardView need not have injectable members and that the binding is a library binding.
        supertype = (Binding<CardView>) linker.requestBinding("members/com.prirerex.Android.browseview.view.CardView", ImageCardView.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Collects the transitive dependencies for this binding.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into the get set, since this
        // adapter only fills fields.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_bannerEvents);
        injectMembersBindings.add(_fontUtils);
        injectMembersBindings.add(_operationManager);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects any {@link javax.inject.Inject} annotated fields in the given instance,
     *  starting with its super class.
     */
    @Override
    public void injectMembers(ImageCardView object) {
        // Each get() yields the instance scoped by that dependency's own binding, and that
        // instance is assigned straight onto the view's field.
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._executor = _executor.get();
        object._threadUtils = _threadUtils.get();
        object._collectionEvents = _collectionEvents.get();
        object._articleEvents = _articleEvents.get();
        object._bannerEvents = _bannerEvents.get();
        object._fontUtils = _fontUtils.get();
        object._operationManager = _operationManager.get();
        object._downloadManager = _downloadManager.get();
        object._deviceUtils = _deviceUtils.get();
        object._operationFactory = _operationFactory.get();
        // Delegating to the CardView binding fills the inherited fields; without this call those
        // dependencies would stay null.
        supertype.injectMembers(object);
    }

}
