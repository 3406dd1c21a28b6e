/*
 * Singleton factory that holds the injected app services and builds the collection screen's
 * controllers, contexts and managers, passing each one only the services it needs.
 * createEntityViewController picks a controller from the runtime type of an element's content.
 * createArticleContentViewController picks one of three article renderers from the HTML check and
 * the fit-to-screen flag. createCollectionContext hands the factory itself to the context, so the
 * context can use the same factory later. Every create method reads the injected fields, so it
 * must only be called on an instance that Dagger has injected. An instance made with a bare new
 * would pass nulls on to the controllers.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.analytics.ArticleEvents;
import com.prirerex.Android.analytics.BannerEvents;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.analytics.SearchEvents;
import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.CollectionFragment;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.paywall.MeteringDwellManager;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.collectionview.view.CollectionView;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.content.overlays.binding.OverlayBindingActionService;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.download.ApplicationDownloadManager;
import com.prirerex.Android.operation.download.CollectionDownloadManager;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class used to hand out CollectionActivity sub controller objects.
 */
@Singleton
public class ViewControllerFactory {

    /**
     * Fields are package-private rather than private so the generated adapter in this package can
     * assign them directly.
     */
    @Inject
    SignalFactory _signalFactory;

    @Inject
    ArticleViewUtils _articleViewUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ViewFactory _viewFactory;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    ArticleEvents _articleEvents;

    @Inject
    BannerEvents _bannerEvents;

    @Inject
    ReferralMetrics _referralMetrics;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    AuthenticationModel _authenticationModel;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    PurgeManager _purgeManager;

    @Inject
    SearchEvents _searchEvents;

    @Inject
    PinManager _pinManager;

    @Inject
    FontUtils _fontUtils;

    @Inject
    ChromeCustomization _chromeCustomization;

    /**
     * Dagger calls this empty constructor and only afterwards sets the fields, so no field may be
     * read here.
     */
    @Inject
    public ViewControllerFactory() {
    }

    /**
     * Dispatches on the content element's runtime type. An Article becomes an
     * ArticleViewController, which receives the cast article plus directOpentoUtb. A Collection
     * becomes a BrowseViewController, which ignores directOpentoUtb but takes the largest set of
     * services. Any other type is rejected. A null content element fails both instanceof tests,
     * and getClass() in the else branch then throws NullPointerException, not
     * IllegalArgumentException.
     */
    public AbstractEntityViewController createEntityViewController(CollectionContext collectionContext, CollectionElement collectionElement, int collectionElementIndex, int lastFocusIndex, boolean directOpentoUtb, boolean preventDownloads) {
        ContentElement<?> referencedEntity = collectionElement.getContentElement();

        AbstractEntityViewController result;
        if (referencedEntity instanceof Article) {
            result =
                new ArticleViewController(collectionContext, collectionElement, (Article) referencedEntity, collectionElementIndex, lastFocusIndex, directOpentoUtb, preventDownloads, _viewFactory, _executor, _threadUtils, _deviceUtils, _signalFactory, _articleViewUtils);
        } else if (referencedEntity instanceof Collection) {
            result =
                new BrowseViewController(collectionContext, collectionElement, collectionElementIndex, lastFocusIndex, preventDownloads, _threadUtils, _executor, _settingsService, _deviceUtils, _viewFactory, _networkUtils, _collectionEvents, _articleEvents, _bannerEvents, _signalFactory, _purgeManager, _authenticationModel, _searchEvents, _pinManager, _chromeCustomization);
        } else {
            // The message gives only the simple class name of the unsupported content type.
            throw new IllegalArgumentException("Unhandled collection element type: " + referencedEntity.getClass().getSimpleName());
        }

        return result;
    }

    /**
     * The order of tests decides the renderer. The HTML check runs first, so HTML content gets the
     * HTML controller even when it is a fit-to-screen Article. Only Articles flagged fit-to-screen
     * get the fixed-layout controller, which is the only branch that receives preventDownloads.
     * Everything else goes to the PDF fit-width controller, including non-Article dynamic content
     * and Articles that are not fit-to-screen.
     */
    public AbstractArticleContentViewController createArticleContentViewController(CollectionContext collectionContext, DynamicContentContext articleContext, int collectionElementIndex, boolean preventDownloads) {
        DynamicContent dynamicContent = articleContext.getDynamicContent();

        AbstractArticleContentViewController articleContentViewController;
        if (_articleViewUtils.isHtmlArticle(dynamicContent)) {
            articleContentViewController = new HtmlArticleContentViewController(collectionContext, articleContext, collectionElementIndex, _signalFactory, _collectionEvents, _articleEvents);
        } else if (dynamicContent instanceof Article && ((Article)dynamicContent).isFitToScreen()) {
            articleContentViewController = new FixedLayoutArticleContentViewController(collectionContext, articleContext, collectionElementIndex, preventDownloads, _signalFactory, _collectionEvents, _articleEvents);
        } else {
            articleContentViewController = new PdfFitWidthArticleContentViewController(collectionContext, articleContext, collectionElementIndex, _signalFactory, _collectionEvents, _articleEvents);
        }

        return articleContentViewController;
    }

    /**
     * Uses no injected service; every collaborator comes from the caller.
     */
    public CollectionViewController createCollectionViewController(CollectionActivity collectionActivity, HudViewController hudViewController, CollectionFragment collectionFragment, CollectionView collectionView, LoadAt loadAt) {
        return new CollectionViewController(collectionActivity, hudViewController, collectionFragment, collectionView, loadAt);
    }

    public HudViewController createHudViewController(CollectionActivity collectionActivity) {
        // The HUD controller takes no collection context, only the activity and thirteen injected
        // services.
        return new HudViewController(collectionActivity, _threadUtils, _referralMetrics, _executor, _networkUtils, _entitlementService, _authenticationModel, _viewFactory, _preferencesService, _deviceUtils, _searchEvents, _fontUtils, _chromeCustomization);
    }

    public CollectionContext createCollectionContext(CollectionActivity collectionActivity, HudViewController hudViewController, CollectionElement collectionElement, UnversionedReference<Publication> publicationReference, CollectionElement drawerCollectionElement, CollectionFragment collectionFragment, ApplicationDownloadManager applicationDownloadManager, boolean directOpenTo) {
        // Passes this factory into the context, so controllers built later through that context
        // use the same injected services.
        return new CollectionContext(collectionActivity, hudViewController, collectionElement, publicationReference, drawerCollectionElement, collectionFragment, applicationDownloadManager, this, directOpenTo);
    }

    public OverlayBindingActionService createOverlayBindingActionService(CollectionFragment collectionFragment) {
        return new OverlayBindingActionService(_executor, collectionFragment);
    }

    public CollectionDownloadManager createCollectionDownloadManager(Collection collection, CollectionScrollPositionManager scrollPositionManager) {
        // The boolean argument is fixed to true for every download manager this factory creates.
        return new CollectionDownloadManager(collection, true, scrollPositionManager, _signalFactory);
    }

    public MeteringDwellManager createMeteringDwellManager(CollectionContext collectionContext, CollectionScrollPositionManager scrollPositionManager) {
        // Pairs the context with a scroll-position manager; the caller typically gets that manager
        // from createCollectionScrollPositionManager.
        return new MeteringDwellManager(collectionContext, scrollPositionManager);
    }

    public CollectionScrollPositionManager createCollectionScrollPositionManager(CollectionElement referentCollectionElement, Collection collection, CollectionScrollPositionManager.ScrollPositionManagerMode mode, boolean directOpenTo) {
        // Only the signal factory comes from injection; mode and directOpenTo are supplied by the
        // caller.
        return new CollectionScrollPositionManager(referentCollectionElement, collection, mode, _signalFactory, directOpenTo);
    }

}
