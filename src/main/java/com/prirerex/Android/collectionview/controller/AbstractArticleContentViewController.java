/*
 * Base for controllers that show article content in a collection view. Subclasses supply the view,
 * window sizing, memory estimates, visibility and lifecycle handling. The base class tracks
 * whether the content is ready to display. Handlers registered through addReadyToDisplayHandler
 * are kept in a set and also added to a Boolean signal. setReadyToDisplay dispatches on that
 * signal only when the flag actually flips.
 */
package com.prirerex.Android.collectionview.controller;

import android.os.Bundle;
import android.view.View;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractArticleContentViewController
{
    public AbstractArticleContentViewController(final CollectionContext context, final SignalFactory signalFactory)
    {
        _collectionContext = context;
        _readyToDisplaySignal = signalFactory.createSignal();
    }

    abstract void updateWindowSize(WindowSize maxSize);

    abstract boolean addMemoryEstimate(WindowLocation location);

    abstract void setImmediateVisibility(boolean visibleToUser);

    abstract View getView();

    abstract void setDistanceFromFocusArticle(int distanceFromFocusElement, boolean visibleToUser);

    public abstract void setContentScaleToDefault();

    public void setMaxDimensions(final Dimension maxDimensions, final int viewableElementIndex)
    {
        _viewableElementIndex = viewableElementIndex;
    }

    public void setFragmentAdded(final boolean isFragmentAdded)
    {
        _isFragmentAdded = isFragmentAdded;
    }

    abstract void onLifecycleUpdateStarting();

    abstract void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycleState);

    abstract void unloadController();

    public void addReadyToDisplayHandler(final Signal.Handler<Boolean> handler)
    {
        // Set.add returns false for a handler that is already registered, so the signal never
        // holds the same handler twice. The removal below is likewise forwarded only for a handler
        // that was registered.
        if (_readyToDisplayHandlers.add(handler))
            _readyToDisplaySignal.add(handler);
    }

    public void removeReadyToDisplayHandler(final Signal.Handler<Boolean> handler)
    {
        if (_readyToDisplayHandlers.remove(handler))
            _readyToDisplaySignal.remove(handler);
    }

    public void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        // Additional processing may be performed in a subclass.
    }

    public Bundle onSaveInstanceState()
    {
        // Additional processing may be performed in a subclass for other data sources that are relevant.
        return null;
    }

    public boolean isReadyToDisplay()
    {
        return _isReadyToDisplay.get();
    }

    protected void setReadyToDisplay(final boolean isReadyToDisplay)
    {
        // compareAndSet(!x, x) succeeds only when the stored value is the opposite of x. For
        // example, with the flag false, setReadyToDisplay(true) flips it and dispatches true. A
        // second call with true finds the flag already true, so it neither changes the flag nor
        // dispatches again.
        if (_isReadyToDisplay.compareAndSet(!isReadyToDisplay, isReadyToDisplay))
            _readyToDisplaySignal.dispatch(isReadyToDisplay);
    }

    protected final CollectionContext _collectionContext;
    private final Set<Signal.Handler<Boolean>> _readyToDisplayHandlers = new HashSet<>();
    /**
     * Starts false, so an early setReadyToDisplay(false) produces no dispatch.
     */
    private final AtomicBoolean _isReadyToDisplay = new AtomicBoolean(false);
    protected boolean _visibleToUser = false;
    /**
     * Defaults to true until setFragmentAdded reports otherwise.
     */
    protected boolean _isFragmentAdded = true;
    private int _viewableElementIndex = -1;
    private final SignalFactory.SignalImpl<Boolean> _readyToDisplaySignal;
}
