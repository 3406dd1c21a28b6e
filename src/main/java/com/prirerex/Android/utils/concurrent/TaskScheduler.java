package com.prirerex.Android.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Schedules and executes tasks using a supplied {@link Executor} instance, a {@link TaskQueue}
 * and a specified maximum number of simultaneous tasks.
 * 
 * This class allows the user to limit the number of executing tasks, and queue any tasks that need
 * to be run once current tasks have completed. A new task will be run when a running task
 * completes. The user may ask for a given task to be cancelled, in which case that task's
 * {@link ListenableFuture} will be cancelled.
 */
public class TaskScheduler<T extends Runnable> {

	/**
	 * Tasks that are currently running. Used with the max simultaneous tasks variable to determine
	 * if we should run a schedule a given task for execution, or if we should wait to schedule
	 * later
	 */
	private final Set<T> _runningTasks = new LinkedHashSet<T>();

	/**
	 * When paused, we may still schedule tasks for execution, but the queued tasks won't be run
	 * until {@link #resume()} is called.
	 */
	private boolean _isPaused = false;

	/**
	 * The {@link Executor} that this {@code Scheduler} uses to execute tasks
	 */
	private final Executor _executor;

	/**
	 * The maximum simultaneous tasks that can be run at any given moment
	 */
	private final int _maxSimultaneousTasks;

	/**
	 * The {@link TaskQueue} that stores our tasks that aren't running until a slot becomes
	 * available
	 */
	private final TaskQueue<T> _queue;

	/**
	 * A mapping from {@link Runnable} to the {@link ListenableFuture} that wraps that
	 */
	private Map<T, ListenableFuture<Void>> _taskToWrapper =
			new LinkedHashMap<T, ListenableFuture<Void>>();

	/**
	 * Constructs a {@code TaskScheduler} that executes tasks on the specified {@link Executor}
	 * 
	 * @param executor the {@code Executor} that will run any tasks scheduled through
	 *            this {@code Scheduler}
	 * @param taskQueue a {@link TaskQueue} to queue tasks in when resources are unavailable
	 * @param maxSimultaneousTasks the maximum number of tasks that may be run without queuing
	 * @throws IllegalArgumentException if {@code maxSimultaneousTasks < 1}
	 */
	public TaskScheduler(Executor executor, TaskQueue<T> taskQueue, int maxSimultaneousTasks) {
		// With zero, capacity would never be available and every task would stay queued.
		if (maxSimultaneousTasks < 1) {
			throw new IllegalArgumentException("Must be able to run at least 1 task!");
		}
		_executor = executor;
		_queue = taskQueue;
		_maxSimultaneousTasks = maxSimultaneousTasks;
	}

	/**
	 * Schedule a task for execution. The task may be run right away, or it may be queued to run
	 * later.
	 * 
	 * @param task the Runnable to be scheduled
	 */
	public synchronized void schedule(T task) {
		if (hasCapacityToRun() && !_isPaused) {
			// Wrap the submitted task in a ListenableFutureTask, which
			// we can use to detect cancellation and successful/unsuccessful completion
			ListenableFutureTask<Void> wrapper = wrap(task);
			// Map the Runnable to its ListenableFuture
			_taskToWrapper.put(task, wrapper);
			// A task that is already running counts once toward capacity if it is scheduled again.
			// Its map entry is replaced, and the first completion forgets both runs.
			_runningTasks.add(task);
			// The entries are recorded before execute because a direct executor would run the task
			// and its completion listener before execute returns.
			_executor.execute(wrapper);
		} else { // We have no capacity to run the task, so queue it.
			// A paused or full scheduler keeps the task here until runNextTask takes it.
			_queue.add(task);
		}
	}

	/**
	 * Resume task execution through this Scheduler. We'll start running tasks if capacity is
	 * available
	 */
	public synchronized void resume() {
		if (_isPaused) {
			_isPaused = false;
			// Starts queued tasks until every free slot is used. Further queued tasks start as
			// running tasks complete.
			while (hasCapacityToRun() && !_isPaused) {
				T task = _queue.poll();
				if (task == null) {
					break;
				}
				schedule(task);
			}
		}
	}

	/**
	 * Pause task execution through this Scheduler. Tasks scheduled for execution will be queued,
	 * and no queued tasks will be run until a call to {@link #resume()} is made
	 */
	public synchronized void pause() {
		_isPaused = true;
	}

	/**
	 * Return true if this TaskScheduler is paused
	 * 
	 * @return true if this TaskScheduler is paused
	 */
	public synchronized boolean isPaused() {
		return _isPaused;
	}

	/**
	 * Cancel the future that represents the Runnable, and any {@link ListenableFuture} that depends
	 * on the future of {@code runnable} being completed
	 * <p/>
	 * Important NOTE: This currently won't cancel the {@link ListenableFuture} of runnables that
	 * aren't currently running, but were instead queued in the {@link TaskQueue}. We can ask the
	 * queue to remove the item if it hasn't run, but we currently, don't return this
	 * ListenableFuture from the schedule() method. Only running tasks or those that have finished
	 * have associated {@code ListenableFutures}. If we ever want to cancel queued tasks, we should
	 * change the schedule method to expose the queued ListenableFutures
	 * 
	 * @param runnable the runnable to cancel
	 */
	public synchronized void cancel(Runnable runnable) {
		@SuppressWarnings("unlikely-arg-type")
		ListenableFuture<Void> task = _taskToWrapper.get(runnable);
		// Only running tasks have a wrapper, so queued or unknown runnables are ignored.
		if (task != null) {
			// The true flag interrupts the worker if the task is running. Cancelling fires the
			// completion listener, which frees the slot and starts the next queued task.
			task.cancel(true);
		}
	}

	/**
	 * Forgets the currently running tasks, so that already scheduled tasks are no longer tracked
	 * and new ones can be scheduled as necessary
	 * <p/>
	 * Important NOTE: Since this currently won't stop queued tasks from running, these can be
	 * scheduled to run soon after calling clearRunningTasks. If we want to not run some tasks in
	 * the queue, this should be changed.
	 */
	public synchronized void clearRunningTasks() {
		// Forgotten tasks keep running on the executor, and their later completion still calls
		// runNextTask.
		for (T runningTask : _runningTasks) {
			_taskToWrapper.remove(runningTask);
		}
		_runningTasks.clear();
		// Only one queued task is started here, even though every slot was freed.
		runNextTask();
	}

	/**
	 * Returns a new {@code LinkedHashSet} of currently runing tasks
	 * 
	 * @return a new {@code LinkedHashSet} of currently runing tasks
	 */
	public synchronized Set<T> getRunningTasks() {
		// Returns a copy so callers can iterate without holding the lock.
		return new LinkedHashSet<T>(_runningTasks);
	}

	/**
	 * Return true if this scheduler has the capacity to run another task
	 * 
	 * @return true if the number of currently runing tasks is less than
	 *         {@code _maxSimultaneousTasks}
	 */
	synchronized boolean hasCapacityToRun() {
		return _runningTasks.size() < _maxSimultaneousTasks;
	}

	/**
	 * Called when a task has completed either successfully or unsuccessfully, so we need to queue
	 * the next runnable. This assumes that the task or future has completed.
	 * 
	 * @param task
	 *            the task that has completed
	 */
	private synchronized void onTaskComplete(Runnable task) {
		// Runs on the thread that finished or cancelled the task, under this scheduler's lock.
		_taskToWrapper.remove(task);
		_runningTasks.remove(task);
		runNextTask();
	}

	/**
	 * Wrap the specified Runnable in a {@code ListenableFutureTask}. We use
	 * {@code ListenableFutureTask} because it gives us the ability to attach listeners to the
	 * FutureTask after task execution
	 *
	 * @param task the task to wrap
	 * @return a ListenableFutureTask for {@code task}
	 */
	private synchronized ListenableFutureTask<Void> wrap(Runnable task) {
		// The future's result is null once the runnable returns.
		ListenableFutureTask<Void> wrapper = ListenableFutureTask.create(task, null);
		// directExecutor runs the listener inline on the finishing thread, so the slot is freed
		// without another executor hop.
		wrapper.addListener(new Runnable() {

			@Override
			public void run() {
				onTaskComplete(task);
			}

		}, MoreExecutors.directExecutor());

		return wrapper;
	}

	/**
	 * Run the next task in the queue.
	 */
	private synchronized void runNextTask() {
		if (!_isPaused) {
			T task = _queue.poll();
			if (task != null) {
				// The task goes back through schedule, so the capacity and pause checks apply
				// again, and a task that cannot run is queued again.
				schedule(task);
			}
		}
	}

}
