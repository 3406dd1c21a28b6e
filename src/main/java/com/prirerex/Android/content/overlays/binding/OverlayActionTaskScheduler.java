package com.prirerex.Android.content.overlays.binding;

import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A simple utility that can be used to throttle the maximum number of actions that can be executed
 * simultaneously.
 *
 * In order to determine when an operation has completed so execution of the next action can
 * continue, we instrument the provided Runnable using a {@code ListenableFutureTask}, and register
 * for a callback to be triggered when the runnable is complete.
 *
 * Tasks can be scheduled with the ability for them to be canceled by id, or by id and event type,
 * both while waiting in the queue and while running.
 */
class OverlayActionTaskScheduler {
    private final Executor _executor;
    private final int _maxSimultaneousTasks;
    /**
     * Unbounded, so offer fails only once Integer.MAX_VALUE tasks are waiting; tasks leave in FIFO
     * order.
     */
    private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<>();

    // The provided runnables that are currently running
    private final Set<Runnable> _runningTasks = new LinkedHashSet<>();
    private boolean _isPaused = false;

    // Mapping of the provided Runnable objects to their ListenableFutureTask wrappers, which
    // identify them in a way that they can properly be canceled by id and event type.
    private Map<Runnable, Wrapper> _runnableToWrapper = new LinkedHashMap<>();

    public OverlayActionTaskScheduler(final Executor executor, final int maxSimultaneousTasks) {
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }

        _executor = executor;
        _maxSimultaneousTasks = maxSimultaneousTasks;
    }

    public synchronized void schedule(
        final Runnable runnable,
        final String id,
        final OnEventOverlayBinding.Type event
    ) {
        if (hasCapacityToRun() && !_isPaused) {
            final Wrapper wrapper = wrap(runnable, id, event);
            // Recorded before execute so the completion listener can find and remove these
            // entries, even if a direct executor runs the task inline.
            _runnableToWrapper.put(runnable, wrapper);
            _runningTasks.add(runnable);
            _executor.execute(wrapper.task);
        } else {
            // Queued when at capacity or paused; runNextTask starts it after a running task
            // completes.
            if (!_queue.offer(new QueuedRunnable(runnable, id, event))) {
                DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'", id);
            }
        }
    }

    public synchronized void cancelTasksById(final String id) {
        // Cancel any queued, scheduled tasks for the id.
        final Iterator<QueuedRunnable> queueItr = _queue.iterator();
        while (queueItr.hasNext()) {
            final QueuedRunnable currRunnable = queueItr.next();
            if (currRunnable.id.equals(id)) {
                queueItr.remove();
            }
        }

        // Cancel any currently running tasks for the given id.
        final Iterator<Runnable> runningItr = new ArrayList<>(_runningTasks).iterator();
        while (runningItr.hasNext()) {
            final Runnable currRunnable = runningItr.next();
            Wrapper wrapper = _runnableToWrapper.get(currRunnable);
            if (wrapper != null && wrapper.id.equals(id)) {
                // Removed before cancel. Completing the future runs onTaskComplete on this thread
                // through the reentrant lock, which then starts the next queued task.
                _runnableToWrapper.remove(currRunnable);
                _runningTasks.remove(currRunnable);
                wrapper.cancel();
            }
        }
    }

    public synchronized void cancelTasksByIdAndEventType(final String id, final OnEventOverlayBinding.Type event) {
        // Cancel any queued, scheduled tasks for the id and event type.
        final Iterator<QueuedRunnable> queueItr = _queue.iterator();
        while (queueItr.hasNext()) {
            final QueuedRunnable currRunnable = queueItr.next();
            // Event types are compared by reference.
            if (currRunnable.id.equals(id) && currRunnable.event == event) {
                queueItr.remove();
            }
        }

        // Cancel any currently running tasks for the given id and event type.
        final Iterator<Runnable> runningItr = new ArrayList<>(_runningTasks).iterator();
        while (runningItr.hasNext()) {
            final Runnable currRunnable = runningItr.next();
            Wrapper wrapper = _runnableToWrapper.get(currRunnable);
            if (wrapper != null && wrapper.id.equals(id) && wrapper.event == event) {
                _runnableToWrapper.remove(currRunnable);
                _runningTasks.remove(currRunnable);
                wrapper.cancel();
            }
        }
    }

    public synchronized void cancelAll() {
        // Clear all queued, scheduled tasks so no further tasks are dequeued.
        _queue.clear();

        final Iterator<Runnable> runningItr = _runningTasks.iterator();
        while (runningItr.hasNext()) {
            final Runnable currRunnable = runningItr.next();
            Wrapper wrapper = _runnableToWrapper.get(currRunnable);
            runningItr.remove();

            if (wrapper != null) {
                wrapper.cancel();
            }
        }

        _runnableToWrapper.clear();
    }

    private synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    /**
     * Runs after normal completion, an exception, or cancellation; each completion frees one slot
     * for at most one queued task.
     */
    private synchronized void onTaskComplete(final Runnable task, final String id) {
        _runnableToWrapper.remove(task);
        _runningTasks.remove(task);
        runNextTask();
    }

    private synchronized Wrapper wrap(final Runnable task, final String id, final OnEventOverlayBinding.Type event) {
        ListenableFutureTask<Void> listenableTask = ListenableFutureTask.create(task, null);
        // directExecutor runs the listener on whichever thread completes the future: the worker
        // thread or the caller of cancel.
        listenableTask.addListener(new Runnable() {
            @Override
            public void run() {
                onTaskComplete(task, id);
            }
        }, MoreExecutors.directExecutor());

        return new Wrapper(listenableTask, id, event);
    }

    private synchronized void runNextTask() {
        if (!_isPaused) {
            final QueuedRunnable queuedRunnable = _queue.poll();
            if (queuedRunnable != null) {
                // schedule checks capacity and the pause flag again, so if no slot is free the
                // task goes back to the tail of the queue.
                schedule(queuedRunnable.runnable, queuedRunnable.id, queuedRunnable.event);
            }
        }
    }

    private static final class QueuedRunnable {
        final Runnable runnable;
        final String id;
        final OnEventOverlayBinding.Type event;

        QueuedRunnable(final Runnable runnable, final String id, final OnEventOverlayBinding.Type event) {
            this.runnable = runnable;
            this.id = id;
            this.event = event;
        }
    }

    private static final class Wrapper {
        final ListenableFutureTask<Void> task;
        final String id;
        final OnEventOverlayBinding.Type event;

        Wrapper(
            final ListenableFutureTask<Void> task,
            final String id,
            final OnEventOverlayBinding.Type event
        ) {
            this.task = task;
            this.id = id;
            this.event = event;
        }

        void cancel() {
            // Interrupts the worker if the task is already running; a task cancelled before it
            // starts never runs.
            task.cancel(true);
        }
    }
}
