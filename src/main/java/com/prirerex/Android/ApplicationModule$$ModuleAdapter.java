/*
 * Connects ApplicationModule to a Dagger 1 object graph at runtime. The constructor passes
 * ModuleAdapter the module's entry-point keys, its static-injection classes and its flags.
 * getBindings then registers one ProvidesBinding for each provider method, keyed by the fully
 * qualified name of the type that method returns. Each binding keeps the module instance it was
 * built with, and its get() only calls the matching module method, so all real construction lives
 * in the module. The AuthenticationProvider binding is the only one with a dependency: Dagger must
 * call its attach() to resolve the EntitlementService binding before its get() can run, and
 * getDependencies reports that link for graph checks.
 */
package com.prirerex.Android;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.auth.AuthenticationProvider;
import com.prirerex.Android.entitlement.EntitlementService;
import com.fasterxml.jackson.core.JsonFactory;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Dagger 1 loads this adapter by name for ApplicationModule; it has no reflective fallback for modules.
 * INJECTS and STATIC_INJECTIONS mirror the module's injects and staticInjections.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
    /**
     * Entry-point keys that the running graph accepts. Dagger 1 allows ObjectGraph.get and
     * ObjectGraph.inject only for types whose members key appears in some module's list, and
     * rejects any other type with an error asking for it to be added to injects. Each key is
     * "members/" plus the binary class name, so nested classes use $. For example, the module's
     * OverlayActionTasks.OpenLinkActionTask.class becomes
     * "members/com.prirerex.Android.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask"
     * here. An entry spelled with a dot instead of $, or one left out of this array, is unknown to
     * the graph.
     */
    private static final String[] INJECTS = {
        "members/com.prirerex.Android.InAppBrowserActivity",
        "members/com.prirerex.Android.MainApplication",
        "members/com.prirerex.Android.analytics.AnalyticsAppEvents",
        "members/com.prirerex.Android.analytics.AnalyticsTracker",
        "members/com.prirerex.Android.analytics.ArticleEvents",
        "members/com.prirerex.Android.analytics.BannerEvents",
        "members/com.prirerex.Android.analytics.CollectionEvents",
        "members/com.prirerex.Android.analytics.OverlayTracker",
        "members/com.prirerex.Android.analytics.SearchEvents",
        "members/com.prirerex.Android.analytics.VideoOverlayTracker",
        "members/com.prirerex.Android.articlemodel.parser.ArticleXmlReader",
        "members/com.prirerex.Android.articlemodel.parser.DynamicContentManifestXmlReader",
        "members/com.prirerex.Android.articlemodel.parser.FolioXmlReader",
        "members/com.prirerex.Android.articlemodel.parser.ManifestJsonParser",
        "members/com.prirerex.Android.articlemodel.parser.ManifestJsonReader",
        "members/com.prirerex.Android.auth.AuthProgressDialogFactory",
        "members/com.prirerex.Android.auth.AuthenticationHandler",
        "members/com.prirerex.Android.auth.AuthenticationHandlerFactory",
        "members/com.prirerex.Android.auth.AuthenticationModel",
        "members/com.prirerex.Android.auth.NativeAuthenticationFragment",
        "members/com.prirerex.Android.auth.WebViewAuthenticationFragment",
        "members/com.prirerex.Android.browseview.view.BrowseView",
        "members/com.prirerex.Android.browseview.view.HtmlCardView",
        "members/com.prirerex.Android.browseview.view.HtmlCardWebView",
        "members/com.prirerex.Android.browseview.view.ImageCardView",
        "members/com.prirerex.Android.browseview.view.UpdatePill",
        "members/com.prirerex.Android.chrome.ChromeCustomization",
        "members/com.prirerex.Android.chrome.ChromeParser",
        "members/com.prirerex.Android.chrome.ChromeTextView",
        "members/com.prirerex.Android.collectionview.CollectionActivity",
        "members/com.prirerex.Android.collectionview.CollectionFragment",
        "members/com.prirerex.Android.collectionview.controller.ArticleViewController",
        "members/com.prirerex.Android.collectionview.controller.ArticleViewUtils",
        "members/com.prirerex.Android.collectionview.controller.BrowseViewController",
        "members/com.prirerex.Android.collectionview.controller.CollectionViewController",
        "members/com.prirerex.Android.collectionview.controller.CollectionViewUtils",
        "members/com.prirerex.Android.collectionview.controller.FixedLayoutArticleContentViewController",
        "members/com.prirerex.Android.collectionview.controller.HtmlArticleContentViewController",
        "members/com.prirerex.Android.collectionview.controller.NavigationController",
        "members/com.prirerex.Android.collectionview.controller.PdfFitWidthArticleContentViewController",
        "members/com.prirerex.Android.collectionview.controller.ViewControllerFactory",
        "members/com.prirerex.Android.collectionview.drawer.DrawerItemHolder",
        "members/com.prirerex.Android.collectionview.drawer.DrawerView",
        "members/com.prirerex.Android.collectionview.gesture.DpsGestureDetector",
        "members/com.prirerex.Android.collectionview.gesture.DpsGestureListener",
        "members/com.prirerex.Android.collectionview.model.VideoOverlayViewModel",
        "members/com.prirerex.Android.collectionview.paywall.MeteringDwellManager",
        "members/com.prirerex.Android.collectionview.paywall.PaywallDialogFragment",
        "members/com.prirerex.Android.collectionview.pinning.PinCollectionDialogFragment",
        "members/com.prirerex.Android.collectionview.pinning.PinManager",
        "members/com.prirerex.Android.collectionview.pinning.PinNotificationService",
        "members/com.prirerex.Android.collectionview.pinning.PinUtils",
        "members/com.prirerex.Android.collectionview.view.CollectionDrawerLayout",
        "members/com.prirerex.Android.collectionview.view.InvalidateLifecycleButton",
        "members/com.prirerex.Android.collectionview.view.OperationProgressBar",
        "members/com.prirerex.Android.collectionview.view.OperationProgressWheel",
        "members/com.prirerex.Android.collectionview.view.SplashScreenView",
        "members/com.prirerex.Android.configuration.SettingsService",
        "members/com.prirerex.Android.content.AssetView",
        "members/com.prirerex.Android.content.ContentFactory",
        "members/com.prirerex.Android.content.HtmlAssetView",
        "members/com.prirerex.Android.content.MediaPlaybackManager",
        "members/com.prirerex.Android.content.MemoryManager",
        "members/com.prirerex.Android.content.PdfAssetView",
        "members/com.prirerex.Android.content.RendererFactory",
        "members/com.prirerex.Android.content.ScrollView2D",
        "members/com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory",
        "members/com.prirerex.Android.content.overlays.BackgroundAudioService",
        "members/com.prirerex.Android.content.overlays.CustomVideoControls",
        "members/com.prirerex.Android.content.overlays.FullscreenCustomVideoControls",
        "members/com.prirerex.Android.content.overlays.FullscreenVideoActivity",
        "members/com.prirerex.Android.content.overlays.ImageOverlayView",
        "members/com.prirerex.Android.content.overlays.ImagePanOverlayView",
        "members/com.prirerex.Android.content.overlays.OverlayFactory",
        "members/com.prirerex.Android.content.overlays.VideoOverlayView",
        "members/com.prirerex.Android.content.overlays.binding.BindingsFactory",
        "members/com.prirerex.Android.content.overlays.binding.OverlayActionTasks",
        "members/com.prirerex.Android.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
        "members/com.prirerex.Android.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
        "members/com.prirerex.Android.content.overlays.binding.OverlayBindingActionService",
        "members/com.prirerex.Android.content.overlays.web.WebOverlayView",
        "members/com.prirerex.Android.downloadmanager.DpsDownloadManager",
        "members/com.prirerex.Android.downloadmanager.DpsDownloadRunnableFactory",
        "members/com.prirerex.Android.entitlement.DirectEntitlementService",
        "members/com.prirerex.Android.entitlement.Entitlement",
        "members/com.prirerex.Android.entitlement.EntitlementHelper",
        "members/com.prirerex.Android.entitlement.EntitlementService",
        "members/com.prirerex.Android.extensibility.application.CQMApplication",
        "members/com.prirerex.Android.extensibility.context.CQMContext",
        "members/com.prirerex.Android.extensibility.entitlement.CQMEntitlement",
        "members/com.prirerex.Android.extensibility.user.CQMUser",
        "members/com.prirerex.Android.glide.DpsContentElementFetcher",
        "members/com.prirerex.Android.glide.DpsOkHttpFetcher",
        "members/com.prirerex.Android.glide.DpsSafeKeyGenerator",
        "members/com.prirerex.Android.image.BitmapFactory",
        "members/com.prirerex.Android.image.BitmapPool",
        "members/com.prirerex.Android.library.settings.AcknowledgementActivity",
        "members/com.prirerex.Android.library.settings.SettingsActivity",
        "members/com.prirerex.Android.library.settings.SettingsFragment",
        "members/com.prirerex.Android.library.settings.StorageSelectorFragment",
        "members/com.prirerex.Android.logging.LoggingService",
        "members/com.prirerex.Android.model.Article",
        "members/com.prirerex.Android.model.Banner",
        "members/com.prirerex.Android.model.CardTemplate",
        "members/com.prirerex.Android.model.Collection",
        "members/com.prirerex.Android.model.CollectionChunks",
        "members/com.prirerex.Android.model.ContentElement",
        "members/com.prirerex.Android.model.DistilledCardTemplate",
        "members/com.prirerex.Android.model.DynamicBanner",
        "members/com.prirerex.Android.model.Entity",
        "members/com.prirerex.Android.model.FilteredCollection",
        "members/com.prirerex.Android.model.FilteredCollectionChunks",
        "members/com.prirerex.Android.model.FilteredCollectionData",
        "members/com.prirerex.Android.model.Layout",
        "members/com.prirerex.Android.model.PagedChunk",
        "members/com.prirerex.Android.model.Publication",
        "members/com.prirerex.Android.model.SharedResource",
        "members/com.prirerex.Android.model.factory.EntityFactory",
        "members/com.prirerex.Android.model.joins.ArticleSharedResource",
        "members/com.prirerex.Android.model.joins.CollectionElement",
        "members/com.prirerex.Android.model.joins.DynamicBannerSharedResource",
        "members/com.prirerex.Android.model.joins.LayoutCardTemplate",
        "members/com.prirerex.Android.model.joins.UnversionedReference",
        "members/com.prirerex.Android.model.preflight.MasterAccount",
        "members/com.prirerex.Android.model.preflight.PreflightPublication",
        "members/com.prirerex.Android.model.vo.ArticleDescriptor",
        "members/com.prirerex.Android.model.vo.BannerDescriptor",
        "members/com.prirerex.Android.model.vo.CollectionDescriptor",
        "members/com.prirerex.Android.model.vo.DynamicBannerDescriptor",
        "members/com.prirerex.Android.model.vo.LinkDescriptor",
        "members/com.prirerex.Android.model.vo.PublicationDescriptor",
        "members/com.prirerex.Android.operation.OperationFactory",
        "members/com.prirerex.Android.operation.OperationManager",
        "members/com.prirerex.Android.operation.PersistenceUtils",
        "members/com.prirerex.Android.operation.PurchaseOperation",
        "members/com.prirerex.Android.operation.RefreshEntitlementsOperation",
        "members/com.prirerex.Android.operation.RefreshOffersOperation",
        "members/com.prirerex.Android.operation.SignInOperation",
        "members/com.prirerex.Android.operation.SignOutOperation",
        "members/com.prirerex.Android.operation.VersionedEntityMimeTypes",
        "members/com.prirerex.Android.operation.collection.CollectionElementsDownloadOperationBucket",
        "members/com.prirerex.Android.operation.collection.CollectionLoadElementsOperation",
        "members/com.prirerex.Android.operation.collection.CollectionLoadMoreElementsOperation",
        "members/com.prirerex.Android.operation.collection.CollectionShellInPlaceUpdateOperation",
        "members/com.prirerex.Android.operation.download.ApplicationDownloadManager",
        "members/com.prirerex.Android.operation.download.CollectionDownloadManager",
        "members/com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperation",
        "members/com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperationBucket",
        "members/com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperationList",
        "members/com.prirerex.Android.operation.download.DynamicContentUpdateAndDownloadOperationList",
        "members/com.prirerex.Android.operation.download.DynamicContentUpdateOperationList",
        "members/com.prirerex.Android.operation.download.ManifestJsonDownloadOperation",
        "members/com.prirerex.Android.operation.download.ManifestJsonParseOperation",
        "members/com.prirerex.Android.operation.download.ManifestXmlDownloadOperation",
        "members/com.prirerex.Android.operation.download.ManifestXmlParseOperation",
        "members/com.prirerex.Android.operation.download.RefreshProductIdsOperation",
        "members/com.prirerex.Android.operation.download.SetSharedResourcesOperation",
        "members/com.prirerex.Android.operation.download.SharedResourceDownloadOperation",
        "members/com.prirerex.Android.operation.download.SharedResourceDownloadOperationList",
        "members/com.prirerex.Android.operation.download.SharedResourceJsonDownloadOperation",
        "members/com.prirerex.Android.operation.download.SharedResourceJsonParseOperation",
        "members/com.prirerex.Android.operation.download.SharedResourcesDownloadOperationBucket",
        "members/com.prirerex.Android.operation.download.SharedResourcesDownloadOperationList",
        "members/com.prirerex.Android.operation.helpers.CollectionDependencyHelper",
        "members/com.prirerex.Android.operation.pinning.ClearPinFlagsOperation",
        "members/com.prirerex.Android.operation.pinning.PinCollectionArticlesOperation",
        "members/com.prirerex.Android.operation.pinning.PinCollectionBrowsePageOperation",
        "members/com.prirerex.Android.operation.pinning.PinCollectionDynamicBannersOperationList",
        "members/com.prirerex.Android.operation.pinning.PinCollectionOperationList",
        "members/com.prirerex.Android.operation.pinning.PinCollectionPagedChunksOperation",
        "members/com.prirerex.Android.operation.pinning.SetPinInProgressOperation",
        "members/com.prirerex.Android.operation.pinning.SetPinnedOperation",
        "members/com.prirerex.Android.operation.pinning.SetPinnedWithErrorOperation",
        "members/com.prirerex.Android.operation.pinning.UnpinCollectionOperation",
        "members/com.prirerex.Android.operation.pinning.UnpinCollectionOperationList",
        "members/com.prirerex.Android.operation.prefetch.PrefetchCardOperationList",
        "members/com.prirerex.Android.operation.purge.CollectionPurgeOperation",
        "members/com.prirerex.Android.operation.purge.DynamicContentPurgeOperation",
        "members/com.prirerex.Android.operation.purge.PurgeManager",
        "members/com.prirerex.Android.operation.purge.SharedResourcePurgeOperation",
        "members/com.prirerex.Android.operation.purge.UpdateAccessedTimeOperation",
        "members/com.prirerex.Android.operation.refresh.CollectionRefreshOperation",
        "members/com.prirerex.Android.operation.refresh.EntityRefreshOperation",
        "members/com.prirerex.Android.operation.refresh.LayoutRefreshOperation",
        "members/com.prirerex.Android.operation.refresh.SearchRefreshOperation",
        "members/com.prirerex.Android.operation.update.CollectionSharedResourceUpdateCheckOperation",
        "members/com.prirerex.Android.operation.update.CollectionSharedResourceUpdateCheckOperationBucket",
        "members/com.prirerex.Android.operation.update.CollectionUpdateCheckOperation",
        "members/com.prirerex.Android.operation.update.CollectionVisibilityCheckOperation",
        "members/com.prirerex.Android.operation.update.EntityUpdateCheckOperation",
        "members/com.prirerex.Android.operation.update.PublicationUpdateCheckOperation",
        "members/com.prirerex.Android.operation.update.SharedResourceUpdateCheckOperation",
        "members/com.prirerex.Android.pdf.MuPdfLibrary",
        "members/com.prirerex.Android.pdf.PdfManager",
        "members/com.prirerex.Android.persistence.ApplicationOpenHelper",
        "members/com.prirerex.Android.persistence.ModelObjectCache",
        "members/com.prirerex.Android.persistence.PersistenceManager",
        "members/com.prirerex.Android.persistence.UpgradeHelper",
        "members/com.prirerex.Android.placeholder.TestDpsDownloadTaskFragment",
        "members/com.prirerex.Android.placeholder.TestService",
        "members/com.prirerex.Android.placeholder.TestSettingsFragment",
        "members/com.prirerex.Android.placeholder.peekaboo.PeekabooManager",
        "members/com.prirerex.Android.preflightview.PreflightDrawerActivity",
        "members/com.prirerex.Android.preflightview.PreflightLoginActivity",
        "members/com.prirerex.Android.preflightview.PreflightModel",
        "members/com.prirerex.Android.preflightview.PreflightProfileActivity",
        "members/com.prirerex.Android.preflightview.PreflightProjectsAdapter",
        "members/com.prirerex.Android.preflightview.PreflightProjectsFragment",
        "members/com.prirerex.Android.proofing.ProofingService",
        "members/com.prirerex.Android.proofing.ProofingUtils",
        "members/com.prirerex.Android.purchasing.PurchasingService",
        "members/com.prirerex.Android.push.DpsFcmListenerService",
        "members/com.prirerex.Android.push.PushService",
        "members/com.prirerex.Android.push.RegistrationIntentService",
        "members/com.prirerex.Android.signal.SignalFactory",
        "members/com.prirerex.Android.signal.collection.SignalingArrayList",
        "members/com.prirerex.Android.signal.collection.SignalingHashMap",
        "members/com.prirerex.Android.socialshare.SocialShareService",
        "members/com.prirerex.Android.utils.ActivityLifecycleService",
        "members/com.prirerex.Android.utils.AlertUtils",
        "members/com.prirerex.Android.utils.AmasParser",
        "members/com.prirerex.Android.utils.ArticlesJsonParser",
        "members/com.prirerex.Android.utils.AssetUtils",
        "members/com.prirerex.Android.utils.BackdoorUtils",
        "members/com.prirerex.Android.utils.BitmapUtils",
        "members/com.prirerex.Android.utils.DatabaseUtils",
        "members/com.prirerex.Android.utils.DeviceUtils",
        "members/com.prirerex.Android.utils.DownloadAndParseArticlesJsonOperation",
        "members/com.prirerex.Android.utils.EntityDeliveryServiceParser",
        "members/com.prirerex.Android.utils.ExceptionUtils",
        "members/com.prirerex.Android.utils.ExtensibilityUtils",
        "members/com.prirerex.Android.utils.ExternalIntentHandler",
        "members/com.prirerex.Android.utils.FileUtils",
        "members/com.prirerex.Android.utils.FontUtils",
        "members/com.prirerex.Android.utils.HttpUtils",
        "members/com.prirerex.Android.utils.MediaUtils",
        "members/com.prirerex.Android.utils.NetworkUtils",
        "members/com.prirerex.Android.utils.NotificationHelper",
        "members/com.prirerex.Android.utils.PdfUtils",
        "members/com.prirerex.Android.utils.PreferencesService",
        "members/com.prirerex.Android.utils.SharedPreferencesFactory",
        "members/com.prirerex.Android.utils.SharedResourceUtils",
        "members/com.prirerex.Android.utils.StorageLocation",
        "members/com.prirerex.Android.utils.StorageLocationFactory",
        "members/com.prirerex.Android.utils.StorageUtils",
        "members/com.prirerex.Android.utils.TimeUtils",
        "members/com.prirerex.Android.utils.UriUtils",
        "members/com.prirerex.Android.utils.ViewUtils",
        "members/com.prirerex.Android.utils.concurrent.BackgroundExecutor",
        "members/com.prirerex.Android.utils.concurrent.NetworkExecutor",
        "members/com.prirerex.Android.utils.concurrent.ThreadUtils",
        "members/com.prirerex.Android.utils.factories.ScrollerFactory",
        "members/com.prirerex.Android.utils.factories.StreamFactory",
        "members/com.prirerex.Android.utils.factories.ViewFactory",
        "members/com.prirerex.Android.web.WebViewUtils",
        "members/com.prirerex.Android.webview.DpsCordovaWebViewFactory",
        "members/com.prirerex.Android.webview.DpsPluginJSInterceptor",
        "members/com.prirerex.Android.webview.DpsSystemWebView",
        "members/com.prirerex.Android.webview.DpsSystemWebViewClient",
        "members/com.prirerex.Android.webview.DpsWebViewJavascriptInterface",
        "members/com.prirerex.Android.webview.InAppBrowserClient",
        "members/com.prirerex.Android.webview.InAppBrowserFragment",
        "members/com.prirerex.Android.webview.JavascriptEventToViewerGesture",
        "members/com.prirerex.Android.webview.JupiterHtmlContract",
        "members/com.prirerex.Android.webview.WebViewClientFactory"
    };
    private static final Class<?>[] STATIC_INJECTIONS = {
        com.prirerex.Android.collectionview.controller.CollectionViewUtils.class,
        com.prirerex.Android.collectionview.pinning.PinNotificationService.class,
        com.prirerex.Android.entitlement.Entitlement.class,
        com.prirerex.Android.model.Article.class,
        com.prirerex.Android.model.Banner.class,
        com.prirerex.Android.model.CardTemplate.class,
        com.prirerex.Android.model.Collection.class,
        com.prirerex.Android.model.CollectionChunks.class,
        com.prirerex.Android.model.ContentElement.class,
        com.prirerex.Android.model.DistilledCardTemplate.class,
        com.prirerex.Android.model.DynamicBanner.class,
        com.prirerex.Android.model.FilteredCollectionData.class,
        com.prirerex.Android.model.Layout.class,
        com.prirerex.Android.model.PagedChunk.class,
        com.prirerex.Android.model.Publication.class,
        com.prirerex.Android.model.SharedResource.class,
        com.prirerex.Android.model.joins.ArticleSharedResource.class,
        com.prirerex.Android.model.joins.CollectionElement.class,
        com.prirerex.Android.model.joins.DynamicBannerSharedResource.class,
        com.prirerex.Android.model.joins.LayoutCardTemplate.class,
        com.prirerex.Android.model.joins.UnversionedReference.class,
        com.prirerex.Android.model.preflight.MasterAccount.class,
        com.prirerex.Android.model.preflight.PreflightPublication.class,
        com.prirerex.Android.pdf.MuPdfLibrary.class,
        com.prirerex.Android.preflightview.PreflightModel.class,
        com.prirerex.Android.proofing.ProofingService.class,
        com.prirerex.Android.signal.collection.SignalingArrayList.class,
        com.prirerex.Android.signal.collection.SignalingHashMap.class,
        com.prirerex.Android.utils.DpsActivity.class,
        com.prirerex.Android.utils.PdfUtils.class,
        com.prirerex.Android.utils.UriUtils.class
    };
    /**
     * The module includes no other modules. Every dependency it does not provide itself, such as
     * EntitlementService, must therefore come from another module passed to the same graph or from
     * a type Dagger can build through its own injectable constructor.
     */
    private static final Class<?>[] INCLUDES = { };

    /**
     * Public and without arguments so that Dagger 1 can instantiate the adapter reflectively once
     * it has found the class.
     */
    public ApplicationModule$$ModuleAdapter() {
        // The arguments, in order, are: the module class, the entry-point keys, the
        // static-injection classes, and overrides=false, which means these bindings may not
        // replace others with the same key. Then come the includes, complete=true, which means
        // every dependency must be satisfiable within the graph, and library=false. The adapter
        // does not override newModule, and ApplicationModule has only a constructor taking
        // MainApplication. The module instance must therefore be handed to ObjectGraph.create
        // rather than created by Dagger.
        super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
    }

    /**
     * Dagger calls this while assembling the graph, passing the module instance given to
     * ObjectGraph.create. All nine adapters created below share that one instance, so the single
     * application reference it holds backs every binding of this module.
     */
    @Override
    public void getBindings(BindingsGroup bindings, ApplicationModule module) {
        // Each key string must equal the key Dagger computes for an unqualified type, which is its
        // fully qualified class name. If the two differ, this provider is never matched, and
        // requests for the type look for some other binding or fail.
        bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
        // Application and MainApplication are registered as two separate keys for the same object.
        // Dagger matches keys exactly and does not use a subtype's binding to satisfy a request
        // for its supertype, so both are needed if classes ask for either type.
        bindings.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
        bindings.contributeProvidesBinding("com.prirerex.Android.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
        // Registration order does not matter. Dagger resolves every binding by key after all
        // modules have contributed theirs.
        bindings.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
        // Exposes the application's graph itself as an injectable value, so injected classes can
        // obtain it by declaring an ObjectGraph dependency.
        bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
        // The singleton flag for this binding and the next two is set inside each adapter's
        // constructor, not here; contributeProvidesBinding only pairs the key with the adapter.
        bindings.contributeProvidesBinding("com.fasterxml.jackson.core.JsonFactory", new ProvideJsonFactoryProvidesAdapter(module));
        bindings.contributeProvidesBinding("okhttp3.OkHttpClient", new ProvideOkHttpClientProvidesAdapter(module));
        bindings.contributeProvidesBinding("com.prirerex.Android.analytics.metrics.ReferralMetrics", new ProvideReferralMetricsProvidesAdapter(module));
        // Binds the AuthenticationProvider key to whatever the EntitlementService binding yields.
        // This adapter is the only one here that needs linking to another binding before use.
        bindings.contributeProvidesBinding("com.prirerex.Android.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
    }

    /**
     * Binding for {@link ApplicationModule#provideContext()}.
     */
    public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
        /**
         * The module instance shared by all bindings of this adapter; get() calls through it every
         * time.
         */
        private final ApplicationModule module;

        public ProvideContextProvidesAdapter(ApplicationModule module) {
            // The arguments are the key; NOT_SINGLETON, so Dagger calls get() for every injection
            // instead of keeping one result; and the module class and method names, which describe
            // this binding in error messages.
            super("android.content.Context", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideContext");
            this.module = module;
            // Marks the binding as coming from a non-library module, matching the library=false
            // passed for the whole module in the adapter constructor.
            setLibrary(false);
        }

        @Override
        public Context get() {
            // This binding has no dependencies and so needs no attach step. get() forwards
            // straight to provideContext and produces a fresh lookup each time.
            return module.provideContext();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideApplication()}.
     */
    public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application> implements Provider<Application> {
        private final ApplicationModule module;

        public ProvideApplicationProvidesAdapter(ApplicationModule module) {
            // Not cached, so every request reads the module's stored application again. It returns
            // the same reference that the MainApplication binding returns.
            super("android.app.Application", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideApplication");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public Application get() {
            // Forwards to the module, which returns its stored application unchanged.
            return module.provideApplication();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideMainApplication()}.
     */
    public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication> implements Provider<MainApplication> {
        private final ApplicationModule module;

        public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
            // A separate key from android.app.Application, although the module returns the same
            // object for both. Classes that declare a MainApplication dependency are served by
            // this binding only.
            super("com.prirerex.Android.MainApplication", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideMainApplication");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public MainApplication get() {
            // Forwards to the module; no conversion or copying happens here.
            return module.provideMainApplication();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideResources()}.
     */
    public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources> implements Provider<Resources> {
        private final ApplicationModule module;

        public ProvideResourcesProvidesAdapter(ApplicationModule module) {
            // Not cached: each injection calls into the module, which asks the application for its
            // Resources again rather than reusing an earlier result.
            super("android.content.res.Resources", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideResources");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public Resources get() {
            // Forwards to provideResources.
            return module.provideResources();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideObjectGraph()}.
     */
    public static final class ProvideObjectGraphProvidesAdapter extends ProvidesBinding<ObjectGraph> implements Provider<ObjectGraph> {
        private final ApplicationModule module;

        public ProvideObjectGraphProvidesAdapter(ApplicationModule module) {
            // Not cached, so the graph is fetched from the application at each injection. A class
            // injected before the application has stored its graph receives whatever
            // getApplicationGraph returns at that moment.
            super("dagger.ObjectGraph", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideObjectGraph");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public ObjectGraph get() {
            // Forwards to provideObjectGraph on every request.
            return module.provideObjectGraph();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideJsonFactory()}.
     */
    public static final class ProvideJsonFactoryProvidesAdapter extends ProvidesBinding<JsonFactory> implements Provider<JsonFactory> {
        private final ApplicationModule module;

        public ProvideJsonFactoryProvidesAdapter(ApplicationModule module) {
            // IS_SINGLETON makes Dagger 1 wrap this binding so that the first get() result is kept
            // and returned to every later injection in the same graph. provideJsonFactory
            // therefore runs at most once per graph, and all parsers injected with a JsonFactory
            // share it.
            super("com.fasterxml.jackson.core.JsonFactory", IS_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideJsonFactory");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public JsonFactory get() {
            // Called only on the first request, because the singleton wrapper answers later ones.
            return module.provideJsonFactory();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideOkHttpClient()}.
     */
    public static final class ProvideOkHttpClientProvidesAdapter extends ProvidesBinding<OkHttpClient> implements Provider<OkHttpClient> {
        private final ApplicationModule module;

        public ProvideOkHttpClientProvidesAdapter(ApplicationModule module) {
            // Also singleton: the graph holds one OkHttpClient, so every injected user shares its
            // connection pool and dispatcher instead of building its own.
            super("okhttp3.OkHttpClient", IS_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideOkHttpClient");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public OkHttpClient get() {
            // Runs at most once per graph, because of the singleton flag above.
            return module.provideOkHttpClient();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideReferralMetrics()}.
     */
    public static final class ProvideReferralMetricsProvidesAdapter extends ProvidesBinding<ReferralMetrics> implements Provider<ReferralMetrics> {
        private final ApplicationModule module;

        public ProvideReferralMetricsProvidesAdapter(ApplicationModule module) {
            // Singleton, so every class that injects ReferralMetrics shares one instance and sees
            // the same state.
            super("com.prirerex.Android.analytics.metrics.ReferralMetrics", IS_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideReferralMetrics");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public ReferralMetrics get() {
            // Forwards to the module on the first request only.
            return module.provideReferralMetrics();
        }
    }

    /**
     * Binding for {@link ApplicationModule#provideAuthenticationProvider(EntitlementService)}.
     */
    public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider>
            implements Provider<AuthenticationProvider> {
        /**
         * Needed because provideAuthenticationProvider is an instance method of the module.
         */
        private final ApplicationModule module;
        /**
         * Null until attach() runs. get() dereferences it, so calling get() on this binding before
         * Dagger has linked it throws a NullPointerException.
         */
        private Binding<EntitlementService> entitlementService;

        public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
            // NOT_SINGLETON, so this binding caches nothing. Whether injections share one object
            // depends on how the EntitlementService binding itself is scoped.
            super("com.prirerex.Android.auth.AuthenticationProvider", NOT_SINGLETON, "com.prirerex.Android.ApplicationModule", "provideAuthenticationProvider");
            this.module = module;
            setLibrary(false);
        }

        /**
         * Dagger's Linker calls this while linking the graph, before any get(). It looks up the
         * binding for the EntitlementService key, and ApplicationModule.class is passed as the
         * requirer, so a missing binding is reported against this module.
         */
        @Override
        public void attach(Linker linker) {
            // The key must be the fully qualified EntitlementService name, or the lookup targets a
            // different binding. The adapter's own class loader is handed over in case Dagger has
            // to load the type to build a binding for it.
            entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", ApplicationModule.class, getClass().getClassLoader());
        }

        /**
         * Used by graph validation and cycle detection. The EntitlementService binding goes into
         * the provision set because get() needs its value. Nothing is added to
         * injectMembersBindings, because this binding injects no fields.
         */
        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Adds the binding that attach() stored. If this ran before attach(), it would add
            // null.
            getBindings.add(entitlementService);
        }

        @Override
        public AuthenticationProvider get() {
            // Asks the EntitlementService binding for its current value on every call and passes
            // it to the module. With the module as written, the result is that same object, typed
            // as AuthenticationProvider.
            return module.provideAuthenticationProvider(entitlementService.get());
        }
    }
}
