/*
 * Hosts one HTML article in a web view and drives it from the collection view's focus distance and
 * lifecycle states. The constructor injects dependencies, computes the article's HTML Uri once,
 * and registers three signal handlers (fragment started, collection element changed, named anchor
 * changed), which unloadController removes again while also releasing the web view.
 * setContentLifecycle creates the HtmlAssetView lazily on the first state other than EXIT_FAR and
 * then forwards each state to its lifecycle delegate. Focus changes trigger analytics tracking,
 * and leaving focus or unloading persists the collection element in the background.
 */
package com.prirerex.Android.collectionview.controller;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.analytics.ArticleEvents;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.content.ContentFactory;
import com.prirerex.Android.content.HtmlAssetView;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.ChangeSignalMessage;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.webview.DpsAbstractWebView;

import java.util.List;

import javax.inject.Inject;

public class HtmlArticleContentViewController extends AbstractArticleContentViewController implements DpsAbstractWebView.ScrollListener {
    private final DynamicContentContext _contentContext;
    private final Uri _webViewUri;

    /**
     * Zero means this is the focused article; any other value means it is not. It starts at
     * MAX_VALUE until the constructor stores the real distance.
     */
    protected int _distanceFromFocusArticle = Integer.MAX_VALUE;

    private final Signal.Handler<Void> _fragmentStartedHandler;
    /**
     * Always the view returned by getView; it holds the web view only while _htmlAssetView is
     * non-null.
     */
    private final HtmlAssetViewContainer _webViewContainer;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;

    @Inject ArticleViewUtils _articleViewUtils;
    @Inject ContentFactory _contentFactory;

    /**
     * Null until the first lifecycle state other than EXIT_FAR, and null again after
     * unloadController.
     */
    private HtmlAssetView _htmlAssetView = null;

    public HtmlArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext, int distanceFromFocusArticle, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(collectionContext, signalFactory);
        // Injection has to run before _articleViewUtils is used two lines down, otherwise that
        // field is still null here.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _contentContext = contentContext;
        _distanceFromFocusArticle = distanceFromFocusArticle;

        // Computed once per controller; setContentLifecycle reuses this Uri each time it recreates
        // the asset view.
        _webViewUri = _articleViewUtils.getDynamicContentHtmlUri(_contentContext.getDynamicContent());
        _webViewContainer = new HtmlAssetViewContainer(collectionContext.getActivity());

        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;

        // Track focus once the fragment has started
        _fragmentStartedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void data) {
                // Only the focused article re-tracks the collection open and the article view when
                // the fragment starts again.
                if (_distanceFromFocusArticle == 0) {
                    onFocus();
                }
            }
        };
        // Each of these three registrations is undone in unloadController, which removes the same
        // handler instances.
        _collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);
        _contentContext.getCollectionElement().getChangedSignal().add(_positionChangedHandler);
        _contentContext.getDynamicContent().getNamedAnchorChangedSignal().add(_namedAnchorChangedHandler);

        // An article created already in focus tracks at once rather than waiting for a later focus
        // change.
        if (_distanceFromFocusArticle == 0) {
            onFocus();
        }
    }

    @Override
    public View getView() {
        return _webViewContainer;
    }

    @Override
    public void setMaxDimensions( Dimension maxDimensions, int viewableElementIndex ) {
        super.setMaxDimensions( maxDimensions, viewableElementIndex );

        // Jupiter HTML articles fill their parent; other articles are scaled to fit inside
        // maxDimensions while keeping their aspect ratio.
        if ( _articleViewUtils.isJupiterHtmlArticle( _contentContext.getDynamicContent() ) ) {
            _webViewContainer.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        }
        else if ( maxDimensions != null ) {
            // The cast assumes the dynamic content is an Article whenever it is not a Jupiter HTML
            // article.
            Dimension articleDimensions = ( (Article) _contentContext.getDynamicContent() ).getDimensions();

            float w = (float) maxDimensions.width / articleDimensions.width;
            float h = (float) maxDimensions.height / articleDimensions.height;

            // Taking the smaller ratio makes both sides fit: max 1000x1000 and article 500x1000
            // give w=2, h=1, scale 1, so the size is 500x1000.
            float scale = Math.min( w, h );
            // The casts truncate toward zero, so with a max of 1024x768 and an article of
            // 2048x1536 (scale 0.5) the result is 1024x768.
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams( ( (int) ( scale * articleDimensions.width ) ), (int) ( scale * articleDimensions.height ) );
            _webViewContainer.setLayoutParams( params );
        }
    }

    @Override
    public void unloadController() {
        // Persist changes so far
        _contentContext.getCollectionElement().backgroundPersist();

        // The view teardown is skipped when no asset view exists, which makes a second unload
        // cheap for this part.
        if ( _htmlAssetView != null ) {
            _htmlAssetView.removeScrollListener( this );
            _htmlAssetView.getLifecycleDelegate().onExitFar();
            _htmlAssetView.releaseWebView();
            _htmlAssetView = null;
            _webViewContainer.removeAllViews();
        }

        // Clean up Signal handlers
        _collectionContext.getFragment().getStartedSignal().remove( _fragmentStartedHandler );
        _contentContext.getCollectionElement().getChangedSignal().remove( _positionChangedHandler );
        _contentContext.getDynamicContent().getNamedAnchorChangedSignal().remove( _namedAnchorChangedHandler );
    }

    @Override
    public void setDistanceFromFocusArticle(int distance, boolean visibleToUser) {
        // Have we changed from an initial focus article?
        if (_distanceFromFocusArticle == 0 && distance != 0) {
            // Persist the previously focused article
            _contentContext.getCollectionElement().backgroundPersist();

        // Have we changed the focus article?
        } else if (_distanceFromFocusArticle != distance && distance == 0) {
            // For example, a move from distance 2 to distance 0 tracks the open and the view. A
            // move from 0 to 1 only persists.
            onFocus();
        }

        // Store current article focused
        _distanceFromFocusArticle = distance;
        _visibleToUser = visibleToUser;
    }

    @Override
    public void setFragmentAdded(boolean isFragmentAdded) {
        // Notify disappearance when a visible, loaded fragment is removed
        if ( _isFragmentAdded  &&  !isFragmentAdded  &&  _visibleToUser  &&  _htmlAssetView != null  &&  _htmlAssetView.hasLoadCompleted() ) {
            _htmlAssetView.dispatchOnDisappear();
        }

        super.setFragmentAdded( isFragmentAdded );
    }

    /**
     * The collection open is tracked only when the context has a parent collection element. The
     * article view is always tracked.
     */
    private void onFocus() {
        // track collection open
        CollectionElement parentElement = _collectionContext.getCollectionElement();
        if (parentElement != null) {
            _collectionEvents.trackOpen(parentElement, _collectionContext);
        }

        // track article view
        _articleEvents.trackView(_contentContext.getCollectionElement());
    }

    @Override
    public void setImmediateVisibility(boolean visibleToUser) {
    }

    @Override
    public void onLifecycleUpdateStarting() {
    }

    @Override
    public boolean addMemoryEstimate(WindowLocation location) {
        // Returns true without recording any estimate against location.
        return true;
    }

    @Override
    public void updateWindowSize(WindowSize maxSize) {
        // Consume the center from the query
        maxSize.consumeCenterLocation();
    }

    @Override
    public void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state) {
        // EXIT_FAR does the full unload, including removing the signal handlers registered in the
        // constructor.
        if (state == IContentLifecycle.LifecycleState.EXIT_FAR) {
            unloadController();

        } else {
            // The asset view is built only once per load; later states reuse it until EXIT_FAR
            // clears it.
            if (_htmlAssetView == null) {
                _htmlAssetView = _contentFactory.getContentForHtmlUri(_collectionContext, _contentContext, _webViewUri, ( (Article) _contentContext.getDynamicContent() ).isMigrated() );
                WebView webView = (WebView) _htmlAssetView.getView();
                // When caching is disabled, the web view's cache is cleared, disk files included,
                // before it loads the article.
                if ( !_contentContext.isWebViewCachingEnabled() ) {
                    webView.clearCache( true );
                }
                webView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

                // The scroll listener is removed again in unloadController.
                _htmlAssetView.addScrollListener( this );
                _webViewContainer.addView( webView );

                // The handler is registered and then dispatched once by hand, so content that is
                // already FULL becomes ready without waiting for a signal.
                _htmlAssetView.getLifecycleDelegate().addReadyToDisplayHandler( _readyHandler );
                _readyHandler.onDispatch( _htmlAssetView );
            }

            // EXIT_FAR never reaches this switch because the branch above handles it, so the
            // default case catches only states that are not listed.
            switch (state) {
                case IN_VIEW:
                    _htmlAssetView.getLifecycleDelegate().onInView();
                    break;

                case NEAR:
                    _htmlAssetView.getLifecycleDelegate().onNear(0, location);
                    break;

                case FAR:
                    _htmlAssetView.getLifecycleDelegate().onFar(0, location);
                    break;

                case OUTSIDE:
                    _htmlAssetView.getLifecycleDelegate().onOutside();
                    break;

                default:
                    throw new IllegalStateException("Unhandled lifecycle state: " + state);
            }
        }
    }

    @Override
    public void setContentScaleToDefault() {
    }

    @Override
    public void onScrollEnd( DpsAbstractWebView.Direction yDirection ) {
        // Only vertical scrolls are tracked. Other directions are ignored.
        if ( yDirection == DpsAbstractWebView.Direction.DOWN  ||  yDirection == DpsAbstractWebView.Direction.UP ) {
            _articleEvents.trackScroll( _contentContext.getCollectionElement() );
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();

        // Forward save to HtmlAssetView
        if ( _htmlAssetView != null ) {
            // A bundle is created only when there is view state to save, so the result is still
            // null when the super call returns null and no asset view exists.
            if ( state == null ) {
                state = new Bundle();
            }

            _htmlAssetView.saveState( state );
        }

        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "HtmlArticleContentViewController(%x).onSaveInstanceState(%x)", hashCode(), state != null ? state.hashCode() : 0 );
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "HtmlArticleContentViewController(%x).onRestoreInstanceState(%x)", hashCode(), savedInstanceState != null ? savedInstanceState.hashCode() : 0 );

        // State is handed to the asset view only when both the view and the bundle exist.
        if ( _htmlAssetView != null  &&  savedInstanceState != null ) {
            _htmlAssetView.restoreState( savedInstanceState );
        }
    }

    /**
     * Gives the web view a size that ignores its own measurement. Each child is measured with
     * AT_MOST the container's spec sizes and then laid out over the container's full bounds.
     */
    private static class HtmlAssetViewContainer extends ViewGroup {
        public HtmlAssetViewContainer(Activity activity) {
            super(activity);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // The container takes the spec sizes as given, whatever the spec mode: an 800x600 spec
            // gives 800x600.
            setMeasuredDimension(widthSize, heightSize);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getWidth();
            int height = getHeight();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // GONE children are skipped. Every other child is laid out at 0,0 to width,height,
                // for example 0,0,800,600.
                if (child.getVisibility() != View.GONE) {
                    child.layout(0, 0, width, height);
                }
            }
        }
    }

    private final Signal.Handler<IContent> _readyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent data) {
            // Readiness is reported only at the FULL ready state. After that, the last saved
            // scroll position is restored.
            if ( data.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL ) {
                setReadyToDisplay(true);
                if ( _htmlAssetView != null ) {
                    _htmlAssetView.scrollToLastSavedPosition();
                }
            }
        }
    };

    private final Signal.Handler<ChangeSignalMessage<String>> _namedAnchorChangedHandler = new Signal.Handler<ChangeSignalMessage<String>>() {
        @Override
        public void onDispatch(ChangeSignalMessage<String> message) {
            Object sender = message.getSender();
            // Only Article senders are handled. getAndResetNamedAnchor consumes the anchor, so it
            // is read only while an asset view exists to navigate.
            if ( sender instanceof Article ) {
                if ( _htmlAssetView != null ) {
                    String fragment = ( (Article) sender ).getAndResetNamedAnchor();
                    _htmlAssetView.navToNamedAnchor( fragment );
                }
            }
        }
    };

    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _positionChangedHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
        @Override
        public void onDispatch( List<PropertyChange<CollectionElement>> changes ) {
            for ( PropertyChange<CollectionElement> change : changes ) {
                // Only scrollPosition changes matter here. The origin is cast to a
                // ScrollDescriptor without a type check.
                if ( "scrollPosition".equals( change.getPropertyName() ) ) {
                    NavigationController.ScrollDescriptor desc = (NavigationController.ScrollDescriptor) change.getOrigin();
                    // Changes caused by this controller's own asset view are skipped, so the view
                    // does not scroll itself back in a loop.
                    if ( desc.caller != _htmlAssetView) {
                        if ( _htmlAssetView != null ) {
                            _htmlAssetView.scrollToLastSavedPosition();
                        }
                    }
                }
            }
        }
    };
}
