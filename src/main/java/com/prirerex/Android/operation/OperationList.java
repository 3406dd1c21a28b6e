/*
 * Runs a sequence of child operations one after another as a single pausable, cancelable
 * operation. doWork asks the subclass for its items. For each item that still needs work, it
 * submits a child operation and records it as the current one. It then forwards the child's state
 * changes to registered listeners and its progress to this operation's own progress, and blocks
 * until the child finishes. Cancel, pause and resume first change this list's own state and then
 * pass the call to the current child under the object's monitor, the same lock doWork holds while
 * switching children.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;

import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

public abstract class OperationList extends Operation<OperationProgress> {
    private Operation<OperationProgress> _currentOperation = null;
    /**
     * Weak keys let an entry drop out once its key object is no longer referenced elsewhere.
     * Putting an equal key again replaces the earlier listener. Every access synchronizes on the
     * map itself.
     */
    private final WeakHashMap<Object, OperationChildItemListener> _listeners = new WeakHashMap<>();

    /**
     * Listeners are notified while the map lock is held, so concurrent add or remove calls wait
     * until the loop ends.
     */
    private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> data) {
            OperationState state = data.getState();
            synchronized (_listeners) {
                for (OperationChildItemListener listener : _listeners.values()) {
                    listener.onOperationChildItemStateChange(data, state);
                }
            }
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> data) {
            // Dispatching null clears this list's progress, which doWork does after each child
            // finishes.
            updateProgress(data == null ? null : data.getProgress());
        }
    };

    public OperationList() {
        super(false);

        _isPausable = true;
        _isCancelable = true;
    }

    public void addOperationChildItemListener(Object key, OperationChildItemListener listener) {
        synchronized (_listeners) {
            _listeners.put(key, listener);
        }

        Operation<OperationProgress> operation;
        synchronized (this) {
            operation = _currentOperation;
        }

        // A listener added while a child is running learns that child's state at once instead of
        // waiting for its next change.
        if (operation != null) {
            listener.onOperationChildItemStateChange(operation, operation.getState());
        }
    }

    public void removeOperationChildItemListener(Object key) {
        synchronized (_listeners) {
            _listeners.remove(key);
        }
    }

    @Override
    public boolean cancel() {
        // The child is touched only when the base class accepts the change for the list itself.
        if (super.cancel()) {
            synchronized (this) {
                if (_currentOperation != null) {
                    _currentOperation.cancel();
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean pause() {
        if (super.pause()) {
            synchronized (this) {
                if (_currentOperation != null) {
                    _currentOperation.pause();
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean resume() {
        if (super.resume()) {
            synchronized (this) {

                if (_currentOperation != null) {
                    _currentOperation.resume();
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public void doWork() throws Throwable {
        OperationListItem[] operationItems = getItems();
        for (OperationListItem item : operationItems) {
            if (item != null && item.needsToPerformOperation()) {
                // Bails out before submitting another child if this list was interrupted; the
                // catch below shows that cancellation surfaces as a CancellationException.
                checkForInterruption();

                Operation<OperationProgress> nextOperation = item.submitOperation();

                // Repeating the check under the monitor that cancel() also takes covers the gap
                // after submitOperation. A cancel that came first makes this check throw, and the
                // new child is cancelled here. A later cancel finds the child in
                // _currentOperation.
                synchronized (this) {
                    try {
                        checkForInterruption();
                    } catch (CancellationException e) {
                        if (nextOperation != null) {
                            nextOperation.cancel();
                        }
                        throw e;
                    }

                    _currentOperation = nextOperation;
                }

                // A null from submitOperation skips the item without waiting.
                if (_currentOperation != null) {
                    _currentOperation.getStateChangeSignal().add(_stateChangeHandler);
                    // Each handler is invoked once by hand right after subscribing, so listeners
                    // and progress reflect the child even if it changed before the subscription.
                    _stateChangeHandler.onDispatch(_currentOperation);

                    _currentOperation.getProgressSignal().add(_progressChangeHandler);
                    _progressChangeHandler.onDispatch(_currentOperation);

                    try {
                        _currentOperation.waitForCompletion();
                    } finally {
                        // Handlers are detached even when waiting throws, so a finished child does
                        // not call back into this list.
                        _currentOperation.getStateChangeSignal().remove(_stateChangeHandler);
                        _currentOperation.getProgressSignal().remove(_progressChangeHandler);
                    }
                    _progressChangeHandler.onDispatch(null);

                    // Only FAILED is acted on; a child ending CANCELLED or COMPLETED lets the loop
                    // continue to the next item.
                    if (_currentOperation.getState() == OperationState.FAILED) {
                        item.onFailure(_currentOperation);

                        // A terminal failure either propagates the child's throwable out of doWork
                        // or, with none, marks this list FAILED and returns, skipping the
                        // remaining items.
                        if (item.isFailureTerminal()) {
                            if (_currentOperation.getThrowable() != null) {
                                throw _currentOperation.getThrowable();
                            } else {
                                DpsLog.e(DpsLogCategory.OPERATIONS, "Operation failed %s", _currentOperation);
                                setState(OperationState.FAILED);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    protected abstract OperationListItem[] getItems();

    /**
     * As an inner class, each item is tied to an enclosing list instance; by default failures are
     * terminal and onFailure does nothing.
     */
    public abstract class OperationListItem {
        public abstract boolean needsToPerformOperation();
        public abstract Operation<OperationProgress> submitOperation() throws Exception;
        public void onFailure(Operation op) throws Exception {}

        public boolean isFailureTerminal() {
            return true;
        }
    }
}
