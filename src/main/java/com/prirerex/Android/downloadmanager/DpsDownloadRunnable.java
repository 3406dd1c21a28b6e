package com.prirerex.Android.downloadmanager;

import android.util.Base64;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.utils.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file into a temp file, checks its MD5 when one is given and moves it to its
 * destination. Several tasks may share it (DpsDownloadManager keys runnables by destination); it
 * runs while at least one of them is downloading, and a paused download continues from the bytes
 * already in the temp file.
 */
public class DpsDownloadRunnable implements Runnable {

    private static final int BUFFER_SIZE = 16 * 1024;

    private final DpsDownloadManager _downloadManager;
    private final URL _from;
    private final File _temp;
    private final File _to;
    private final String _md5;
    private final List<NameValuePair> _headers;
    private final Entity _entity;
    private final Collection _parentCollection;
    private final boolean _wantedThumb;

    private final List<DpsDownloadTask> _tasks = new CopyOnWriteArrayList<DpsDownloadTask>();

    /**
     * True from submission to the end of run, so a second start of a shared runnable does not
     * submit it twice.
     */
    private boolean _isSubmitted = false;

    /**
     * Set when pause or cancel stops the download; a run that ends then reports nothing more.
     */
    private volatile boolean _isStopped = false;

    public DpsDownloadRunnable(DpsDownloadManager downloadManager, URL from, File temp, File to, String md5,
            List<NameValuePair> headers, Entity entity, Collection parentCollection, boolean wantedThumb) {
        _downloadManager = downloadManager;
        _from = from;
        _temp = temp;
        _to = to;
        _md5 = md5;
        _headers = headers;
        _entity = entity;
        _parentCollection = parentCollection;
        _wantedThumb = wantedThumb;
    }

    public File getDownloadToFile() {
        return _to;
    }

    void attachTask(DpsDownloadTask task) {
        if (!_tasks.contains(task)) {
            _tasks.add(task);
        }
    }

    void detachTask(DpsDownloadTask task) {
        _tasks.remove(task);
    }

    void start(DpsDownloadTask task) {
        submit();
    }

    void resume(DpsDownloadTask task) {
        submit();
    }

    /**
     * The paused task is told at once. The download stops once no attached task is downloading
     * any more.
     */
    void pause(DpsDownloadTask task) {
        if (!hasDownloadingTask()) {
            stop();
        }
        task.onTaskRunnableDone(DpsDownloadTaskStatus.PAUSED, null);
    }

    /**
     * The cancelled task is told at once. When no other task is downloading, the download stops
     * and the manager forgets this runnable.
     */
    void cancel(DpsDownloadTask task) {
        if (!hasDownloadingTask()) {
            synchronized (this) {
                _isSubmitted = false;
                _isStopped = true;
            }
            _downloadManager.cancelTaskRunnable(this);
        }
        task.onTaskRunnableDone(DpsDownloadTaskStatus.CANCELLED, null);
    }

    private void submit() {
        synchronized (this) {
            if (_isSubmitted) {
                return;
            }
            _isSubmitted = true;
            _isStopped = false;
        }
        _downloadManager.resumeTaskRunnable(this);
    }

    private void stop() {
        synchronized (this) {
            _isSubmitted = false;
            _isStopped = true;
        }
        _downloadManager.stopTaskRunnable(this);
    }

    private boolean hasDownloadingTask() {
        for (DpsDownloadTask task : _tasks) {
            if (task.getStatus() == DpsDownloadTaskStatus.DOWNLOADING) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        Throwable error = null;
        try {
            for (DpsDownloadTask task : _tasks) {
                task.onTaskRunnableStarted();
            }
            if (!_to.exists()) {
                download();
            }
        } catch (Throwable t) {
            error = t;
        } finally {
            synchronized (this) {
                _isSubmitted = false;
            }
        }

        // A stopped download was already reported to its tasks by pause or cancel.
        if (_isStopped) {
            DpsLog.v(DpsLogCategory.DOWNLOAD, "Download stopped: %s", _to);
            return;
        }

        DpsDownloadTaskStatus status = error == null ? DpsDownloadTaskStatus.SUCCEEDED : DpsDownloadTaskStatus.FAILED;
        if (error != null) {
            DpsLog.w(DpsLogCategory.DOWNLOAD, error, "Download failed: %s", _from);
        }
        for (DpsDownloadTask task : _tasks) {
            if (task.getStatus() == DpsDownloadTaskStatus.DOWNLOADING) {
                task.onTaskRunnableDone(status, error);
            }
        }
    }

    private void download() throws Exception {
        File tempParent = _temp.getParentFile();
        if (tempParent != null && !tempParent.exists() && !tempParent.mkdirs() && !tempParent.exists()) {
            throw new IOException("Couldn't create the directory " + tempParent);
        }

        long existingBytes = _temp.exists() ? _temp.length() : 0;
        Map<String, String> headers = new HashMap<String, String>();
        if (_headers != null) {
            for (NameValuePair header : _headers) {
                headers.put(header.name, header.value);
            }
        }
        if (existingBytes > 0) {
            headers.put("Range", "bytes=" + existingBytes + "-");
        }

        EntitlementHelper entitlementHelper = MainApplication.getApplication().getApplicationGraph().get(EntitlementHelper.class);
        EntitlementHelper.TokenResponse tokenResponse = entitlementHelper.performHttpRequest(_from.toString(), _entity,
                _parentCollection, true, false, false, null, false, headers, _wantedThumb);
        Response response = tokenResponse.response;
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful()) {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Download failed", null,
                        tokenResponse.requestUrl, response.code());
            }
            // Only a partial answer continues the temp file; a full answer starts it again.
            boolean append = existingBytes > 0 && response.code() == 206;
            long readBytes = append ? existingBytes : 0;
            long contentLength = body.contentLength();
            long totalBytes = contentLength < 0 ? -1 : readBytes + contentLength;

            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(_temp, append);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (_isStopped || Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Download interrupted");
                    }
                    out.write(buffer, 0, count);
                    readBytes += count;
                    for (DpsDownloadTask task : _tasks) {
                        task.onTaskRunnableProgress(readBytes, totalBytes);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            if (body != null) {
                body.close();
            }
        }

        if (_md5 != null && !matchesMd5(_temp, _md5)) {
            // A corrupt file must not be continued by the next attempt.
            _temp.delete();
            throw new DistributionException(ViewerExceptionCode.INVALID_MD5, "MD5 mismatch for " + _to, null,
                    tokenResponse.requestUrl, response.code());
        }

        File toParent = _to.getParentFile();
        if (toParent != null && !toParent.exists() && !toParent.mkdirs() && !toParent.exists()) {
            throw new IOException("Couldn't create the directory " + toParent);
        }
        if (!_temp.renameTo(_to)) {
            throw new IOException("Couldn't move " + _temp + " to " + _to);
        }
    }

    /**
     * The expected value may be given as hex (any case) or as Base64.
     */
    private static boolean matchesMd5(File file, String expected) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        byte[] hash = digest.digest();

        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xff));
        }
        String trimmed = expected.trim();
        return hex.toString().equalsIgnoreCase(trimmed)
                || Base64.encodeToString(hash, Base64.NO_WRAP).equals(trimmed);
    }
}
