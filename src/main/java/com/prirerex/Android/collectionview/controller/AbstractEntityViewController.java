package com.prirerex.Android.collectionview.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.browseview.view.UpdatePill;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.paywall.PaywallView;
import com.prirerex.Android.collectionview.view.EntityView;
import com.prirerex.Android.collectionview.view.SplashScreenView;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

public abstract class AbstractEntityViewController
{
    @Inject PreferencesService _preferencesService;
    @Inject AuthenticationModel _authenticationModel;
    @Inject ChromeCustomization _chromeCustomization;

    public AbstractEntityViewController(
            final CollectionContext context,
            final CollectionElement collectionElement,
            final ContentElement contentElement,
            final int distanceFromFocusElement,
            final int viewableElementIndex,
            final boolean preventContentLoading,
            final ViewFactory viewFactory,
            final BackgroundExecutor backgroundExecutor,
            final ThreadUtils threadUtils,
            final DeviceUtils deviceUtils,
            final SignalFactory signalFactory)
    {
        if (context == null)
            throw new IllegalArgumentException("Context must not be null");

        _collectionContext = context;
        _distanceFromFocusElement = distanceFromFocusElement;
        _viewableElementIndex = viewableElementIndex;
        _preventContentLoading = preventContentLoading;
        _viewFactory = viewFactory;
        _backgroundExecutor = backgroundExecutor;
        _threadUtils = threadUtils;
        _deviceUtils = deviceUtils;
        _collectionElement = collectionElement;
        _finishedDownloadingSignal = signalFactory.createSignal();
        _finishedLoadingSignal = signalFactory.createSignal();
        _finishedLayoutSignal = signalFactory.createSignal();

        setContentElement(contentElement);
    }

    public void unloadController()
    {
        if (_isDestroyed)
            throw new IllegalStateException("Controller is already destroyed. Should not be destroyed twice.");

        _isDestroyed = true;
        _distanceFromFocusElement = Integer.MAX_VALUE;
        _isVisible = false;
    }

    void setMaxDimensions(final Dimension maxDimensions, final int viewableElementIndex)
    {
        if (maxDimensions != null)
        {
            if (!maxDimensions.equals(_maxDimension) || _viewableElementIndex != viewableElementIndex)
            {
                _maxDimension = maxDimensions;
                final FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(_maxDimension.width, _maxDimension.height);

                params.leftMargin = _maxDimension.width * viewableElementIndex;
                final View view = getView();
                view.setLayoutParams(params);
            }
        }
        if (_viewableElementIndex != viewableElementIndex)
            _viewableElementIndex = viewableElementIndex;
    }

    void setDistanceFromFocusCollectionElement(final int distanceFromFocusCollectionElement,
                                               final boolean visibleToUser)
    {
        _isVisible = visibleToUser;
        if (distanceFromFocusCollectionElement != _distanceFromFocusElement)
        {
            _distanceFromFocusElement = distanceFromFocusCollectionElement;
            if (_distanceFromFocusElement == 0 && _isFragmentAdded)
                _collectionContext.getHudViewController().setFocusContent(_collectionElement, _contentElement);
        }
    }

    public void setFragmentAdded(final boolean isFragmentAdded)
    {
        _isFragmentAdded = isFragmentAdded;
    }

    void updateFlattenedArticlePosition(final int distanceFromCurrentEntity)
    {
        // Does nothing by default; subclasses may override.
    }

    protected void setContentElement(final ContentElement contentElement)
    {
        if (_contentElement != contentElement)
        {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "%s(%x) setContentElement %s", getClass().getSimpleName(),
                     hashCode(), contentElement.getEntityId());
            _contentElement = contentElement;
            if (isFocused())
                _collectionContext.getHudViewController().setFocusContent(_collectionElement, _contentElement);
        }
    }

    public ContentElement getContentElement()
    {
        return _contentElement;
    }

    void setArticleScaleToDefault()
    {
    }

    void updateWindowSize(WindowSize maxSize)
    {
        maxSize.consumeVerticalSlice();
    }

    void onLifecycleUpdateStarting()
    {
    }

    boolean addMemoryEstimate(WindowLocation location)
    {
        return true;
    }

    abstract void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycleState);

    void setImmediateVisibility(boolean visibleToUser)
    {
        _isVisible = visibleToUser;
    }

    WindowSize getWindowSize()
    {
        return _windowSize;
    }

    int getViewableElementIndex()
    {
        return _viewableElementIndex;
    }

    protected boolean isVisible()
    {
        return _isVisible;
    }

    protected boolean isFocused()
    {
        return _distanceFromFocusElement == 0
                && _collectionContext.getFragment() == _collectionContext.getActivity().getFocusCollectionFragment();
    }

    void setPreventContentLoading(boolean preventContentLoading)
    {
        _preventContentLoading = preventContentLoading;
    }

    abstract boolean hasFinishedDownloading();

    public abstract EntityView getView();

    protected final void onFinishedDownloading()
    {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Finished downloading: %s", _contentElement == null ? null : _contentElement.getName());
        _finishedDownloadingSignal.dispatch(this);
    }

    abstract boolean hasFinishedLoading();

    protected final void onFinishedLoading()
    {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Finished loading: %s", _contentElement == null ? null : _contentElement.getName());
        _finishedLoadingSignal.dispatch(this);
    }

    Signal<AbstractEntityViewController> getFinishedLoadingSignal()
    {
        return _finishedLoadingSignal;
    }

    Signal<AbstractEntityViewController> getFinishedLayoutSignal()
    {
        return _finishedLayoutSignal;
    }

    /**
     * Returns the title of the entity presented by the controller, if any.
     *
     * @return The title, or {@code null}.
     */
    protected String getSplashScreenTitle()
    {
        return null;
    }

    /**
     * Returns the title of the entity presented by the controller, if any.
     *
     * @return The title, or {@code null}.
     */
    protected String getPaywallTitle()
    {
        return null;
    }

    /**
     * Returns the author of the entity presented by the controller, if any.
     *
     * @return The author, or {@code null}.
     */
    protected String getAuthor()
    {
        return null;
    }

    /**
     * Shows the splash screen for the entity presented by the controller, creating it first if necessary. The first
     * time metadata is allowed, the title from {@link #getSplashScreenTitle()} and the content element are set on the
     * splash screen.
     *
     * @param allowMetadata {@code true} to set the title and content element if they have not been set yet, or
     *                      {@code false}. If this is {@code false}, the caller is expected to call again to set the
     *                      contents when appropriate.
     */
    protected void showSplashScreen(final boolean allowMetadata)
    {
        if (_splashScreenView == null)
        {
            _splashScreenView = _viewFactory.createSplashScreenView(_collectionContext.getActivity(), getView());
            getView().addView(_splashScreenView, _paywallView == null ? -1 : getView().indexOfChild(_paywallView));
        }
        else
            _splashScreenView.setVisibility(View.VISIBLE);

        if (allowMetadata && !_splashScreenMetadataShown)
        {
            _splashScreenMetadataShown = true;
            _splashScreenView.setTitle(getSplashScreenTitle());
            _splashScreenView.setContentElement(_contentElement);
        }
    }

    /**
     * Hides the splash screen for the entity presented by the controller, if it exists and is showing.
     *
     * @param animationType The type of hiding animation to use.
     */
    protected void hideSplashScreen(final SplashScreenView.AnimationType animationType)
    {
        if (_splashScreenView != null && _splashScreenView.getVisibility() == View.VISIBLE)
        {
            if (_isVisible && _splashScreenView.isAttachedToWindow())
                _splashScreenView.animate(animationType);
            else
                _splashScreenView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the {@link SplashScreenView} if it has been created during the lifetime of this controller, or
     * {@code null} if it has not been created yet.
     *
     * @return The {@link SplashScreenView} instance, if it exists.
     */
    protected SplashScreenView getSplashScreenView()
    {
        return _splashScreenView;
    }

    protected void showPaywall()
    {
        if (_paywallView == null)
        {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "%s(%x).showPaywall for %s", getClass().getSimpleName(),
                     hashCode(), _contentElement.getEntityId());
            _paywallView =
                    _viewFactory.createPaywallView(_collectionContext.getActivity(), getView(),
                                                   _collectionElement.getCollection(), _contentElement);
            _paywallView.setTitle(getPaywallTitle());
            _paywallView.setAuthor(getAuthor());
            _paywallView.setContentElement(_contentElement);
            getView().addView(_paywallView, -1);
            if (_isVisible)
            {
                final AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                animation.setRepeatCount(0);
                animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(final Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation)
                    {
                        _paywallView.clearAnimation();
                        if (_splashScreenView != null)
                            hideSplashScreen(SplashScreenView.AnimationType.FADE_AND_HIDE);
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation)
                    {
                    }
                });
                _paywallView.setAnimation(animation);
            }
            else if (_splashScreenView != null)
                _splashScreenView.setVisibility(View.GONE);
        }
        else
            _paywallView.setVisibility(View.VISIBLE);
        _paywallView.updateAuthenticationState();
        _collectionElement.setPaywallShown(true);
        _finishedLayoutSignal.dispatch(this);
    }

    protected void hidePaywall()
    {
        if (_paywallView != null && _paywallView.getVisibility() == View.VISIBLE)
        {
            if (_isVisible && _paywallView.isAttachedToWindow())
                _paywallView.hidePaywall();
            else
                _paywallView.setVisibility(View.GONE);
        }
        _collectionElement.setPaywallShown(false);
    }

    private void showUpdatePill()
    {
        if (_updatePill == null)
        {
            _updatePill = _viewFactory.createUpdatePill(_collectionContext.getActivity(), getView());
            _updatePill.setViewController(this);
            getView().addView(_updatePill, -1);
            final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _updatePill.getLayoutParams();
            int extraTopMargin = 0;
            final ChromeCustomization.HudVisibility hudVisibility = _chromeCustomization.getHudVisibility();
            if (hudVisibility == ChromeCustomization.HudVisibility.DEFAULT)
                extraTopMargin =
                        _deviceUtils.getActionBarHeight(_collectionContext.getActivity())
                                + _deviceUtils.getStatusBarHeight();
            mlp.setMargins(mlp.leftMargin, mlp.topMargin + extraTopMargin, mlp.rightMargin, mlp.bottomMargin);
            _updatePill.setVisibility(View.VISIBLE);
        }
        else
            _updatePill.setVisibility(View.VISIBLE);
    }

    private void hideUpdatePill()
    {
        if (_updatePill != null)
            _updatePill.setVisibility(View.GONE);
    }

    /**
     * Call this method to determine whether the update pill should be showing according to current content state.
     *
     * @return {@code true} if the update pill should be showing, or {@code false} otherwise.
     */
    protected boolean needsUpdatePill()
    {
        return hasAppliableUpdate();
    }

    /**
     * Call this method to determine whether there is an update available to be applied.
     *
     * @return {@code true} if there is an update to be applied, or {@code false} otherwise.
     */
    protected boolean hasAppliableUpdate()
    {
        return _collectionContext.isTopLevelElement()
                && (_collectionContext.getPublication().canUpdate() || _collectionContext.getDrawerCollectionElement()
                                                                                         .canUpdate());
    }

    /**
     * Call this method whenever the update pill should be updated (shown or hidden) for any reason. Showing or hiding
     * the pill is posted to the UI thread.
     */
    protected synchronized void updateUpdatePill()
    {
        final boolean shouldShowPill = needsUpdatePill();
        if (shouldShowPill && _preferencesService.getBoolean("AutoApplyUpdate", false))
            applyUpdate();
        else if (shouldShowPill && !_isUpdatePillShown)
        {
            _isUpdatePillShown = true;
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showUpdatePill();
                }
            });
        }
        else if (!shouldShowPill && _isUpdatePillShown)
        {
            _isUpdatePillShown = false;
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    hideUpdatePill();
                }
            });
        }
    }

    /**
     * Called by {@link UpdatePill} on single tap to update the applicable item then reloads the environment immediately
     * after.
     *
     * @param pill The {@link UpdatePill} that was tapped.
     */
    public void onUpdatePillTapped(final UpdatePill pill)
    {
        if (pill == _updatePill)
            applyUpdate();
    }

    /**
     * Applies an update to the applicable item if necessary. Until implemented for other content, only publications and
     * top level content will be updated.
     */
    private void applyUpdate()
    {
        // Only top-level publications and content are supported.
        if (hasAppliableUpdate())
        {
            _collectionContext.getPublication().update(true);
            _collectionContext.getDrawerCollectionElement().getUnversionedReference().update(true);
            _threadUtils.runOnUiThread(_resetWorld);
        }
    }

    /**
     * Restarts the collection activity at the top level content of the current publication.
     */
    private final Runnable _resetWorld = new Runnable()
    {
        @Override
        public void run()
        {
            final Publication publication = MainApplication.getPublication().getCurrent();
            final CollectionElement tlce = publication.getTopLevelContent();
            // Reset the scroll position so that the collection opens to the top when it reloads.
            tlce.resetScrollPosition();
            final LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, tlce.getId());
            final Intent intent = new Intent(_collectionContext.getActivity(), CollectionActivity.class);
            intent.putExtra("load_at", loadAt);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            _collectionContext.getActivity().startActivity(intent);
        }
    };

    public CollectionElement getCollectionElement()
    {
        return _collectionElement;
    }

    /**
     * Called when the {@link com.prirerex.Android.collectionview.CollectionActivity} is going to be restarted to recreate the view.
     *
     * @return The state {@link Bundle} that should be saved for re-applying to the state of the controller when
     * re-initializing its view, or {@code null}.
     */
    public Bundle onSaveInstanceState()
    {
        Bundle savedState = null;
        if (_paywallView != null)
        {
            savedState = new Bundle();
            savedState.putParcelable("paywall_view_saved_state", _paywallView.onSaveInstanceState());
        }
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER,
                 "AbstractEntityViewController(%s@%x).onSaveInstanceState(%x)",
                 getClass().getSimpleName(), hashCode(), savedState != null ? savedState.hashCode() : 0);
        return savedState;
    }

    /**
     * Called when the {@link com.prirerex.Android.collectionview.CollectionActivity} is being restored to recreate the view.
     *
     * @param savedState The {@link Bundle} that was saved for this controller when the parent activity was asked to
     *                   save its instance state, or {@code null}.
     */
    public void onRestoreInstanceState(final Bundle savedState)
    {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER,
                 "AbstractEntityViewController(%s@%x).onRestoreInstanceState(%x)",
                 getClass().getSimpleName(), hashCode(), savedState != null ? savedState.hashCode() : 0);
        if (_paywallView != null && savedState != null)
            _paywallView.onRestoreInstanceState(savedState.getParcelable(
                    "paywall_view_saved_state"));
    }

    // Updates the update pill when the latest or current version of the top level content changes.
    protected final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>
            _tlcCanUpdateChangeHandler =
            new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>()
            {
                @Override
                public void onDispatch(
                        final List<PropertyChange<UnversionedReference<ContentElement>>> propertyChanges)
                {
                    for (final PropertyChange<UnversionedReference<ContentElement>> propertyChange : propertyChanges)
                    {
                        if ("latestVersion".equals(propertyChange.getPropertyName())
                                || "currentVersion".equals(propertyChange.getPropertyName()))
                        {
                            updateUpdatePill();
                        }
                    }
                }
            };

    // Updates the update pill when the latest or current version of the publication changes.
    protected final Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>>
            _publicationCanUpdateChangeHandler =
            new Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>>()
            {
                @Override
                public void onDispatch(
                        final List<PropertyChange<UnversionedReference<Publication>>> propertyChanges)
                {
                    for (final PropertyChange<UnversionedReference<Publication>> propertyChange : propertyChanges)
                    {
                        if ("latestVersion".equals(propertyChange.getPropertyName())
                                || "currentVersion".equals(propertyChange.getPropertyName()))
                        {
                            updateUpdatePill();
                        }
                    }
                }
            };

    protected final CollectionContext _collectionContext;
    protected final ViewFactory _viewFactory;
    protected final BackgroundExecutor _backgroundExecutor;
    protected final ThreadUtils _threadUtils;
    protected final DeviceUtils _deviceUtils;
    protected final CollectionElement _collectionElement;
    protected Dimension _maxDimension = null;
    protected volatile boolean _isDestroyed = false;
    protected boolean _isFragmentAdded = true;
    protected UpdatePill _updatePill = null;
    protected boolean _isUpdatePillShown = false;
    protected volatile boolean _preventContentLoading = false;
    private ContentElement _contentElement = null;
    private WindowSize _windowSize = new WindowSize();
    private boolean _isVisible = false;
    private int _distanceFromFocusElement = Integer.MAX_VALUE;
    private int _viewableElementIndex = -1;
    private SplashScreenView _splashScreenView = null;
    private boolean _splashScreenMetadataShown = false;
    private PaywallView _paywallView = null;
    private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedDownloadingSignal;
    private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedLoadingSignal;
    protected final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedLayoutSignal;
}
