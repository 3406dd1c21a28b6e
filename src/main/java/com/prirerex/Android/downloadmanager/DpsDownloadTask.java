/*
 * Gives one caller a handle on a possibly shared DpsDownloadRunnable, tracking that caller's own
 * status and relaying the runnable's events to one IDpsDownloadTaskResponse. The start, pause,
 * resume and cancel methods set the status under a lock and then forward to the runnable. The
 * package-private callbacks pass started and progress events on only while the status is
 * DOWNLOADING. The constructor attaches the task to the runnable, and release detaches it.
 */
package com.prirerex.Android.downloadmanager;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.io.File;

public class DpsDownloadTask {

    private DpsDownloadTaskStatus _status;
    /**
     * Serializes the control methods, so each status change and its forwarded call to the runnable
     * happen as one step.
     */
    private final Object _statusLock = new Object();

    private final DpsDownloadRunnable _taskRunnable;
    private final IDpsDownloadTaskResponse _response;

    public DpsDownloadTask(DpsDownloadRunnable taskRunnable, IDpsDownloadTaskResponse response) {
        this._status = DpsDownloadTaskStatus.UNKNOWN;

        this._taskRunnable = taskRunnable;
        this._taskRunnable.attachTask(this);
        this._response = response;
    }

    public File getDownloadToFile() {
        return this._taskRunnable.getDownloadToFile();
    }

    public DpsDownloadTaskStatus getStatus() {
        return this._status;
    }

    public void start() {
        synchronized (this._statusLock) {
            this._status = DpsDownloadTaskStatus.DOWNLOADING;

            this._taskRunnable.start(this);
        }
    }

    public void pause() {
        synchronized (this._statusLock) {
            // Once a task is cancelled it stays cancelled, and pause and resume refuse to change
            // it.
            if (DpsDownloadTaskStatus.CANCELLED == this._status) {
                DpsLog.e(DpsLogCategory.DOWNLOAD, "DpsDownloadTask.pause failed(_status=%s)", this._status.toString());
                return;
            }

            this._status = DpsDownloadTaskStatus.PAUSED;

            this._taskRunnable.pause(this);
        }
    }

    public void resume() {
        synchronized (this._statusLock) {
            if (DpsDownloadTaskStatus.CANCELLED == this._status) {
                DpsLog.e(DpsLogCategory.DOWNLOAD, "DpsDownloadTask.resume failed(_status=%s)", this._status.toString());
                return;
            }

            this._status = DpsDownloadTaskStatus.DOWNLOADING;

            this._taskRunnable.resume(this);
        }
    }

    public void cancel() {
        synchronized (this._statusLock) {
            // Repeated cancel calls reach the runnable only once.
            if (this._status != DpsDownloadTaskStatus.CANCELLED) {
                this._status = DpsDownloadTaskStatus.CANCELLED;
                this._taskRunnable.cancel(this);
            }
        }
    }

    public void release() {
        this._taskRunnable.detachTask(this);
    }

    void onTaskRunnableStarted() {
        // A paused or cancelled task still receives runnable events but drops them here.
        if (this._status == DpsDownloadTaskStatus.DOWNLOADING) {
            this._response.onTaskStarted(this);
        }
    }

    void onTaskRunnableProgress(long readBytes, long totalBytes) {
        if (this._status == DpsDownloadTaskStatus.DOWNLOADING) {
            this._response.onTaskProgress(this, readBytes, totalBytes);
        }
    }

    void onTaskRunnableDone(DpsDownloadTaskStatus status, Throwable err) {

        // Unlike the other callbacks, this one is always delivered, and it overwrites any status,
        // including CANCELLED.
        this._status = status;

        this._response.onTaskDone(this, this._status, err);
    }
}
