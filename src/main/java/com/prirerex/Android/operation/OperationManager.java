/*
 * Central registry and dispatcher for operations, held as a singleton. Operations are registered
 * under an id and removed when complete. Ids are computed ahead in the background, so registration
 * rarely waits. Requests and cancellations are routed to one task queue per task type, all created
 * in the constructor. Blocker keys pause the low-priority queues while any blocker is held. Coming
 * back online or resuming a CollectionActivity asks every queue to retry failed operations.
 */
package com.prirerex.Android.operation;

import android.app.Activity;
import android.net.NetworkInfo;

import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.collection.SignalingHashMap;
import com.prirerex.Android.utils.ActivityLifecycleService;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.TimeUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class manages the Operations that have been requested by various components from our
 * codebase. It keeps track of the current registered Operations and holds one task queue per
 * operation task type.
 */
@Singleton
public class OperationManager {
    /**
     * Guards only _currentOperations; the queue map and blocker set use this object's monitor
     * instead.
     */
    private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private Lock _readLock = _lock.readLock();
    private Lock _writeLock = _lock.writeLock();
    private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<>();
    /**
     * Always holds the next id being computed on the executor; generateOperationId takes its
     * result and replaces it.
     */
    private FutureTask<String> _uuidRequest = null;
    private Callable<String> _uuidCallable = new Callable<String>() {
        @Override
        public String call() throws Exception {
            return "Native-" + UUID.randomUUID();
        }
    };
    private final Map<OperationTaskType, OperationTaskQueue> _taskQueues = new HashMap<>();
    private final Set<Object> _operationBlockers = new HashSet<>();

    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {
            NetworkInfo oldValue = (NetworkInfo) data.getOldValue();
            NetworkInfo newValue = (NetworkInfo) data.getNewValue();
            // Retries only on a transition from offline (no info or not connected) to connected,
            // so repeated connected updates do nothing.
            if ((oldValue == null || !oldValue.isConnected()) &&
                    newValue != null && newValue.isConnected()) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "We're back online. Retrying operations if necessary.");
                retryFailedOperationsIfNecessary();
            }
        }
    };

    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity data) {
            // Resumes of any activity other than a CollectionActivity are ignored.
            if (data instanceof CollectionActivity) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "Activity resumed. Retrying operations if necessary.");
                retryFailedOperationsIfNecessary();
            }
        }
    };

    private final BackgroundExecutor _executor;

    @Inject
    public OperationManager(BackgroundExecutor executor, NetworkUtils networkUtils, ActivityLifecycleService activityLifecycleService, TimeUtils timeUtils) {
        _executor = executor;
        // Starts computing the first id right away so the first registration usually finds it
        // ready.
        _uuidRequest = new FutureTask<>(_uuidCallable);
        _executor.execute(_uuidRequest);

        networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);

        // Every enum value gets a queue and the map is not changed afterwards, so the lookups in
        // requestOperation and cancelOperation find a queue for any type.
        for (OperationTaskType type : OperationTaskType.values()) {
            _taskQueues.put(type, new OperationTaskQueue(type, executor, timeUtils));
        }
    }

    /**
     * Registers the Operation. If the Operation does not have an ID yet, one is generated
     * before it is registered.
     */
    void registerOperation(Operation<?> operation) {
        _writeLock.lock();

        try {
            // An operation that already has an id keeps it. If generation fails, the error is only
            // logged and the put below still runs with the id left as it was.
            if (operation.getId() == null) {
                try {
                    operation.setId(generateOperationId());
                } catch (InterruptedException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected InterruptionException when generating Operation ID");
                } catch (ExecutionException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
                }
            }

            _currentOperations.put(operation.getId(), operation);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Removes an Operation that is no longer running from the registered Operations.
     */
    void operationComplete(Operation<?> operation) {
        _writeLock.lock();

        try {
            _currentOperations.remove(operation.getId());
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Returns a pre-generated unique identifier for an Operation and starts generating the
     * next one in the background.
     */
    private String generateOperationId() throws InterruptedException, ExecutionException {
        try {
            // Blocks until the pending id is ready. The finally block starts the next computation
            // even when get throws. Example: the first call returns the id computed at
            // construction and queues a second, which the next call returns. Callers hold the
            // write lock, which serializes the swap of _uuidRequest.
            return _uuidRequest.get();
        } finally {
            _uuidRequest = new FutureTask<>(_uuidCallable);
            _executor.execute(_uuidRequest);
        }
    }

    public Operation requestOperation(OperationTaskType type, Object taskKey,
            OperationCreator creator, boolean createOperationImmediately) {
        Operation operation = null;
        // A disabled type returns null without touching its queue, so callers must handle a null
        // operation.
        if (type.isEnabled()) {
            OperationTaskQueue taskQueue;
            synchronized (this) {
                taskQueue = _taskQueues.get(type);
            }

            operation = taskQueue.requestOperation(taskKey, creator, createOperationImmediately);
        }

        return operation;
    }

    public void cancelOperation(OperationTaskType taskType, Object taskKey) {
        OperationTaskQueue taskQueue;
        synchronized (this) {
            taskQueue = _taskQueues.get(taskType);
        }

        taskQueue.cancelOperation(taskKey);
    }

    public void registerBlockerOnLowPriorityOperations(Object blockingKey) {
        synchronized (this) {
            // Queues are paused only when the set grows from empty to one key; a duplicate key or
            // further blockers change nothing. Example: add A pauses, add B does nothing, remove A
            // does nothing, remove B resumes.
            if (_operationBlockers.add(blockingKey) && _operationBlockers.size() == 1) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "We have an operation blocker. Preventing new low-priority operations from being started.");
                for (OperationTaskQueue taskQueue : _taskQueues.values()) {
                    if (taskQueue.getOperationTaskType().isLowPriority()) {
                        taskQueue.pause();
                    }
                }
            }
        }
    }

    public void unregisterBlockerOnLowPriorityOperations(Object blockingKey) {
        synchronized (this) {
            // Resumes only when the last distinct key is removed; removing an unknown key has no
            // effect.
            if (_operationBlockers.remove(blockingKey) && _operationBlockers.isEmpty()) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "All operation blockers have been removed. No longer preventing low-priority operations from starting.");
                for (OperationTaskQueue taskQueue : _taskQueues.values()) {
                    if (taskQueue.getOperationTaskType().isLowPriority()) {
                        taskQueue.resume();
                    }
                }
            }
        }
    }

    /**
     * Called from the signal handlers without this object's monitor; the queue map is filled only
     * in the constructor.
     */
    private void retryFailedOperationsIfNecessary() {
        for (OperationTaskQueue taskQueue : _taskQueues.values()) {
            taskQueue.retryFailedOperationsIfNecessary();
        }
    }
}
