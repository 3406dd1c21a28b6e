/*
 * Tracks where one piece of content sits in a scrolling window (EXIT_FAR, OUTSIDE, FAR, NEAR or
 * IN_VIEW), along with its focus, a load priority built from content type, state and sub-priority,
 * its ready state, and a set of visibility blockers that hide or show the content's view. Each
 * lifecycle callback saves the old state, writes the new one, and calls onExitInView when the old
 * state was IN_VIEW. Subclasses override the callbacks and call super first. Ready-state changes
 * and visibility changes are broadcast on two signals made by the given SignalFactory.
 */
package com.prirerex.Android.content.delegates;

import android.view.View;

import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.LoadPriority;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

public class ContentLifecycleDelegate implements IContentLifecycle {

    protected final IContent _content;

    protected LoadPriority _loadPriority;
    protected final LoadPriority.ContentType _contentType;

    /**
     * _state starts at OUTSIDE, and _prevState holds the value _state had before the latest
     * callback, which is how leaving IN_VIEW is detected.
     */
    protected LifecycleState _state = LifecycleState.OUTSIDE;
    protected LifecycleState _prevState = LifecycleState.OUTSIDE;
    /**
     * Null while OUTSIDE or EXIT_FAR. It takes the caller's value in FAR and NEAR, and
     * WindowLocation.IN_VIEW in view.
     */
    protected WindowLocation _location = null;

    protected boolean _isFocused = false;
    /**
     * Any object can act as a blocker, and the view stays hidden while this set is non-empty;
     * equal objects count once.
     */
    protected final Set<Object> _visibilityBlockers = new HashSet<Object>();

    protected IContentLifecycle.ReadyState _readyState = IContentLifecycle.ReadyState.NONE;
    /*
     * Signals
     */
    private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
    /**
     * Mirrors the handlers added to _readyToDisplaySignal, so a handler is added to or removed
     * from the signal at most once.
     */
    private final Set<Signal.Handler<IContent>> _readyToDisplayHandlers;
    private final SignalFactory.SignalImpl<Integer> _changingVisibilitySignal;

    public ContentLifecycleDelegate(
            final IContent content,
            final LoadPriority.ContentType contentType,
            final SignalFactory signalFactory) {
        _content = content;
        _contentType = contentType;
        _readyToDisplaySignal = signalFactory.createSignal();
        _readyToDisplayHandlers = new HashSet<Signal.Handler<IContent>>();
        _changingVisibilitySignal = signalFactory.createSignal();
    }


    /*
     *  CONTENT LIFECYCLE INTERFACE
     */


    @Override
    public void onOutside() {
        _prevState = _state;
        _state = LifecycleState.OUTSIDE;
        _location = null;

        // onExitInView runs after _state is overwritten, so an override sees the new state, e.g.
        // OUTSIDE, rather than IN_VIEW.
        if (_prevState == LifecycleState.IN_VIEW) {
            onExitInView();
        }
    }

    @Override
    public void onFar(final int subPriority, final WindowLocation location) {
        _prevState = _state;
        _state = LifecycleState.FAR;
        _location = location;

        updateLoadPriority(subPriority);

        if (_prevState == LifecycleState.IN_VIEW) {
            onExitInView();
        }
    }

    @Override
    public void onNear(final int subPriority, final WindowLocation location) {
        _prevState = _state;
        _state = LifecycleState.NEAR;
        _location = location;

        updateLoadPriority(subPriority);

        if (_prevState == LifecycleState.IN_VIEW) {
            onExitInView();
        }
    }

    @Override
    public void onInView() {
        _prevState = _state;
        _state = LifecycleState.IN_VIEW;
        _location = WindowLocation.IN_VIEW;

        // In view always uses sub-priority 0, so the priority object is kept only if it already
        // has this content type, IN_VIEW and 0.
        updateLoadPriority(0);
    }

    @Override
    public void onExitInView() {
    }

    @Override
    public void onExitFar() {
        _prevState = _state;
        _state = LifecycleState.EXIT_FAR;
        _location = null;
        // With the priority dropped, the next onFar or onNear builds a fresh one. Emptying both
        // the signal and its mirror set means later setReadyState calls reach no earlier handler.
        _loadPriority = null;

        _readyToDisplaySignal.removeAll();
        _readyToDisplayHandlers.clear();

        if (_prevState == LifecycleState.IN_VIEW) {
            onExitInView();
        }
    }

    @Override
    public void onFocus() {
        _isFocused = true;
    }

    @Override
    public void onUnfocus() {
        _isFocused = false;
    }

    @Override
    public synchronized LifecycleState getLifecycleState() {
        return _state;
    }

    public synchronized WindowLocation getWindowLocation() {
        return _location;
    }

    @Override
    public synchronized boolean isFocused() {
        return _isFocused;
    }

    @Override
    public void setReadyState(final IContentLifecycle.ReadyState readyState) {
        synchronized (this) {
            // Dispatches only on a change and while holding this object's lock, so handlers run
            // under that lock. For example, NONE to PARTIAL to FULL dispatches twice, and setting
            // FULL again dispatches nothing.
            if (_readyState != readyState) {
                _readyState = readyState;
                _readyToDisplaySignal.dispatch(_content);
            }
        }
    }

    public synchronized LoadPriority getLoadPriority() {
        return _loadPriority;
    }

    @Override
    public void addReadyToDisplayHandler(final Signal.Handler<IContent> handler) {
        // Set.add returns false for a handler already present, which keeps the signal from
        // receiving it twice.
        if (_readyToDisplayHandlers.add(handler)) {
            _readyToDisplaySignal.add(handler);
        }
    }

    @Override
    public void removeReadyToDisplayHandler(final Signal.Handler<IContent> handler) {
        if (_readyToDisplayHandlers.remove(handler)) {
            _readyToDisplaySignal.remove(handler);
        }
    }

    @Override
    public IContentLifecycle.ReadyState getReadyState() {
        synchronized (this) {
            return _readyState;
        }
    }

    @Override
    public boolean addVisibilityBlocker(final Object blocker) {
        boolean madeChange = true;

        // Returns true only when the first blocker arrives and hides the view. Example: adding A
        // hides the view and returns true, adding B then returns false, and adding A again returns
        // false.
        if ((_visibilityBlockers.add(blocker))) {
            if (_visibilityBlockers.size() == 1) {
                setContentVisibility(blocker, View.INVISIBLE);  // was previously visible
            } else {
                madeChange = false; // already had a blocker set
            }
        } else {
            madeChange = false; // did not change set
        }

        return madeChange;
    }

    @Override
    public boolean removeVisibilityBlocker(final Object blocker) {
        boolean madeChange = false;
        // The view becomes VISIBLE only when the removed blocker was the last one. Continuing the
        // example, removing A returns false while B remains, and removing B shows the view and
        // returns true.
        if (_visibilityBlockers.remove(blocker) && _visibilityBlockers.isEmpty()) {
            setContentVisibility(blocker, View.VISIBLE);    // no longer is blocked from seeing this
            madeChange = true;
        }

        return madeChange;
    }

    protected void setContentVisibility(final Object blocker, final int visibility) {
        _content.getView().setVisibility(visibility);

        // Listeners receive the View constant, INVISIBLE or VISIBLE, after the view has already
        // been updated.
        _changingVisibilitySignal.dispatch(visibility);
    }

    @Override
    public Signal<Integer> getChangingVisibilitySignal() {
        return _changingVisibilitySignal;
    }

    /*
     * INTERNALS
     */

    protected void updateLoadPriority(final int subPriority) {
        // Keeps the current LoadPriority object when its content type, lifecycle state and
        // sub-priority all match, and otherwise makes a new one. Example: onNear(2) twice keeps
        // the same object, while a following onNear(3) or onFar(2) replaces it.
        boolean shouldMakeNewLoadPriority = _loadPriority == null;

        if (!shouldMakeNewLoadPriority) {
            shouldMakeNewLoadPriority = (_loadPriority.getContentType() != _contentType);
        }
        if (!shouldMakeNewLoadPriority) {
            shouldMakeNewLoadPriority = (_loadPriority.getLifecycleState() != _state);
        }
        if (!shouldMakeNewLoadPriority) {
            shouldMakeNewLoadPriority = _loadPriority.getSubPriority() != subPriority;
        }

        if (shouldMakeNewLoadPriority) {
            // create new one
            _loadPriority = new LoadPriority(_contentType, _state, subPriority);
        }// else the current load priority still matches
    }


}
