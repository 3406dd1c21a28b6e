/*
 * Wraps a creator so that its operation is built lazily and only once, and records when that
 * happened. The first getOperation call creates the operation under the lock, stamps the start
 * time, notifies the subclass, and then attaches the removed handler to the operation's removed
 * signal. If the creator returns null, it dispatches the handler at once instead. run() goes
 * through the same path, and compareTo sorts started items by start time, with unstarted ones
 * last.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.TimeUtils;

/**
 * A class that wraps an OperationCreator and listens for its completion so it can be removed from
 * the task queue. It is ordered by its start time when sorted in a queue.
 */
abstract class OperationTaskQueueItem implements Comparable<OperationTaskQueueItem>, Runnable {
    private final Signal.Handler<Operation> _removedHandler;
    private final TimeUtils _timeUtils;

    private Operation _operation = null;
    private boolean _operationCreated = false;
    /**
     * -1 means the operation has not been created yet; compareTo relies on this value to sort such
     * items after started ones.
     */
    volatile long startTimeNs = -1;

    public final Object key;

    public final OperationCreator builder;

    OperationTaskQueueItem(Object destinationKey, OperationCreator destinationOperationCreator, Signal.Handler<Operation> removedHandler, TimeUtils timeUtils) {
        this.key = destinationKey;
        this.builder = destinationOperationCreator;
        _removedHandler = removedHandler;
        _timeUtils = timeUtils;
    }

    public Operation getOperation() {
        synchronized (this) {
            if (_operationCreated) {
                return _operation;
            }

            _operation = builder.create();
            _operationCreated = true;
        }

        // Reached only on the first call, because later calls return inside the lock, so the start
        // time is stamped once.
        startTimeNs = _timeUtils.getElapsedRealtimeNanos();
        onStartTimeChanged();

        if (_operation == null) {
            // A null operation has no removed signal to fire later, so the handler is dispatched
            // immediately with null.
            _removedHandler.onDispatch(null);
            return null;
        } else {
            _operation.getRemovedSignal().add(_removedHandler);
            return _operation;
        }
    }

    abstract void onStartTimeChanged();

    @Override
    public void run() {
        Operation operation = getOperation();
        if (operation != null) {
            operation.run();
        }
    }

    @Override
    public int compareTo(OperationTaskQueueItem other) {
        if (other == null) {
            return 1;
        }
        if (startTimeNs == other.startTimeNs) {
            return 0;
        }
        // Example: this item is -1 and the other is 5, so the result is 1 and this item sorts
        // after.
        if (startTimeNs == -1) {
            return 1;
        }
        if (other.startTimeNs == -1) {
            return -1;
        }
        // Equal times have already returned 0, so >= here behaves as >.
        return startTimeNs >= other.startTimeNs ? 1 : -1;
    }
}
