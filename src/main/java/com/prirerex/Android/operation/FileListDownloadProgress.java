package com.prirerex.Android.operation;

import java.io.File;
import java.util.HashMap;

/**
 * Represents the multi-file download progress of a {@link FileListDownloadOperation}.
 */
public class FileListDownloadProgress implements OperationProgress {
    private long _bytesDownloaded = 0;
    private final HashMap<File, Long> _bytesDownloadedMap = new HashMap<File, Long>();
    private final long _totalBytes;

    /**
     * Constructs a new {@link FileListDownloadProgress}
     * @param totalBytes The total amount of bytes that will be downloaded.
     */
    public FileListDownloadProgress(long totalBytes) {
        _totalBytes = totalBytes;
    }

    @Override
    public long getMaxProgress() {
        return _totalBytes;
    }

    /**
     * Sets the amount of download progress for a file.
     * @param file The file.
     * @param completedBytes The total completed bytes.
     */
    public void setBytesDownloaded(File file, long completedBytes) {
        // put returns the file's previous value. Only the difference is added, so repeated reports
        // for one file are not double counted: reports of 100 then 250 add 100, then 150.
        Long oldBytes = _bytesDownloadedMap.put(file, completedBytes);
        if (oldBytes == null) {
            oldBytes = 0L;
        }

        long difference = completedBytes - oldBytes;
        _bytesDownloaded += difference;
    }

    @Override
    public long getCurrentProgress() {
        return _bytesDownloaded;
    }

    @Override
    public double getProgressPercent() {
        // A fraction, not a percentage: 50 of 200 bytes gives 0.25. A total of 0 gives NaN or
        // Infinity.
        return (double) _bytesDownloaded / _totalBytes;
    }
}
