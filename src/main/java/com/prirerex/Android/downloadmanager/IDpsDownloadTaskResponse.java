/*
 * Callbacks a DpsDownloadTask delivers to its owner: start, byte progress, and final status with
 * error.
 */
package com.prirerex.Android.downloadmanager;

public interface IDpsDownloadTaskResponse {

    void onTaskStarted(DpsDownloadTask task);

    void onTaskProgress(DpsDownloadTask task, long readBytes, long totalBytes);

    void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable err);
}
