package com.prirerex.Android.operation;

import com.prirerex.Android.signal.Signal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

/**
 * Submits the items from getItems() all at once, so their child operations run side by side, and
 * ends when every child has ended. Each child's state goes to the registered listeners. A failed
 * child makes the bucket FAILED with that child's throwable, once all children have ended.
 */
public abstract class OperationBucket extends Operation<OperationProgress> {
    private final List<Operation<OperationProgress>> _currentOperations = new ArrayList<>();
    /**
     * Weak keys, as in OperationList.
     */
    private final WeakHashMap<Object, OperationChildItemListener> _listeners = new WeakHashMap<>();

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

    /**
     * Handed to the items; file progress of the children adds up in the bucket's progress when
     * getInitialDownloadProgress gave one.
     */
    private final FileListDownloadOperation.DownloadTaskProgressListener _downloadListener = new FileListDownloadOperation.DownloadTaskProgressListener() {
        @Override
        public void onTaskProgressChanged(Operation<OperationProgress> operation, File file, long totalBytesDownloaded) {
            OperationProgress progress = getProgress();
            if (progress instanceof FileListDownloadProgress) {
                synchronized (progress) {
                    ((FileListDownloadProgress) progress).setBytesDownloaded(file, totalBytesDownloaded);
                }
                updateProgress(progress);
            }
        }
    };

    public OperationBucket() {
        super(false);

        _isPausable = true;
        _isCancelable = true;
    }

    public void addOperationChildItemListener(Object key, OperationChildItemListener listener) {
        synchronized (_listeners) {
            _listeners.put(key, listener);
        }

        // As in OperationList, the listener gets the current state of the running children at once.
        for (Operation<OperationProgress> operation : getCurrentOperations()) {
            listener.onOperationChildItemStateChange(operation, operation.getState());
        }
    }

    public void removeOperationChildItemListener(Object key) {
        synchronized (_listeners) {
            _listeners.remove(key);
        }
    }

    private synchronized List<Operation<OperationProgress>> getCurrentOperations() {
        return new ArrayList<>(_currentOperations);
    }

    @Override
    public boolean cancel() {
        if (super.cancel()) {
            for (Operation<OperationProgress> operation : getCurrentOperations()) {
                operation.cancel();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean pause() {
        if (super.pause()) {
            for (Operation<OperationProgress> operation : getCurrentOperations()) {
                operation.pause();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean resume() {
        if (super.resume()) {
            for (Operation<OperationProgress> operation : getCurrentOperations()) {
                operation.resume();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void doWork() throws Throwable {
        updateProgress(getInitialDownloadProgress());

        for (OperationBucketItem item : getItems()) {
            checkForInterruption();

            if (item != null && item.needsToPerformOperation()) {
                Operation<OperationProgress> operation;
                try {
                    operation = item.submitOperation(_downloadListener);
                } catch (Throwable t) {
                    // The children started so far do not outlive the bucket.
                    for (Operation<OperationProgress> started : getCurrentOperations()) {
                        started.cancel();
                        started.getStateChangeSignal().remove(_stateChangeHandler);
                    }
                    throw t;
                }
                // submitOperation may return null; the item is then skipped.
                if (operation == null) {
                    continue;
                }

                // Shares the lock of cancel(), pause() and resume(), like OperationList: a cancel
                // racing with submitOperation either reaches the new child or cancels it here.
                synchronized (this) {
                    try {
                        checkForInterruption();
                    } catch (CancellationException e) {
                        operation.cancel();
                        throw e;
                    }
                    _currentOperations.add(operation);
                }

                operation.getStateChangeSignal().add(_stateChangeHandler);
                _stateChangeHandler.onDispatch(operation);
            }
        }

        Operation<OperationProgress> failedOperation = null;
        for (Operation<OperationProgress> operation : getCurrentOperations()) {
            try {
                operation.waitForCompletion();
            } catch (Throwable t) {
                for (Operation<OperationProgress> child : getCurrentOperations()) {
                    child.getStateChangeSignal().remove(_stateChangeHandler);
                }
                throw t;
            }
            operation.getStateChangeSignal().remove(_stateChangeHandler);

            if (operation.getState() == OperationState.FAILED && failedOperation == null) {
                failedOperation = operation;
            }
        }

        checkForInterruption();

        if (failedOperation != null) {
            onOperationFailure();
            if (failedOperation.getThrowable() != null) {
                throw failedOperation.getThrowable();
            }
            setState(OperationState.FAILED);
        } else {
            onOperationSuccess();
        }
    }

    protected abstract OperationBucketItem[] getItems();

    /**
     * @return the progress the bucket starts with, or null for none.
     */
    protected abstract FileListDownloadProgress getInitialDownloadProgress();

    protected abstract void onOperationSuccess();

    protected abstract void onOperationFailure();

    public abstract class OperationBucketItem {
        public abstract boolean needsToPerformOperation();

        /**
         * Creates and starts the child operation.
         *
         * @param listener receives the file progress of the child's downloads.
         */
        public abstract Operation<OperationProgress> submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception;
    }
}
