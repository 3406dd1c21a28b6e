/*
 * Supplies the application-wide values of the Dagger 1 graph, all derived from the one
 * MainApplication passed to its constructor. The context, application, resources and the
 * application's own graph are read from that object each time they are requested. The JSON
 * factory, HTTP client and referral metrics are created once per graph through @Singleton.
 * AuthenticationProvider gets no construction of its own: its provider takes the
 * EntitlementService from the graph and returns it under the AuthenticationProvider type. The
 * annotation's lists name the classes that may be requested from or injected by the graph, and
 * those whose static fields injectStatics fills.
 */
package com.prirerex.Android;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.auth.AuthenticationProvider;
import com.prirerex.Android.entitlement.EntitlementService;
import com.fasterxml.jackson.core.JsonFactory;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

/**
 * The application's Dagger module. Its adapter, ApplicationModule$$ModuleAdapter, is written by hand
 * like the other adapters of the project and must list the same injects and static injections.
 * injects: every class that is got from the graph or injected into; staticInjections: every class
 * with a $$StaticInjection.
 */
@Module(
    injects = {
        com.prirerex.Android.InAppBrowserActivity.class,
        com.prirerex.Android.MainApplication.class,
        com.prirerex.Android.analytics.AnalyticsAppEvents.class,
        com.prirerex.Android.analytics.AnalyticsTracker.class,
        com.prirerex.Android.analytics.ArticleEvents.class,
        com.prirerex.Android.analytics.BannerEvents.class,
        com.prirerex.Android.analytics.CollectionEvents.class,
        com.prirerex.Android.analytics.OverlayTracker.class,
        com.prirerex.Android.analytics.SearchEvents.class,
        com.prirerex.Android.analytics.VideoOverlayTracker.class,
        com.prirerex.Android.articlemodel.parser.ArticleXmlReader.class,
        com.prirerex.Android.articlemodel.parser.DynamicContentManifestXmlReader.class,
        com.prirerex.Android.articlemodel.parser.FolioXmlReader.class,
        com.prirerex.Android.articlemodel.parser.ManifestJsonParser.class,
        com.prirerex.Android.articlemodel.parser.ManifestJsonReader.class,
        com.prirerex.Android.auth.AuthProgressDialogFactory.class,
        com.prirerex.Android.auth.AuthenticationHandler.class,
        com.prirerex.Android.auth.AuthenticationHandlerFactory.class,
        com.prirerex.Android.auth.AuthenticationModel.class,
        com.prirerex.Android.auth.NativeAuthenticationFragment.class,
        com.prirerex.Android.auth.WebViewAuthenticationFragment.class,
        com.prirerex.Android.browseview.view.BrowseView.class,
        com.prirerex.Android.browseview.view.HtmlCardView.class,
        com.prirerex.Android.browseview.view.HtmlCardWebView.class,
        com.prirerex.Android.browseview.view.ImageCardView.class,
        com.prirerex.Android.browseview.view.UpdatePill.class,
        com.prirerex.Android.chrome.ChromeCustomization.class,
        com.prirerex.Android.chrome.ChromeParser.class,
        com.prirerex.Android.chrome.ChromeTextView.class,
        com.prirerex.Android.collectionview.CollectionActivity.class,
        com.prirerex.Android.collectionview.CollectionFragment.class,
        com.prirerex.Android.collectionview.controller.ArticleViewController.class,
        com.prirerex.Android.collectionview.controller.ArticleViewUtils.class,
        com.prirerex.Android.collectionview.controller.BrowseViewController.class,
        com.prirerex.Android.collectionview.controller.CollectionViewController.class,
        com.prirerex.Android.collectionview.controller.CollectionViewUtils.class,
        com.prirerex.Android.collectionview.controller.FixedLayoutArticleContentViewController.class,
        com.prirerex.Android.collectionview.controller.HtmlArticleContentViewController.class,
        com.prirerex.Android.collectionview.controller.NavigationController.class,
        com.prirerex.Android.collectionview.controller.PdfFitWidthArticleContentViewController.class,
        com.prirerex.Android.collectionview.controller.ViewControllerFactory.class,
        com.prirerex.Android.collectionview.drawer.DrawerItemHolder.class,
        com.prirerex.Android.collectionview.drawer.DrawerView.class,
        com.prirerex.Android.collectionview.gesture.DpsGestureDetector.class,
        com.prirerex.Android.collectionview.gesture.DpsGestureListener.class,
        com.prirerex.Android.collectionview.model.VideoOverlayViewModel.class,
        com.prirerex.Android.collectionview.paywall.MeteringDwellManager.class,
        com.prirerex.Android.collectionview.paywall.PaywallDialogFragment.class,
        com.prirerex.Android.collectionview.pinning.PinCollectionDialogFragment.class,
        com.prirerex.Android.collectionview.pinning.PinManager.class,
        com.prirerex.Android.collectionview.pinning.PinNotificationService.class,
        com.prirerex.Android.collectionview.pinning.PinUtils.class,
        com.prirerex.Android.collectionview.view.CollectionDrawerLayout.class,
        com.prirerex.Android.collectionview.view.InvalidateLifecycleButton.class,
        com.prirerex.Android.collectionview.view.OperationProgressBar.class,
        com.prirerex.Android.collectionview.view.OperationProgressWheel.class,
        com.prirerex.Android.collectionview.view.SplashScreenView.class,
        com.prirerex.Android.configuration.SettingsService.class,
        com.prirerex.Android.content.AssetView.class,
        com.prirerex.Android.content.ContentFactory.class,
        com.prirerex.Android.content.HtmlAssetView.class,
        com.prirerex.Android.content.MediaPlaybackManager.class,
        com.prirerex.Android.content.MemoryManager.class,
        com.prirerex.Android.content.PdfAssetView.class,
        com.prirerex.Android.content.RendererFactory.class,
        com.prirerex.Android.content.ScrollView2D.class,
        com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory.class,
        com.prirerex.Android.content.overlays.BackgroundAudioService.class,
        com.prirerex.Android.content.overlays.CustomVideoControls.class,
        com.prirerex.Android.content.overlays.FullscreenCustomVideoControls.class,
        com.prirerex.Android.content.overlays.FullscreenVideoActivity.class,
        com.prirerex.Android.content.overlays.ImageOverlayView.class,
        com.prirerex.Android.content.overlays.ImagePanOverlayView.class,
        com.prirerex.Android.content.overlays.OverlayFactory.class,
        com.prirerex.Android.content.overlays.VideoOverlayView.class,
        com.prirerex.Android.content.overlays.binding.BindingsFactory.class,
        com.prirerex.Android.content.overlays.binding.OverlayActionTasks.class,
        com.prirerex.Android.content.overlays.binding.OverlayActionTasks.OpenLinkActionTask.class,
        com.prirerex.Android.content.overlays.binding.OverlayActionTasks.ParallelActionTask.class,
        com.prirerex.Android.content.overlays.binding.OverlayBindingActionService.class,
        com.prirerex.Android.content.overlays.web.WebOverlayView.class,
        com.prirerex.Android.downloadmanager.DpsDownloadManager.class,
        com.prirerex.Android.downloadmanager.DpsDownloadRunnableFactory.class,
        com.prirerex.Android.entitlement.DirectEntitlementService.class,
        com.prirerex.Android.entitlement.Entitlement.class,
        com.prirerex.Android.entitlement.EntitlementHelper.class,
        com.prirerex.Android.entitlement.EntitlementService.class,
        com.prirerex.Android.extensibility.application.CQMApplication.class,
        com.prirerex.Android.extensibility.context.CQMContext.class,
        com.prirerex.Android.extensibility.entitlement.CQMEntitlement.class,
        com.prirerex.Android.extensibility.user.CQMUser.class,
        com.prirerex.Android.glide.DpsContentElementFetcher.class,
        com.prirerex.Android.glide.DpsOkHttpFetcher.class,
        com.prirerex.Android.glide.DpsSafeKeyGenerator.class,
        com.prirerex.Android.image.BitmapFactory.class,
        com.prirerex.Android.image.BitmapPool.class,
        com.prirerex.Android.library.settings.AcknowledgementActivity.class,
        com.prirerex.Android.library.settings.SettingsActivity.class,
        com.prirerex.Android.library.settings.SettingsFragment.class,
        com.prirerex.Android.library.settings.StorageSelectorFragment.class,
        com.prirerex.Android.logging.LoggingService.class,
        com.prirerex.Android.model.Article.class,
        com.prirerex.Android.model.Banner.class,
        com.prirerex.Android.model.CardTemplate.class,
        com.prirerex.Android.model.Collection.class,
        com.prirerex.Android.model.CollectionChunks.class,
        com.prirerex.Android.model.ContentElement.class,
        com.prirerex.Android.model.DistilledCardTemplate.class,
        com.prirerex.Android.model.DynamicBanner.class,
        com.prirerex.Android.model.Entity.class,
        com.prirerex.Android.model.FilteredCollection.class,
        com.prirerex.Android.model.FilteredCollectionChunks.class,
        com.prirerex.Android.model.FilteredCollectionData.class,
        com.prirerex.Android.model.Layout.class,
        com.prirerex.Android.model.PagedChunk.class,
        com.prirerex.Android.model.Publication.class,
        com.prirerex.Android.model.SharedResource.class,
        com.prirerex.Android.model.factory.EntityFactory.class,
        com.prirerex.Android.model.joins.ArticleSharedResource.class,
        com.prirerex.Android.model.joins.CollectionElement.class,
        com.prirerex.Android.model.joins.DynamicBannerSharedResource.class,
        com.prirerex.Android.model.joins.LayoutCardTemplate.class,
        com.prirerex.Android.model.joins.UnversionedReference.class,
        com.prirerex.Android.model.preflight.MasterAccount.class,
        com.prirerex.Android.model.preflight.PreflightPublication.class,
        com.prirerex.Android.model.vo.ArticleDescriptor.class,
        com.prirerex.Android.model.vo.BannerDescriptor.class,
        com.prirerex.Android.model.vo.CollectionDescriptor.class,
        com.prirerex.Android.model.vo.DynamicBannerDescriptor.class,
        com.prirerex.Android.model.vo.LinkDescriptor.class,
        com.prirerex.Android.model.vo.PublicationDescriptor.class,
        com.prirerex.Android.operation.OperationFactory.class,
        com.prirerex.Android.operation.OperationManager.class,
        com.prirerex.Android.operation.PersistenceUtils.class,
        com.prirerex.Android.operation.PurchaseOperation.class,
        com.prirerex.Android.operation.RefreshEntitlementsOperation.class,
        com.prirerex.Android.operation.RefreshOffersOperation.class,
        com.prirerex.Android.operation.SignInOperation.class,
        com.prirerex.Android.operation.SignOutOperation.class,
        com.prirerex.Android.operation.VersionedEntityMimeTypes.class,
        com.prirerex.Android.operation.collection.CollectionElementsDownloadOperationBucket.class,
        com.prirerex.Android.operation.collection.CollectionLoadElementsOperation.class,
        com.prirerex.Android.operation.collection.CollectionLoadMoreElementsOperation.class,
        com.prirerex.Android.operation.collection.CollectionShellInPlaceUpdateOperation.class,
        com.prirerex.Android.operation.download.ApplicationDownloadManager.class,
        com.prirerex.Android.operation.download.CollectionDownloadManager.class,
        com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperation.class,
        com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperationBucket.class,
        com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperationList.class,
        com.prirerex.Android.operation.download.DynamicContentUpdateAndDownloadOperationList.class,
        com.prirerex.Android.operation.download.DynamicContentUpdateOperationList.class,
        com.prirerex.Android.operation.download.ManifestJsonDownloadOperation.class,
        com.prirerex.Android.operation.download.ManifestJsonParseOperation.class,
        com.prirerex.Android.operation.download.ManifestXmlDownloadOperation.class,
        com.prirerex.Android.operation.download.ManifestXmlParseOperation.class,
        com.prirerex.Android.operation.download.RefreshProductIdsOperation.class,
        com.prirerex.Android.operation.download.SetSharedResourcesOperation.class,
        com.prirerex.Android.operation.download.SharedResourceDownloadOperation.class,
        com.prirerex.Android.operation.download.SharedResourceDownloadOperationList.class,
        com.prirerex.Android.operation.download.SharedResourceJsonDownloadOperation.class,
        com.prirerex.Android.operation.download.SharedResourceJsonParseOperation.class,
        com.prirerex.Android.operation.download.SharedResourcesDownloadOperationBucket.class,
        com.prirerex.Android.operation.download.SharedResourcesDownloadOperationList.class,
        com.prirerex.Android.operation.helpers.CollectionDependencyHelper.class,
        com.prirerex.Android.operation.pinning.ClearPinFlagsOperation.class,
        com.prirerex.Android.operation.pinning.PinCollectionArticlesOperation.class,
        com.prirerex.Android.operation.pinning.PinCollectionBrowsePageOperation.class,
        com.prirerex.Android.operation.pinning.PinCollectionDynamicBannersOperationList.class,
        com.prirerex.Android.operation.pinning.PinCollectionOperationList.class,
        com.prirerex.Android.operation.pinning.PinCollectionPagedChunksOperation.class,
        com.prirerex.Android.operation.pinning.SetPinInProgressOperation.class,
        com.prirerex.Android.operation.pinning.SetPinnedOperation.class,
        com.prirerex.Android.operation.pinning.SetPinnedWithErrorOperation.class,
        com.prirerex.Android.operation.pinning.UnpinCollectionOperation.class,
        com.prirerex.Android.operation.pinning.UnpinCollectionOperationList.class,
        com.prirerex.Android.operation.prefetch.PrefetchCardOperationList.class,
        com.prirerex.Android.operation.purge.CollectionPurgeOperation.class,
        com.prirerex.Android.operation.purge.DynamicContentPurgeOperation.class,
        com.prirerex.Android.operation.purge.PurgeManager.class,
        com.prirerex.Android.operation.purge.SharedResourcePurgeOperation.class,
        com.prirerex.Android.operation.purge.UpdateAccessedTimeOperation.class,
        com.prirerex.Android.operation.refresh.CollectionRefreshOperation.class,
        com.prirerex.Android.operation.refresh.EntityRefreshOperation.class,
        com.prirerex.Android.operation.refresh.LayoutRefreshOperation.class,
        com.prirerex.Android.operation.refresh.SearchRefreshOperation.class,
        com.prirerex.Android.operation.update.CollectionSharedResourceUpdateCheckOperation.class,
        com.prirerex.Android.operation.update.CollectionSharedResourceUpdateCheckOperationBucket.class,
        com.prirerex.Android.operation.update.CollectionUpdateCheckOperation.class,
        com.prirerex.Android.operation.update.CollectionVisibilityCheckOperation.class,
        com.prirerex.Android.operation.update.EntityUpdateCheckOperation.class,
        com.prirerex.Android.operation.update.PublicationUpdateCheckOperation.class,
        com.prirerex.Android.operation.update.SharedResourceUpdateCheckOperation.class,
        com.prirerex.Android.pdf.MuPdfLibrary.class,
        com.prirerex.Android.pdf.PdfManager.class,
        com.prirerex.Android.persistence.ApplicationOpenHelper.class,
        com.prirerex.Android.persistence.ModelObjectCache.class,
        com.prirerex.Android.persistence.PersistenceManager.class,
        com.prirerex.Android.persistence.UpgradeHelper.class,
        com.prirerex.Android.placeholder.TestDpsDownloadTaskFragment.class,
        com.prirerex.Android.placeholder.TestService.class,
        com.prirerex.Android.placeholder.TestSettingsFragment.class,
        com.prirerex.Android.placeholder.peekaboo.PeekabooManager.class,
        com.prirerex.Android.preflightview.PreflightDrawerActivity.class,
        com.prirerex.Android.preflightview.PreflightLoginActivity.class,
        com.prirerex.Android.preflightview.PreflightModel.class,
        com.prirerex.Android.preflightview.PreflightProfileActivity.class,
        com.prirerex.Android.preflightview.PreflightProjectsAdapter.class,
        com.prirerex.Android.preflightview.PreflightProjectsFragment.class,
        com.prirerex.Android.proofing.ProofingService.class,
        com.prirerex.Android.proofing.ProofingUtils.class,
        com.prirerex.Android.purchasing.PurchasingService.class,
        com.prirerex.Android.push.DpsFcmListenerService.class,
        com.prirerex.Android.push.PushService.class,
        com.prirerex.Android.push.RegistrationIntentService.class,
        com.prirerex.Android.signal.SignalFactory.class,
        com.prirerex.Android.signal.collection.SignalingArrayList.class,
        com.prirerex.Android.signal.collection.SignalingHashMap.class,
        com.prirerex.Android.socialshare.SocialShareService.class,
        com.prirerex.Android.utils.ActivityLifecycleService.class,
        com.prirerex.Android.utils.AlertUtils.class,
        com.prirerex.Android.utils.AmasParser.class,
        com.prirerex.Android.utils.ArticlesJsonParser.class,
        com.prirerex.Android.utils.AssetUtils.class,
        com.prirerex.Android.utils.BackdoorUtils.class,
        com.prirerex.Android.utils.BitmapUtils.class,
        com.prirerex.Android.utils.DatabaseUtils.class,
        com.prirerex.Android.utils.DeviceUtils.class,
        com.prirerex.Android.utils.DownloadAndParseArticlesJsonOperation.class,
        com.prirerex.Android.utils.EntityDeliveryServiceParser.class,
        com.prirerex.Android.utils.ExceptionUtils.class,
        com.prirerex.Android.utils.ExtensibilityUtils.class,
        com.prirerex.Android.utils.ExternalIntentHandler.class,
        com.prirerex.Android.utils.FileUtils.class,
        com.prirerex.Android.utils.FontUtils.class,
        com.prirerex.Android.utils.HttpUtils.class,
        com.prirerex.Android.utils.MediaUtils.class,
        com.prirerex.Android.utils.NetworkUtils.class,
        com.prirerex.Android.utils.NotificationHelper.class,
        com.prirerex.Android.utils.PdfUtils.class,
        com.prirerex.Android.utils.PreferencesService.class,
        com.prirerex.Android.utils.SharedPreferencesFactory.class,
        com.prirerex.Android.utils.SharedResourceUtils.class,
        com.prirerex.Android.utils.StorageLocation.class,
        com.prirerex.Android.utils.StorageLocationFactory.class,
        com.prirerex.Android.utils.StorageUtils.class,
        com.prirerex.Android.utils.TimeUtils.class,
        com.prirerex.Android.utils.UriUtils.class,
        com.prirerex.Android.utils.ViewUtils.class,
        com.prirerex.Android.utils.concurrent.BackgroundExecutor.class,
        com.prirerex.Android.utils.concurrent.NetworkExecutor.class,
        com.prirerex.Android.utils.concurrent.ThreadUtils.class,
        com.prirerex.Android.utils.factories.ScrollerFactory.class,
        com.prirerex.Android.utils.factories.StreamFactory.class,
        com.prirerex.Android.utils.factories.ViewFactory.class,
        com.prirerex.Android.web.WebViewUtils.class,
        com.prirerex.Android.webview.DpsCordovaWebViewFactory.class,
        com.prirerex.Android.webview.DpsPluginJSInterceptor.class,
        com.prirerex.Android.webview.DpsSystemWebView.class,
        com.prirerex.Android.webview.DpsSystemWebViewClient.class,
        com.prirerex.Android.webview.DpsWebViewJavascriptInterface.class,
        com.prirerex.Android.webview.InAppBrowserClient.class,
        com.prirerex.Android.webview.InAppBrowserFragment.class,
        com.prirerex.Android.webview.JavascriptEventToViewerGesture.class,
        com.prirerex.Android.webview.JupiterHtmlContract.class,
        com.prirerex.Android.webview.WebViewClientFactory.class
    },
    staticInjections = {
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
    }
)
public class ApplicationModule {
    // The single source for every framework-derived binding. It is final and set once, so all
    // providers read the same application for the life of the module.
    private final MainApplication _application;

    // The application must be passed in because the module has no no-argument constructor, so
    // Dagger cannot create it. With a null application, the Context, Resources and ObjectGraph
    // providers throw NullPointerException when they run, while the two application providers hand
    // null to the classes being injected.
    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    // Not @Singleton, so getApplicationContext() is called again for every injection that needs a
    // Context.
    @Provides
    Context provideContext() {
        // Returns the application's context rather than an activity's. The bound Context therefore
        // lives as long as the application, and holding it in long-lived objects does not keep an
        // activity alive.
        return _application.getApplicationContext();
    }

    // Bound under the plain framework type, so code that only needs Application can depend on it
    // without naming MainApplication.
    @Provides
    Application provideApplication() {
        // Returns the stored reference itself, so it is the same object the MainApplication
        // binding returns.
        return _application;
    }

    // Exposes the same object under its concrete type for classes that declare a MainApplication
    // dependency. Without it, those classes would find no binding, because Dagger matches types
    // exactly.
    @Provides
    MainApplication provideMainApplication() {
        // Returns the stored reference unchanged, with no copy or wrapper.
        return _application;
    }

    // Not @Singleton: the Resources are looked up again at each injection rather than captured
    // once when the graph is built.
    @Provides
    Resources provideResources() {
        // Whatever the application returns at the moment of injection is what the injected class
        // receives.
        return _application.getResources();
    }

    // Provides the graph the application holds when the injection happens. Because this is not
    // @Singleton, a later change to the application's graph is seen by later injections.
    @Provides
    ObjectGraph provideObjectGraph() {
        // If this runs before the application has stored its graph, the injected value is whatever
        // getApplicationGraph returns at that point.
        return _application.getApplicationGraph();
    }

    // A Jackson JsonFactory can be reused and shared across threads once configured, so one
    // instance per graph serves every parser.
    @Provides @Singleton
    JsonFactory provideJsonFactory() {
        // Created with Jackson's default settings; no features are enabled or disabled here.
        return new JsonFactory();
    }

    // OkHttp clients are meant to be shared so that connections and threads are reused; @Singleton
    // keeps one client per graph.
    @Provides @Singleton
    OkHttpClient provideOkHttpClient() {
        // Built with OkHttp's defaults: no custom timeouts, interceptors or cache are configured
        // here.
        return new OkHttpClient();
    }

    // @Singleton makes every class that injects ReferralMetrics share one instance, so they all
    // see the same state.
    @Provides @Singleton
    ReferralMetrics provideReferralMetrics() {
        // Plain construction with no arguments; the single instance is kept by the graph, not by
        // this module.
        return new ReferralMetrics();
    }

    // No object is created here. The EntitlementService that the graph resolves is returned as the
    // AuthenticationProvider, so both keys lead to the same implementation. Because the method is
    // not @Singleton, whether all requesters share one instance depends on how EntitlementService
    // is bound.
    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        // This return compiles only while EntitlementService is assignable to
        // AuthenticationProvider. If that type relationship changes, this provider has to
        // construct a provider of its own.
        return entitlementService;
    }
}
