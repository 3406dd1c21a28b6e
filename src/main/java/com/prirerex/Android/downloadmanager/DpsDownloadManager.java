/*
 * Schedules downloads on a shared thread pool and sizes that pool from the active network.
 * createDownload checks its arguments, then wraps a runnable keyed by destination path in a new
 * DpsDownloadTask, reusing a runnable already registered for that path. resumeTaskRunnable submits
 * a runnable and records the returned Future, and stopTaskRunnable and cancelTaskRunnable use that
 * record to withdraw it. The pool size is chosen at construction and again whenever the network
 * signal reports a new connected network. Changes to the registries and submissions all run on the
 * manager's own monitor.
 */
package com.prirerex.Android.downloadmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.NameValuePair;
import com.prirerex.Android.utils.NetworkUtils;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs download tasks on a thread pool whose size follows the current network type.
 */
@Singleton
public class DpsDownloadManager {

    @Inject
    LoggingService _loggingService;

    @Inject
    DpsDownloadRunnableFactory _downloadRunnableFactory;

    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;

    /**
     * Static, so the sizes written by adjustThreadPoolSize persist across instances; 16 is the
     * starting size when no active network is found at construction.
     */
    private static int _corePoolSize = 16;
    private static int _maxPoolSize = 16;

    /**
     * The deque is unbounded, and a ThreadPoolExecutor only adds threads beyond the core size when
     * its queue refuses a task, so the core size alone limits how many downloads run at once.
     */
    private final BlockingQueue<Runnable> _downloadWorkQueue;
    private final ThreadPoolExecutor _downloadThreadPool;

    @Inject
    NetworkUtils _networkUtils;

    private final ConnectivityManager _connectivityMgr;

    /**
     * Maps a destination path string to the runnable writing there, so several tasks for the same
     * file share one download.
     */
    private final Map<String, DpsDownloadRunnable> _currentRunnableMap;
    /**
     * Maps a runnable to the Future from its latest submission, which is needed to cancel it or to
     * pull it off the queue.
     */
    private final ConcurrentMap<DpsDownloadRunnable, Future<?>> _submittedRunnableMap;

    @Inject
    public DpsDownloadManager() {
        // Injection must come first, because _networkUtils is read below and createDownload uses
        // _loggingService.
        MainApplication.getApplication().getApplicationGraph()
                .inject(this);

        final Context ctx = MainApplication.getApplication().getApplicationContext();
        this._connectivityMgr = ctx == null ? null : (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Sizing happens before the pool exists, so adjustThreadPoolSize only writes the static
        // sizes here and the executor below is built with them. With no active network, the
        // previous static sizes remain.
        final NetworkInfo networkInfo = this._connectivityMgr == null ? null
                : this._connectivityMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            this.adjustThreadPoolSize(networkInfo.getType(), networkInfo.getSubtype());
        }

        this._downloadWorkQueue = new LinkedBlockingDeque<Runnable>();
        this._downloadThreadPool = new ThreadPoolExecutor(DpsDownloadManager._corePoolSize,
                DpsDownloadManager._maxPoolSize, 0, DpsDownloadManager.KEEP_ALIVE_TIME_UNIT,
                this._downloadWorkQueue);

        // Field initializers run before the constructor body, so the handler is already non-null
        // here. The pool exists by now, so a dispatched change can resize it.
        this._networkUtils.getNetworkChangedSignal().add(this._networkChangedHandler);

        this._currentRunnableMap = new ConcurrentHashMap<String, DpsDownloadRunnable>();
        this._submittedRunnableMap = new ConcurrentHashMap<DpsDownloadRunnable, Future<?>>();
    }

    public DpsDownloadTask createDownload(URL from, File temp, File to, String MD5Data,
            List<NameValuePair> headers,
            Entity entity, Collection collection, boolean isThumbnailDownload,
            IDpsDownloadTaskResponse response) {

        String errMsg = null;

        // Only the URL, both files and the response are checked; the other arguments may be null
        // and go straight to the factory.
        if (from == null) {
            errMsg = "url parameter passed to DpsDownloadManager.createDownload is null";
        }
        else if (temp == null) {
            errMsg = "temp parameter passed to DpsDownloadManager.createDownload is null";
        }
        else if (to == null) {
            errMsg = "destination parameter passed to DpsDownloadManager.createDownload is null";
        }
        else if (response == null) {
            errMsg = "response parameter passed to DpsDownloadManager.createDownload is null";
        }

        if (errMsg != null) {
            DpsLog.e(DpsLogCategory.DOWNLOAD, errMsg);

            this._loggingService
                    .createLogBuilder()
                    .setClientEvent(LoggingService.ClientEvent.DownloadError)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.missingData)
                    .setMessage(errMsg)
                    .send();

            // Callers get null on failure; the error has been logged locally and sent as a
            // DownloadError event.
            return null;
        }

        DpsDownloadRunnable runnable;

        // Lookup and insert share the lock, so two concurrent calls for the same destination
        // cannot create two runnables. A later call for the same path gets the existing runnable
        // even if its URL or headers differ.
        synchronized (this) {
            final String targetString = to.toString();

            // reuse the runnable already downloading to the same destination
            runnable = this._currentRunnableMap.get(targetString);

            if (runnable == null) {

                runnable = this._downloadRunnableFactory.createRunnable(this, from, temp, to,
                        MD5Data, headers, entity, collection, isThumbnailDownload);
                DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.createRunnable(%d)", runnable.hashCode());

                this._currentRunnableMap.put(targetString, runnable);
            }
        }

        // Every call gets a separate task with its own response, even when the runnable is shared.
        final DpsDownloadTask task = new DpsDownloadTask(runnable, response);
        DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.createDownload(task=%d, runnable=%d)", task.hashCode(),
                runnable.hashCode());
        return task;
    }

    void resumeTaskRunnable(DpsDownloadRunnable taskRunnable) {

        synchronized (this) {
            // submit wraps the runnable in a Future; when all threads are busy, it waits in the
            // queue.
            Future<?> future = this._downloadThreadPool.submit(taskRunnable);
            // Submitting the same runnable again replaces its earlier Future in the map.
            _submittedRunnableMap.put(taskRunnable, future);
        }
    }

    void stopTaskRunnable(DpsDownloadRunnable taskRunnable) {

        synchronized (this) {
            Future<?> future = this._submittedRunnableMap.get(taskRunnable);

            if (future != null) {

                // The entry is removed before cancelling, so a second stop call finds nothing and
                // returns early.
                this._submittedRunnableMap.remove(taskRunnable);

                if (!future.isDone() && !future.isCancelled()) {
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.stopTaskRunnable(%d)",
                            taskRunnable.hashCode());
                    // Passing true interrupts the worker thread if the download is already
                    // running.
                    future.cancel(true);
                    // submit queued the Future itself, so removing it by this reference drops a
                    // task that has not started yet.
                    this._downloadThreadPool.remove((Runnable) future);
                }
            }
        }
    }

    void cancelTaskRunnable(DpsDownloadRunnable taskRunnable) {

        synchronized (this) {
            // Unregistering the destination makes the next createDownload for this path build a
            // fresh runnable.
            String targetString = taskRunnable.getDownloadToFile().toString();
            this._currentRunnableMap.remove(targetString);

            // This takes the same monitor again inside stopTaskRunnable, which works because Java
            // monitors are reentrant.
            this.stopTaskRunnable(taskRunnable);
        }
    }

    // Slower mobile networks get a smaller pool; unknown mobile subtypes keep the current size.
    void adjustThreadPoolSize(final int networkType, final int networkSubType) {
        // Any non-mobile type, such as Wi-Fi, gets 16 threads; EDGE gets 4 and LTE gets 16.
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                switch (networkSubType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        _corePoolSize = 4;
                        _maxPoolSize = 4;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        _corePoolSize = 16;
                        _maxPoolSize = 16;
                        break;
                    default:
                        break;
                }
                break;
            default:
                _corePoolSize = 16;
                _maxPoolSize = 16;
                break;
        }

        // Null only while the constructor is running, before the executor is created.
        if (this._downloadThreadPool != null) {
            // Core and maximum are always set equal, so comparing the core size is enough. For
            // example, at 16 a drop to EDGE gives 4, which is not above 16, so the core shrinks
            // first; a later return to Wi-Fi gives 16, which exceeds 4, so the maximum rises
            // first.
            if (this._downloadThreadPool.getCorePoolSize() != _corePoolSize) {
                // The core size may never exceed the maximum, so growing raises the maximum first
                // and shrinking lowers the core size first.
                if (_maxPoolSize > this._downloadThreadPool.getMaximumPoolSize()) {
                    this._downloadThreadPool.setMaximumPoolSize(_maxPoolSize);
                    this._downloadThreadPool.setCorePoolSize(_corePoolSize);
                } else {
                    this._downloadThreadPool.setCorePoolSize(_corePoolSize);
                    this._downloadThreadPool.setMaximumPoolSize(_maxPoolSize);
                }
            }
        }
    }

    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {

        @Override
        public void onDispatch(PropertyChange<NetworkUtils> networkChange) {

            final NetworkInfo oldNetworkInfo = (NetworkInfo) networkChange.getOldValue();
            final NetworkInfo newNetworkInfo = (NetworkInfo) networkChange.getNewValue();

            // Identity check: getting the same NetworkInfo object back means nothing changed.
            if (newNetworkInfo == oldNetworkInfo) {
                return;
            }

            // A lost or not-yet-connected network leaves the pool size unchanged.
            if (newNetworkInfo != null && newNetworkInfo.isConnected()) {
                DpsDownloadManager.this.adjustThreadPoolSize(newNetworkInfo.getType(),
                        newNetworkInfo.getSubtype());
            }
        }
    };

}
