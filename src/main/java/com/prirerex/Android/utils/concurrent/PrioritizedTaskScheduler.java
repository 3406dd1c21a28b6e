package com.prirerex.Android.utils.concurrent;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * A {@link TaskScheduler} whose waiting tasks are run highest priority first. Each task carries a
 * priority of type P; scheduling a task that is still waiting again changes its priority. A task
 * that is already running is left alone.
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>, T extends Runnable> {

    /**
     * Priorities of the tasks that wait in the queue. The comparator reads it from whichever thread
     * polls, so it is concurrent; an entry is dropped when its task leaves the queue.
     */
    private final Map<Runnable, P> _priorities = new ConcurrentHashMap<Runnable, P>();

    private final PrioritizedTaskQueue<T> _queue;

    private final TaskScheduler<T> _scheduler;

    /**
     * @param executor the executor that runs the tasks
     * @param maxSimultaneousTasks the number of tasks that may run at once, at least 1
     */
    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        // The queue polls its least element, so the comparison is reversed to poll the highest
        // priority first.
        _queue = new PrioritizedTaskQueue<T>(11, new Comparator<Runnable>() {
            @Override
            public int compare(Runnable lhs, Runnable rhs) {
                return _priorities.get(rhs).compareTo(_priorities.get(lhs));
            }
        }) {
            private static final long serialVersionUID = 1L;

            @Override
            public T poll() {
                T task = super.poll();
                if (task != null) {
                    _priorities.remove(task);
                }
                return task;
            }
        };
        _scheduler = new TaskScheduler<T>(executor, _queue, maxSimultaneousTasks);
    }

    /**
     * Runs the task now if a slot is free, or queues it by priority. A task that waits in the queue
     * is moved to its new priority.
     */
    public synchronized void schedule(T task, P priority) {
        if (_scheduler.getRunningTasks().contains(task)) {
            return;
        }
        // Removed before its priority changes, so the queue's order stays consistent.
        _queue.remove(task);
        _priorities.put(task, priority);
        _scheduler.schedule(task);
        if (!_queue.contains(task)) {
            _priorities.remove(task);
        }
    }
}
