/*
 * Coalesces progress signals from an operation into updates posted through a subclass-supplied
 * poster. Each update turns the operation's state and progress into one float for setProgress. A
 * dispatch posts only when no update is pending, and the runnable clears the flag before reading.
 * As a result, a burst of signals collapses into one read of the latest state.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.signal.Signal;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OperationProgressHandler implements Signal.Handler<Operation<OperationProgress>> {

    /**
     * True while an update is pending; set by dispatch and setNeedsProgressUpdate, cleared by the
     * runnable.
     */
    private final AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);

    private final Runnable _updateProgressRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            if (_needsProgressUpdate.getAndSet(false)) {
                Operation<OperationProgress> operation = getOperation();
                if (operation != null) {
                    float progress;
                    // A completed determinate operation reports 1.0 regardless of its last
                    // progress. An inactive operation, or an active one without progress, yields
                    // -1.
                    if(operation.getState() == OperationState.COMPLETED && OperationProgressHandler.this.isDeterminate()){
                        progress = 1.0f;
                    } else {
                        if (operation.isActive()) {
                            OperationProgress downloadProgress = operation.getProgress();
                            if (downloadProgress == null) {
                                progress = -1.0f;
                            } else {
                                progress = (float)downloadProgress.getProgressPercent();
                            }
                        } else {
                            progress = -1.0f;
                        }
                    }
                    if (progress == 0.0f) {
                        // No progress reported yet: advance a simulated progress step by step,
                        // busy-waiting between the steps.
                        final long elapsedTime = 1500;
                        final float incrementBy = 0.05f;

                        for (float i = 0.0f; i < 1.0f; i += incrementBy) {
                            final long initialDate = new Date().getTime();

                            long actualDate = initialDate;
                            final long fakeValue = initialDate + elapsedTime;
                            while (actualDate < fakeValue) {
                                actualDate = new Date().getTime();
                            }

                            setProgress(i);
                        }
                    } else if (progress > 0.0f) {
                        setProgress(progress);
                    }
                }
            }
        }
    };

    /**
     * Schedules a progress update unless one is already pending.
     */
    @Override
    public void onDispatch(Operation<OperationProgress> progress) {
        // getAndSet makes the check and the set one atomic step, so concurrent dispatches post at
        // most one runnable until it runs.
        if(!_needsProgressUpdate.getAndSet(true)) {
            postRunnable(_updateProgressRunnable);
        }
    }

    /**
     * Tell this ProgressHandler that it needs to update its progress... this might not do anything
     * if an operation is not running
     */
    public void setNeedsProgressUpdate() {
        // Unlike onDispatch, this posts even when an update is already pending; the extra run
        // finds the flag cleared and does nothing.
        _needsProgressUpdate.set(true);
        postRunnable(_updateProgressRunnable);
    }

    /**
     * Override this to change whether your operation doesn't have determinate progress or not.
     */
    protected boolean isDeterminate() {
        return true;
    }

    protected abstract Operation<OperationProgress> getOperation();
    protected abstract void postRunnable(Runnable runnable);
    protected abstract void setProgress(float progress);
}
