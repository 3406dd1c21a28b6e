/*
 * Minimal queue contract for TaskScheduler: add stores a task, and poll takes the next one.
 */
package com.prirerex.Android.utils.concurrent;

public interface TaskQueue<T extends Runnable> {

    public boolean add(T task);

    public T poll();
}
