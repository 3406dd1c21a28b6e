/*
 * A base class for renderers that produce a RefCountedBitmap in the background. Most setters are
 * empty defaults that subclasses override. renderAsync wraps the subclass's render() in one shared
 * task and schedules it at the current LoadPriority, and repeat calls return that same task until
 * it finishes or is cancelled. setLoadPriority must be called before renderAsync, and a later
 * change reschedules any pending task. All access to the task and priority fields is synchronized
 * on the instance.
 */
package com.prirerex.Android.content;

import android.graphics.Rect;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.HorizontalJustification;
import com.prirerex.Android.articlemodel.ScalingBehavior;
import com.prirerex.Android.articlemodel.VerticalJustification;
import com.prirerex.Android.image.RefCountedBitmap;
import com.prirerex.Android.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class AbstractRenderer {
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _taskScheduler;
    private LoadPriority _loadPriority = null;
    /**
     * Holds at most one outstanding task. It is cleared on success, on failure, or by cancel.
     */
    private ListenableFutureTask<RefCountedBitmap> _renderTask = null;


    /**
     * Empty default. Subclasses that need the window size override it, as they do the other no-op
     * setters below.
     */
    public void setWindowSize(Dimension windowSize) {

    }



    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {

    }

    public void setVerticalJustification(VerticalJustification verticalJustification) {
    }



    public boolean isViewportScalable() {
        return false;
    }

    public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {

    }

    public void setViewport(Rect viewport) {

    }

    /**
     * The default renderer has no viewport, so callers must accept null.
     */
    public Rect getViewport() {
        return null;

    }

    public void setContentDeclaredSize(Dimension contentDeclaredSize) {

    }

    public void setScalingBehavior(ScalingBehavior scalingBehavior) {

    }

    public void unload() {

    }



    public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler) {
        _taskScheduler = taskScheduler;
    }

    public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback) {

        // Without a priority the scheduler has nothing to order the task by, so the call fails
        // fast.
        if (_loadPriority == null)
            throw new IllegalStateException("A LoadPriority was never set for this Renderer!");

        ListenableFutureTask<RefCountedBitmap> task;
        // A pending task is returned as it is. The callback passed on this call is not attached to
        // that task.
        if(_renderTask != null) {
            task = _renderTask;
        } else {
            task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
                @Override
                public RefCountedBitmap call() throws Exception {
                    return render();
                }
            });

            // Registered before the caller's callback. Running on the direct executor means the
            // field is cleared on the thread that completes the task.
            Futures.addCallback(task, new FutureCallback<RefCountedBitmap>() {
                @Override
                public void onFailure(Throwable throwable) {
                    clearRenderTask();
                }

                @Override
                public void onSuccess(RefCountedBitmap bitmap) {
                    clearRenderTask();
                }
            }, MoreExecutors.directExecutor());

            if (callback != null)
                Futures.addCallback(task, callback, MoreExecutors.directExecutor());

            // Stored only after scheduling succeeds. Under the lock, a second renderAsync call
            // cannot schedule a duplicate task.
            _taskScheduler.schedule(task, _loadPriority);
            _renderTask = task;
        }

        return task;
    }

    public synchronized void setLoadPriority(LoadPriority loadPriority) {
        if(loadPriority != _loadPriority) {
            if (_renderTask != null) {
                // Hands the pending task to the scheduler again under the new priority. An equal
                // priority is skipped by the check above.
                _taskScheduler.schedule(_renderTask, loadPriority);
            }
            _loadPriority = loadPriority;
        }
    }

    /**
     * cancel(true) may interrupt a render already in progress. Clearing the field makes the next
     * renderAsync create and schedule a new task.
     */
    public synchronized void cancel() {
        if(_renderTask != null) {
            _renderTask.cancel(true);
        }
        _renderTask = null;
    }

    public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError;

    /**
     * Synchronized because it runs from the completion callback on a worker thread, while the
     * other methods change the field under the same lock.
     */
    private synchronized void clearRenderTask() {
        _renderTask = null;
    }
}
