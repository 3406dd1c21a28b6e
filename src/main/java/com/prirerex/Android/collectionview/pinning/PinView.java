/*
 * Keeps one toolbar button in step with the pin state of whichever collection it is given.
 * setCollection moves the view's subscriptions to the new collection: its changed signal, the
 * PinManager's operation-added signal, and the progress and state signals of the collection's
 * current pin operation. Every one of these handlers ends by calling updateDisplay on the UI
 * thread, which reads the state and percent from the PinManager rather than from the signal
 * payloads. postConstruct must run before setCollection or a click, because both use the manager
 * and the child views it stores.
 */
package com.prirerex.Android.collectionview.pinning;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirerex.Android.R;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.collectionview.view.ProgressWheel;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.pinning.PinCollectionOperationList;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * The pin button of the toolbar (root of view_pin_button). It shows whether the collection it is
 * given is kept for offline reading, and the download progress while it is being pinned. A tap on
 * an unpinned collection pins it; a tap on a pinned or pinning one opens
 * PinCollectionDialogFragment (unpin, or repin after a failure).
 */
public class PinView extends FrameLayout {

    /**
     * Null until postConstruct; setCollection and updateDisplay dereference it without checks.
     */
    private PinManager _pinManager = null;
    private ThreadUtils _threadUtils = null;
    private CollectionEvents _collectionEvents = null;

    private ImageView _iconView = null;
    private ProgressWheel _progressWheel = null;

    private CollectionElement _collectionElement = null;
    private FilteredCollection _collection = null;
    /**
     * Operation whose progress and state signals currently hold _operationChangedHandler; only
     * watchOperation assigns it, so each add has a matching remove.
     */
    private PinCollectionOperationList _operation = null;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by ViewFactory once the view is inflated. The style is the navigation bar's.
     */
    public void postConstruct(PinManager pinManager, ThreadUtils threadUtils, CollectionEvents collectionEvents,
                              ChromeStyleDescriptor style) {
        _pinManager = pinManager;
        _threadUtils = threadUtils;
        _collectionEvents = collectionEvents;
        // Children of the inflated view_pin_button layout, looked up once and reused on every
        // update.
        _iconView = (ImageView) findViewById(R.id.pin_button_icon);
        _progressWheel = (ProgressWheel) findViewById(R.id.pin_button_progress);
        if (style != null && style.fontColor != null) {
            _progressWheel.setBarColor(style.fontColor);
        }
        setOnClickListener(_clickListener);
        // Stays hidden until setCollection supplies a pinnable collection.
        setVisibility(GONE);
    }

    /**
     * Points the button at the collection in focus; a null or unpinnable collection hides it.
     */
    public void setCollection(CollectionElement collectionElement, FilteredCollection collection) {
        // The old collection, manager and operation subscriptions go first, so a late signal for
        // the previous collection cannot repaint this button.
        if (_collection != null) {
            _collection.getChangedSignal().remove(_collectionChangedHandler);
        }
        _pinManager.getOperationAddedSignal().remove(_operationAddedHandler);
        watchOperation(null);

        _collectionElement = collectionElement;
        _collection = collection;
        if (_collection != null) {
            _collection.getChangedSignal().add(_collectionChangedHandler);
            _pinManager.getOperationAddedSignal().add(_operationAddedHandler);
            // The operation may be null when no pin is running; watchOperation then leaves nothing
            // subscribed.
            watchOperation(_pinManager.getPinOperation(_collection));
        }
        updateDisplay();
    }

    /**
     * One handler serves both signals of the operation; passing null only unsubscribes from the
     * previous one.
     */
    private void watchOperation(PinCollectionOperationList operation) {
        if (_operation != null) {
            _operation.getProgressSignal().remove(_operationChangedHandler);
            _operation.getStateChangeSignal().remove(_operationChangedHandler);
        }
        _operation = operation;
        if (_operation != null) {
            _operation.getProgressSignal().add(_operationChangedHandler);
            _operation.getStateChangeSignal().add(_operationChangedHandler);
        }
    }

    private void updateDisplay() {
        if (_collection == null || !_collection.isPinnable()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // State comes from the manager, so a pin started anywhere shows the same way here.
        PinProgressState state = _pinManager.getProgressState(_collection);
        switch (state) {
            case DOWNLOAD_ACTIVE:
                _iconView.setImageResource(R.drawable.pin_downloading);
                _progressWheel.setVisibility(VISIBLE);
                _progressWheel.setProgress((float) _pinManager.getDownloadPercent(_collection));
                setContentDescription(getResources().getString(R.string.pin_button_downloading));
                break;
            case DOWNLOAD_PAUSED:
                _iconView.setImageResource(R.drawable.pin_paused);
                _progressWheel.setVisibility(VISIBLE);
                // Paused progress is set with setImmediateProgress, while the active case above
                // goes through setProgress.
                _progressWheel.setImmediateProgress((float) _pinManager.getDownloadPercent(_collection));
                setContentDescription(getResources().getString(R.string.pin_button_paused));
                break;
            case DOWNLOAD_COMPLETE:
                _iconView.setImageResource(R.drawable.pin_pinned);
                _progressWheel.setVisibility(GONE);
                setContentDescription(getResources().getString(R.string.pin_button_pinned));
                break;
            // Covers NONE and any other state: the button offers to pin, and its wheel is hidden.
            default:
                _iconView.setImageResource(R.drawable.pin_unpinned);
                _progressWheel.setVisibility(GONE);
                setContentDescription(getResources().getString(R.string.pin_button_pin));
                break;
        }
    }

    /**
     * Signals may be dispatched off the UI thread; one shared runnable carries every repaint
     * request there.
     */
    private void postUpdateDisplay() {
        _threadUtils.runOnUiThread(_updateDisplayRunnable);
    }

    private final Runnable _updateDisplayRunnable = new Runnable() {
        @Override
        public void run() {
            updateDisplay();
        }
    };

    private final View.OnClickListener _clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (_collection == null) {
                return;
            }
            // Only an unpinned collection starts a pin here; any other state goes to the dialog
            // branch.
            if (_pinManager.getProgressState(_collection) == PinProgressState.NONE) {
                _collectionEvents.trackDownloadStart(_collection);
                // Watching the returned operation at once means progress shows without waiting for
                // the operation-added signal.
                watchOperation(_pinManager.pinCollection(_collectionElement, _collection, false));
                updateDisplay();
            } else if (getContext() instanceof Activity && _collectionElement != null) {
                PinCollectionDialogFragment.showDialog((Activity) getContext(), _collectionElement, _collection);
            }
        }
    };

    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> changes) {
            // The pin state, or the collection loaded (pinnable once it is).
            postUpdateDisplay();
        }
    };

    /**
     * A pin of this collection started elsewhere (repin from the dialog, a plugin, a restart).
     */
    private final Signal.Handler<FilteredCollection> _operationAddedHandler = new Signal.Handler<FilteredCollection>() {
        @Override
        public void onDispatch(final FilteredCollection collection) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Compared on the UI thread by identity, so a pin of a collection that
                    // setCollection has since replaced is ignored.
                    if (collection == _collection) {
                        watchOperation(_pinManager.getPinOperation(_collection));
                        updateDisplay();
                    }
                }
            });
        }
    };

    /**
     * The operation argument is ignored; the display is rebuilt from the manager's state.
     */
    private final Signal.Handler<Operation<OperationProgress>> _operationChangedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            postUpdateDisplay();
        }
    };
}
