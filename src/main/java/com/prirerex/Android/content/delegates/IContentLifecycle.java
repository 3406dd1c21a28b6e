package com.prirerex.Android.content.delegates;

import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.signal.Signal;

public interface IContentLifecycle {

    /**
     * Order matters because the delegates compare ordinals: EXIT_FAR < OUTSIDE < FAR < NEAR <
     * IN_VIEW. Reordering changes those checks.
     */
    public enum LifecycleState {
        EXIT_FAR,
        OUTSIDE,
        FAR,
        NEAR,
        IN_VIEW
    }

    /**
     * Goes from nothing ready to fully ready. In the base delegate, every change dispatches the
     * ready-to-display signal.
     */
    public enum ReadyState {
        NONE,
        PARTIAL,
        FULL
    }

    /**
     * The outside state means the content has no need to be ready or preloaded,
     * and may have its resources freed up.
     */
    public void onOutside();

    /**
     * The far state is the state to bring a view into focus when it is approaching the
     * horizon. It is working mostly as a last preloading state for where the view can
     * expect to enter sight soon, to prepare for when this view is in view where it
     * will inflate with details. It may also provide visual flair or more detailed
     * data while in this layer to prepare itself for in view.
     */
    public void onFar(int subPriority, WindowLocation location);

    /**
     * Near is a state which signals that the view should begin using its resources and begin
     * loading in the required assets it needs to perform once it enters view. This may be
     * downloading external resources or setting up expensive views.
     */

    public void onNear(int subPriority, WindowLocation location);

    /**
     * Occurs when a content view enters the view snap view.
     */
    public void onInView();

    /**
     * Occurs when a view exits the view snap
     */
    public void onExitInView();

    /**
     * The exit far state occurs when the view is leaving the far state. Ready-to-display
     * handlers are removed on entry to this state.
     */
    public void onExitFar();

    /* On focus occurs when this content is one of the main subjects in the data presented in
     * this view. It would respond by playing sounds or anything that denotes this card is in interest
     * in the view. Whereas onNear/on Far and onInView denote that the card is entering view
     * but not necessarily the focused card that any new data will directly affect.
     */
    public void onFocus();

    /* onUnfocus occurs when the content was previously focused, but now is no longer in the
     * center of interest. At this point, the content should suspend or pause any sound they are
     * making, or batch update requests that occur while the card is out of focus.
     */
    public void onUnfocus();

    /**
     * In the base delegate this starts as OUTSIDE and holds the state set by the latest on*
     * callback.
     */
    public LifecycleState getLifecycleState();

    /**
     * True from onFocus until onUnfocus.
     */
    public boolean isFocused();

    /*
     * Used for async delay type of content, to signal that it's been updated and is ready for getView
     */
    public void setReadyState(final ReadyState readyState);

    /**
     * onReadyToDisplay will dispatch whenever the setReadyState changes the ready state. This will allow
     * all past set ready states to go on (partial, full, etc...)
     * Note: onReadyToDisplay handlers are automatically removed on onExitFar to avoid erroneous calls
     * after the view is recycled.
     */
    public void addReadyToDisplayHandler(final Signal.Handler<IContent> handler);

    /**
     * In the base delegate, removing a handler that was never added does nothing.
     */
    public void removeReadyToDisplayHandler(final Signal.Handler<IContent> handler);

    /*
     * Will return the current readyState set by setReadyState(IContentLifecycle.ReadyState)
     */
    public ReadyState getReadyState();

    /*
     * Used for temporary changes that would make content being invisible. Just add and remove with unique context to set the content visible.
     */
    public boolean addVisibilityBlocker(final Object blocker);

    /**
     * The content shows again only once every added blocker is removed. Returns true on that last
     * removal.
     */
    public boolean removeVisibilityBlocker(final Object object);

    /*
     * Whenever the visibility changes, the value gets sent down this signal
     */
    public Signal<Integer> getChangingVisibilitySignal();
}
