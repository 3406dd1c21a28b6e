package com.prirerex.Android.operation;

import android.os.Looper;

import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.ModificationKey;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * A unit of background work with a state (see {@link OperationState}), progress and four signals.
 * OperationFactory builds every operation in the same order: construct, inject, postConstruct,
 * setOwner. The operation is then started (start, or resume when it has not been started), or run
 * by an OperationTaskQueue.
 * <p/>
 * When it runs, the operation registers with the OperationManager (which gives it an ID) and with
 * its owner (which hands a state-changing operation the owner's modification key), becomes ACTIVE
 * and calls doWork. A CancellationException ends it CANCELLED, any other throwable FAILED, and a
 * doWork that returns while the state is not final COMPLETED. triggerCompletion then signals the
 * end, unregisters the operation and wakes waitForCompletion.
 * <p/>
 * The operation's own monitor guards its state: checkForInterruption waits on it while PAUSED, so
 * a subclass may call it while holding that monitor.
 */
public abstract class Operation<T> implements Runnable {

    /**
     * Thrown by start when the operation was already started or run.
     */
    public static class DoubleStartException extends Exception {
        private static final long serialVersionUID = 1L;

        public DoubleStartException(String message) {
            super(message);
        }
    }

    /**
     * start() runs the operation on a thread of its own.
     */
    private static final Executor NEW_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Thread(command).start();
        }
    };

    @Inject protected OperationManager _operationManager;
    @Inject SignalFactory _signalFactory;

    protected boolean _isCancelable = false;
    protected boolean _isPausable = false;
    protected volatile T _progress = null;
    /**
     * The owner's modification key, handed over while the operation registers with its owner.
     */
    protected ModificationKey _key = null;
    protected OperationOwner _owner = null;

    private final boolean _isStateChanging;
    private String _id = null;
    /**
     * Written under the operation's monitor, read without it, so readers never wait on a running
     * operation.
     */
    private volatile OperationState _state = OperationState.INITIALIZED;
    private volatile Throwable _throwable = null;
    private boolean _started = false;
    private boolean _running = false;
    private boolean _registered = false;
    private boolean _completionTriggered = false;
    private boolean _completed = false;

    private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
    private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
    private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
    private SignalFactory.SignalImpl<Operation<T>> _removedSignal;

    /**
     * @param isStateChanging whether the operation changes its owner. An owner runs at most one
     *                        state-changing operation at a time and hands it its modification key.
     */
    protected Operation(boolean isStateChanging) {
        _isStateChanging = isStateChanging;
    }

    /**
     * Creates the signals from the injected factory; called once injection is done.
     */
    public void postConstruct() {
        _stateChangeSignal = _signalFactory.createSignal();
        _progressSignal = _signalFactory.createSignal();
        _workDoneSignal = _signalFactory.createSignal();
        _removedSignal = _signalFactory.createSignal();
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public void provideKey(ModificationKey key) {
        _key = key;
    }

    public void setOwner(OperationOwner owner) {
        setOwner(owner, false);
    }

    /**
     * @param registerNow registers the operation with the OperationManager and the owner at once,
     *                    so the owner reports it as a current operation before it starts.
     *                    Otherwise it registers when it starts or runs.
     */
    public void setOwner(OperationOwner owner, boolean registerNow) {
        _owner = owner;
        if (registerNow) {
            register();
        }
    }

    private void register() {
        synchronized (this) {
            if (_registered) {
                return;
            }
            _registered = true;
        }

        // The manager gives the ID that the owner files the operation under. An operation that was
        // not injected has no manager and keeps the ID it was given.
        if (_operationManager != null) {
            _operationManager.registerOperation(this);
        }
        if (_owner != null) {
            try {
                registerWithOwner();
            } catch (RuntimeException e) {
                if (_operationManager != null) {
                    _operationManager.operationComplete(this);
                }
                synchronized (this) {
                    _registered = false;
                }
                throw e;
            }
        }
    }

    /**
     * An owner takes one state-changing operation at a time and refuses another. A bucket runs a
     * content's own download and its shared resources side by side, and steps of both change the
     * content, so off the main thread such an operation waits until the owner takes it.
     */
    private void registerWithOwner() {
        while (true) {
            try {
                _owner.registerOperation(this);
                return;
            } catch (IllegalArgumentException e) {
                if (!_isStateChanging || Looper.myLooper() == Looper.getMainLooper()) {
                    throw e;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    private void unregister() {
        synchronized (this) {
            if (!_registered) {
                return;
            }
        }

        if (_owner != null) {
            _owner.operationComplete(this);
        }
        if (_operationManager != null) {
            _operationManager.operationComplete(this);
        }
    }

    public void start() throws DoubleStartException {
        start(NEW_THREAD_EXECUTOR);
    }

    /**
     * Registers the operation and hands it to the executor, which calls run.
     */
    public void start(Executor executor) throws DoubleStartException {
        synchronized (this) {
            if (_started) {
                throw new DoubleStartException("Operation was already started: " + this);
            }
            _started = true;
        }

        try {
            register();
        } catch (RuntimeException e) {
            synchronized (this) {
                _started = false;
            }
            throw e;
        }
        executor.execute(this);
    }

    /**
     * Runs the operation on the calling thread; a second call does nothing.
     */
    @Override
    public void run() {
        synchronized (this) {
            if (_running) {
                return;
            }
            _running = true;
            _started = true;
        }

        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        try {
            register();
            thread.setName(getClass().getSimpleName() + " " + getThreadDescription());

            boolean activated = false;
            synchronized (this) {
                if (_state == OperationState.INITIALIZED) {
                    _state = OperationState.ACTIVE;
                    activated = true;
                }
            }
            if (activated) {
                _stateChangeSignal.dispatch(this);
            }

            checkForInterruption();
            doWork();
        } catch (CancellationException e) {
            DpsLog.d(DpsLogCategory.OPERATIONS, "Operation cancelled %s", this);
            setStateIfNotDone(OperationState.CANCELLED, null);
        } catch (Throwable t) {
            DpsLog.w(DpsLogCategory.OPERATIONS, t, "Operation failed %s", this);
            // A cancelled operation stays CANCELLED whatever its doWork throws afterwards.
            setStateIfNotDone(OperationState.FAILED, t);
        } finally {
            try {
                triggerCompletion();
            } catch (OperationException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected OperationException");
            } finally {
                thread.setName(threadName);
            }
        }
    }

    protected abstract void doWork() throws Throwable;

    /**
     * Blocks while the operation is PAUSED and throws a CancellationException once it is
     * CANCELLED. doWork calls it where it may stop.
     */
    protected synchronized void checkForInterruption() {
        boolean interrupted = false;
        while (_state == OperationState.PAUSED) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        if (_state == OperationState.CANCELLED) {
            throw new CancellationException("Operation was cancelled");
        }
    }

    /**
     * Ends the operation: a state that is not final yet becomes COMPLETED, the work-done signal
     * fires, the operation leaves its owner and the OperationManager, the removed signal fires and
     * waitForCompletion returns.
     *
     * @throws OperationException if completion was already triggered.
     */
    protected void triggerCompletion() throws OperationException {
        boolean completed = false;
        synchronized (this) {
            if (_completionTriggered) {
                throw new OperationException(ViewerExceptionCode.DOUBLE_COMPLETION,
                        "Completion was already triggered for " + this);
            }
            _completionTriggered = true;

            if (!isDone()) {
                _state = OperationState.COMPLETED;
                completed = true;
            }
        }

        try {
            if (completed) {
                _stateChangeSignal.dispatch(this);
            }
            _workDoneSignal.dispatch(this);
            unregister();
            _removedSignal.dispatch(this);
        } finally {
            synchronized (this) {
                _completed = true;
                notifyAll();
            }
        }
    }

    /**
     * Blocks until the operation has completed.
     *
     * @throws OperationException if the operation was never started, so nothing would end the wait.
     */
    public void waitForCompletion() throws InterruptedException, OperationException {
        synchronized (this) {
            if (!_started) {
                throw new OperationException(ViewerExceptionCode.INVALID_OPERATION_STATE,
                        "Waiting for an operation that was not started: " + this);
            }
            while (!_completed) {
                wait();
            }
        }
    }

    /**
     * Cancels a cancelable operation that is not done yet. A running operation stops at its next
     * checkForInterruption; one that has not run yet skips doWork.
     *
     * @return whether the operation became CANCELLED.
     */
    public boolean cancel() {
        synchronized (this) {
            if (!_isCancelable || isDone()) {
                return false;
            }
            _state = OperationState.CANCELLED;
            notifyAll();
        }

        _stateChangeSignal.dispatch(this);
        return true;
    }

    /**
     * Pauses a pausable operation that has not ended; it stops at its next checkForInterruption.
     *
     * @return whether the operation became PAUSED.
     */
    public boolean pause() {
        synchronized (this) {
            if (!_isPausable || (_state != OperationState.INITIALIZED && _state != OperationState.ACTIVE)) {
                return false;
            }
            _state = OperationState.PAUSED;
        }

        _stateChangeSignal.dispatch(this);
        return true;
    }

    /**
     * Makes a PAUSED operation ACTIVE again, or starts an operation that was never started.
     *
     * @return whether the operation was resumed or started.
     */
    public boolean resume() {
        boolean resumed = false;
        boolean start;
        synchronized (this) {
            start = !_started;
            if (_state == OperationState.PAUSED) {
                _state = OperationState.ACTIVE;
                resumed = true;
                notifyAll();
            }
        }

        if (resumed) {
            _stateChangeSignal.dispatch(this);
        }
        if (start) {
            try {
                start();
            } catch (DoubleStartException e) {
                // Started by another caller in the meantime.
                DpsLog.d(DpsLogCategory.OPERATIONS, "Operation was started while resuming %s", this);
            }
        }
        return resumed || start;
    }

    public OperationState getState() {
        return _state;
    }

    protected void setState(OperationState state) {
        setState(state, null);
    }

    protected void setState(OperationState state, Throwable throwable) {
        synchronized (this) {
            _state = state;
            _throwable = throwable;
            notifyAll();
        }

        _stateChangeSignal.dispatch(this);
    }

    private void setStateIfNotDone(OperationState state, Throwable throwable) {
        synchronized (this) {
            if (isDone()) {
                return;
            }
            _state = state;
            _throwable = throwable;
            notifyAll();
        }

        _stateChangeSignal.dispatch(this);
    }

    public Throwable getThrowable() {
        return _throwable;
    }

    /**
     * True once the state is final: COMPLETED, FAILED or CANCELLED.
     */
    public boolean isDone() {
        OperationState state = _state;
        return state == OperationState.COMPLETED
                || state == OperationState.FAILED
                || state == OperationState.CANCELLED;
    }

    public boolean isActive() {
        return _state == OperationState.ACTIVE;
    }

    public boolean isStateChanging() {
        return _isStateChanging;
    }

    public T getProgress() {
        return _progress;
    }

    protected void updateProgress(T progress) {
        _progress = progress;
        _progressSignal.dispatch(this);
    }

    public Signal<Operation<T>> getStateChangeSignal() {
        return _stateChangeSignal;
    }

    public Signal<Operation<T>> getProgressSignal() {
        return _progressSignal;
    }

    public Signal<Operation<T>> getWorkDoneSignal() {
        return _workDoneSignal;
    }

    public Signal<Operation<T>> getRemovedSignal() {
        return _removedSignal;
    }

    /**
     * Names the thread while the operation runs; subclasses name what they work on.
     */
    protected String getThreadDescription() {
        return String.valueOf(_id);
    }
}
