package com.prirerex.Android.utils.concurrent;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Unbounded: the initial capacity is only a starting size and must be at least 1. The inherited
 * add and poll satisfy TaskQueue, and poll returns null when empty.
 */
public class PrioritizedTaskQueue<T extends Runnable> extends PriorityBlockingQueue<T> implements TaskQueue<T> {

    private static final long serialVersionUID = 6380105380615106434L;

    /**
     * Creates a {@code PrioritizedTaskQueue} with the specified initial capacity that orders its
     * tasks according to the given comparator
     *
     * @param priorityQueueInitialCapacity the inital number of tasks the queue will hold
     * @param priorityComparator the comparator used for determining the order of the tasks
     */
    public PrioritizedTaskQueue(int priorityQueueInitialCapacity,
            Comparator<Runnable> priorityComparator) {
        super(priorityQueueInitialCapacity, priorityComparator);
    }

}
