package com.prirerex.Android.content;

import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.content.overlays.IOverlayView;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A simple class to send an event when content is ready to be shown, and
 * when content is no longer ready. This class needs to be enabled in order
 * to receive ready state events.
 */
public class ContentReadyHandler implements Signal.Handler<IContent> {

    /**
     * A simple interface for receiving show/hide events for content.
     */
    public static interface ContentReadyListener {
        /**
         * Signals that the content is ready to display the view.
         */
        public void onShowContent(Object key);

        /**
         * Signals that some of the content is no longer ready and any views
         * displaying the content should be hidden.
         */
        public void onHideContent(Object key);
    }

    private final ThreadUtils _threadUtils;
    private final Object _key;
    private final List<IContent> _contentList;
    private final ContentReadyListener _listener;
    private final Set<IContent> _pendingContent = new HashSet<IContent>();
    private final Set<IContent> _readyContent = new HashSet<IContent>();
    private final IContentLifecycle.ReadyState _readyState;
    private final int _readyStateOrdinal;
    private boolean _enabled = true;

    private boolean _contentShown = false;

    /**
     * Creates a new {@code ContentReadyHandler} instance. The handler
     * immediately starts listening for content state changes.
     * 
     * @param key
     *            The key passed to the listener.
     * @param contentList
     *            The list of content.
     * @param listener
     *            The content ready listener.
     * @param readyState
     *            The readyState value that signals the content is ready.
     * @param threadUtils
     *            The thread utils instance.
     */
    public ContentReadyHandler(
            Object key,
            List<IContent> contentList,
            ContentReadyListener listener,
            IContentLifecycle.ReadyState readyState,
            ThreadUtils threadUtils) {
        _threadUtils = threadUtils;

        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyState;
        // Ready means at or past the given state in enum declaration order, so reordering
        // ReadyState changes the result.
        _readyStateOrdinal = readyState.ordinal();

        // Current states are sorted before any handler is registered. An empty list leaves nothing
        // pending, so onShowContent fires from the constructor.
        for (IContent content : contentList) {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                _readyContent.add(content);
            } else {
                _pendingContent.add(content);
            }
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }

        updateContentShown();
    }

    /**
     * Disabling unregisters and clears both sets but keeps _contentShown and sends no hide event.
     * Re-enabling re-reads every state and re-registers before re-evaluating.
     */
    public void setEnabled(boolean enabled) {
        if (_enabled != enabled) {
            _enabled = enabled;
            for (IContent content : _contentList) {
                if (_enabled) {
                    IContentLifecycle.ReadyState state = content.getLifecycleDelegate().getReadyState(); 
                    if (state.ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    } else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            if (_enabled) {
                updateContentShown();
            }
        }
    }

    /*
     * Implements Handler
     */

    @Override
    public void onDispatch(final IContent data) {
        // Events may arrive on any thread. Rerunning on the main thread keeps the sets and
        // listener calls on it, and _enabled is checked only after the hop.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDispatch(data);
                }
            });
        } else if(_enabled) {
            IContentLifecycle.ReadyState state = data.getLifecycleDelegate().getReadyState(); 
            // Content can drop back below the ready state, which moves it to pending and triggers
            // a hide.
            if (state.ordinal() >= _readyStateOrdinal) {
                _readyContent.add(data);
                _pendingContent.remove(data);
            } else {
                _pendingContent.add(data);
                _readyContent.remove(data);
            }

            DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                        _key,
                        state, _readyState,
                        _pendingContent.size(), _readyContent.size(),
                        data.getClass().getSimpleName(), data instanceof IOverlayView ? ((IOverlayView)data).getData().id : null);

            updateContentShown();
        }
    }

    /**
     * Evaluates the pending content and notifies the listener when the
     * content becomes shown (no pending content) or hidden again.
     */
    private void updateContentShown() {
        // Shown exactly when nothing is pending. The listener hears only transitions, so it never
        // gets the same event twice in a row.
        if (_pendingContent.isEmpty()) {
            if (!_contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        } else {
            if (_contentShown) {
                _contentShown = false;
                _listener.onHideContent(_key);
            }
        }
    }
}
