package com.prirerex.Android.operation;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.downloadmanager.DpsDownloadTask;
import com.prirerex.Android.downloadmanager.DpsDownloadTaskStatus;
import com.prirerex.Android.downloadmanager.IDpsDownloadTaskResponse;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * An abstract operation for downloading a set of files specified by {@link DpsDownloadTask}s.
 */
public abstract class FileListDownloadOperation extends Operation<OperationProgress> {

	@Inject
	PurgeManager _purgeManager;

	@Inject
	FileUtils _fileUtils;

	/**
	 * Files created with startDownload false; they are not started and are not counted by the
	 * download latch. A file sits in at most one of this map and _pendingDownloads.
	 */
	protected final HashMap<File, DpsDownloadTask> _preparedDownloads = new HashMap<File, DpsDownloadTask>();
	/**
	 * Started downloads. Their count when doWork builds the latch is how many successes the latch
	 * waits for.
	 */
	protected final HashMap<File, DpsDownloadTask> _pendingDownloads = new HashMap<File, DpsDownloadTask>();
	protected final HashMap<DpsDownloadTask, String> _taskToSourceMap = new HashMap<DpsDownloadTask, String>();

	/**
	 * Destinations that finished, so a later request for the same file is skipped instead of
	 * downloaded again.
	 */
	private final HashSet<File> _completedDownloads = new HashSet<File>();
	private volatile CountDownLatch _downloadLatch = null;
	private volatile Thread _workerThread = null;
	protected boolean _receivedDownloadProgress = false;
    private final DownloadTaskProgressListener _progressListener;

	/**
     * A listener for receiving download task progress events.
     */
    public interface DownloadTaskProgressListener {
    	/**
    	 * Called when the download progress of a file changes.
    	 * @param operation The operation the task belongs to.
    	 * @param file The file being downloaded.
    	 * @param totalBytesDownloaded The total bytes downloaded for this file.
    	 */
        public void onTaskProgressChanged(Operation<OperationProgress> operation, File file, long totalBytesDownloaded);
    }

	/**
	 * Constructs a new {@link FileListDownloadOperation}.
	 * @param isStateChanging Indicates if this operation is state changing or state non-changing.
	 * @param rootTempDir The temp directory where the files will be downloaded to.
	 * @param rootDestinationDir The directory where the downloaded files will be placed.
	 * @param downloadProgressListener A listener for receiving download progress updates.
	 * @param downloadManager The {@link DpsDownloadManager}.
	 * @param threadUtils The {@link ThreadUtils}.
	 * @param executor The {@link BackgroundExecutor}.
	 * @param settingsService The {@link SettingsService}.
	 */
	public FileListDownloadOperation(
			boolean isStateChanging,
			File rootTempDir,
			File rootDestinationDir,
			DownloadTaskProgressListener downloadProgressListener,
			DpsDownloadManager downloadManager,
			ThreadUtils threadUtils,
			BackgroundExecutor executor,
			SettingsService settingsService) {

		super(isStateChanging);
		_isPausable = true;
		_isCancelable = true;
		_rootTempDir = rootTempDir;
		_rootDestinationDir = rootDestinationDir;
		_downloadManager = downloadManager;
		_threadUtils = threadUtils;
		_executor = executor;
		_settingsService = settingsService;
		_progressListener = downloadProgressListener;
	}

	/**
	 * Starts all the file downloads.
	 */
	protected abstract void startDownloads() throws Exception;

	/**
	 * Updates and gets the operation progress from the specified pending download tasks.
	 * @param pendingDownloads A map of files being downloaded and their {@link DpsDownloadTask}s.
	 * @return The {@link OperationProgress}.
	 */
	protected abstract OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads);

	/**
	 * Called when the operation completes successfully.
	 */
	protected abstract void onOperationSuccess() throws Throwable;

	/**
	 * Called when the operation fails.
	 */
	protected abstract void onOperationFailure();

	/**
	 * Checks if a file source specifies a file to be downloaded.
	 * @param fileSource The file source.
	 * @return If the file should be downloaded.
	 */
	protected abstract boolean shouldDownload(String fileSource);
	
    /**
     * Called when a download task has completed successfully. The task is released after this call.
     */
	protected void onDownloadTaskSuccess(DpsDownloadTask task)
	{
		
	}

	/**
	 * Gets the {@link Purgeable} object this operation is for.
	 * @return The {@link Purgeable}.
	 */
	protected abstract Purgeable getPurgeable();

	private final File _rootTempDir;
	private final File _rootDestinationDir;

	private final DpsDownloadManager _downloadManager;
	protected final ThreadUtils _threadUtils;
	protected final BackgroundExecutor _executor;
	protected final SettingsService _settingsService;

	private final IDpsDownloadTaskResponse _response = new IDpsDownloadTaskResponse() {

		@Override
		public void onTaskStarted(DpsDownloadTask task) {
			DpsLog.v(DpsLogCategory.DOWNLOAD, "Started download of file. file:%s", task.getDownloadToFile());
		}

		@Override
		public void onTaskProgress(DpsDownloadTask task, long totalBytesDownloaded, long totalSize) {
			// Only when this is set does doWork refresh the purgeable size and access time.
			_receivedDownloadProgress = true;
			if (_progress != null)
			{
				((FileListDownloadProgress)_progress).setBytesDownloaded(task.getDownloadToFile(), totalBytesDownloaded);
				updateProgress(_progress);
			}

			if (_progressListener != null)
			{
				_progressListener.onTaskProgressChanged(FileListDownloadOperation.this, task.getDownloadToFile(), totalBytesDownloaded);
			}
		}

		@Override
		public void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable throwable) {
			
			boolean fileDownloaded = false;

			switch (status) {
			case CANCELLED:
				DpsLog.v(DpsLogCategory.DOWNLOAD, "Cancelled download of file: %s", task.getDownloadToFile());
				break;
			case FAILED:
				DpsLog.w(DpsLogCategory.DOWNLOAD, "Failed download of file: %s", task.getDownloadToFile());
				setState(OperationState.FAILED, throwable);
				synchronized (FileListDownloadOperation.this) {
					File downloadFile = task.getDownloadToFile();
					// A file is in at most one map, so the pending map is only checked when the
					// prepared map did not hold it.
					if (_preparedDownloads.remove(downloadFile) == null) {
						_pendingDownloads.remove(downloadFile);
					}
					// One failure stops the whole operation: the other tasks are paused, and the
					// worker is interrupted so its latch wait ends.
					for (DpsDownloadTask dl : _preparedDownloads.values()) {
						dl.pause();
					}
					for (DpsDownloadTask dl : _pendingDownloads.values()) {
						dl.pause();
					}
					if (_workerThread != null) {
						_workerThread.interrupt();
						_workerThread = null;
					}
				}
				break;
			case SUCCEEDED:
				DpsLog.v(DpsLogCategory.DOWNLOAD, "Completed download of file: %s", task.getDownloadToFile());
				synchronized (FileListDownloadOperation.this) {
					_taskToSourceMap.remove(task);
					File downloadFile = task.getDownloadToFile();
					// Only pending downloads set fileDownloaded. Prepared ones were never counted
					// in the latch, so counting them down would end the wait early.
					if(_preparedDownloads.remove(downloadFile)!=null)
					{
						_completedDownloads.add(downloadFile);
					}else if (_pendingDownloads.remove(downloadFile)!=null) {
						_completedDownloads.add(downloadFile);
						fileDownloaded = true;
					}
				}
				
				// Called outside the lock. The task is still unreleased here.
				onDownloadTaskSuccess(task);

				break;
			case PAUSED:
				DpsLog.v(DpsLogCategory.DOWNLOAD, "Paused download of file: %s", task.getDownloadToFile());
				break;
			default:
				break;
			}
			
			// Paused tasks are kept so resume() can restart them. Tasks in a terminal state are
			// released.
			switch(status)
			{
			case FAILED:
			case CANCELLED:
			case SUCCEEDED:
				task.release();
				break;
			default:
				break;
			}
			if (fileDownloaded && _downloadLatch != null) {
				_downloadLatch.countDown();
			}
		}

	};

	@Override
	public void doWork() throws Throwable {
		try {

			// The lock is held from starting the downloads until the latch exists. A task that
			// finishes early blocks in onTaskDone until then, and is still counted in the latch
			// size before it counts down.
			synchronized (this) {
				checkForInterruption();

				_workerThread = Thread.currentThread();
				startDownloads();

				// With no pending downloads the count is 0, so await returns at once.
				_downloadLatch = new CountDownLatch(_pendingDownloads.size());

				OperationProgress progressObj = getOperationProgress(_pendingDownloads);
				updateProgress(progressObj);
			}

			try {
				// Waits outside the lock so download callbacks and cancel() can take it.
				_downloadLatch.await();
			} catch (InterruptedException ex) {
				// Interrupted by a cancel or a failed download. A failure goes on to the final switch.
				if (getState() != OperationState.FAILED) {
					return;
				}
			}

		} catch (Throwable t) {
			onOperationFailure();
			throw t;
		} finally {
			// The size is refreshed only when bytes actually arrived, including after a failure or
			// cancel.
			if(_receivedDownloadProgress) {
				_purgeManager.updatePurgeableSize(getPurgeable());
				
				if (isStateChanging())
				{
					_purgeManager.updateLastAccessedTime(getPurgeable(), _key);
				}
			}
			
			// An IOException with under 30,000,000 bytes free is reported as a full disk.
			if (getThrowable() instanceof IOException && _fileUtils.getAvailableSpaceOnSdCard() < 30000000L) 
			{
				_purgeManager.onDiskFullFailure();
			} 
		}

		// Reached when nothing was thrown and the wait ended normally or was interrupted by a failed
		// download. ACTIVE counts as success.
		switch (getState()) {
		case ACTIVE:
		case COMPLETED:
			onOperationSuccess();
			break;
		case FAILED:
			onOperationFailure();
		default:
			break;
		}
	}

	/**
	 * Cancels the {@link Operation}.
	 * @return If the operation was successfully canceled.
	 */
	@Override
	public boolean cancel() {
		// Tasks are paused, not cancelled, and the worker is interrupted so doWork returns from
		// its wait.
		synchronized (this) {
			if (super.cancel()) {
				for (DpsDownloadTask task : _preparedDownloads.values()) {
					task.pause();
				}

				for (DpsDownloadTask task : _pendingDownloads.values()) {
					task.pause();
				}

				if (_workerThread != null) {
					_workerThread.interrupt();
					_workerThread = null;
				}

				return true;
			}

			return false;
		}
	}

	/**
	 * Pauses the {@link Operation}.
	 * @return If the operation was successfully paused.
	 */
	@Override
	public boolean pause() {
		synchronized (this) {
			if (super.pause()) {
				// Only started tasks are paused; prepared ones never ran.
				for (DpsDownloadTask task : _pendingDownloads.values()) {
					DpsLog.v(DpsLogCategory.DOWNLOAD, "Pausing download task. file:%s", task.getDownloadToFile());
					task.pause();
				}

				return true;
			}

			return false;
		}
	}

	/**
	 * Resumes the {@link Operation}.
	 * @return If the operation was successfully resumed.
	 */
	@Override
	public boolean resume() {
		synchronized (this) {
			if (super.resume()) {
				for (DpsDownloadTask task : _pendingDownloads.values()) {
					DpsLog.v(DpsLogCategory.DOWNLOAD, "Resuming download task. file:%s", task.getDownloadToFile());
					task.resume();
				}

				return true;
			}

			return false;
		}
	}

	/**
	 * Returns null when shouldDownload rejects the source.
	 */
	protected final DpsDownloadTask prepareAndStartDownload(
			String urlFormat,
			String fileSource,
			String contentMd5,
			boolean startDownload,
			Entity entity,
			Collection collection,
			boolean isBufferPackDownload) throws IOException {
		DpsDownloadTask task = null;

		if (shouldDownload(fileSource)) {
			String deliveryUrl = _settingsService.createDeliveryUrl(urlFormat, fileSource);
			task = prepareAndStartDownload(
					deliveryUrl,
					_rootTempDir,
					_rootDestinationDir,
					fileSource,
					contentMd5,
					startDownload,
					entity,
					collection,
					isBufferPackDownload);
		}

		return task;
	}

	protected final DpsDownloadTask prepareAndStartDownload(
			String deliveryUrl,
			File tempDir,
			File destDir,
			String fileSource,
			String contentMd5,
			boolean startDownload,
			Entity entity,
			Collection collection,
			boolean isBufferPackDownload) throws MalformedURLException {

		DpsDownloadTask task = null;
		if (fileSource == null)
		{
			return task;
		}

		File destFile = new File(destDir, fileSource);
		// Both the final and the partial path must resolve strictly inside their directories.
		// Sources such as "../x" are refused with a null result.
		if (!isWithinDirectory(destDir, destFile) || !isWithinDirectory(tempDir, new File(tempDir, fileSource))) {
			DpsLog.w(DpsLogCategory.DOWNLOAD, "Not downloading file. Path is outside of the download directories: %s", fileSource);
			return task;
		}

		// An existing destination counts as fully downloaded for progress. No task is made, so the
		// latch does not wait for it.
		if (destFile.exists()) {
			DpsLog.v(DpsLogCategory.DOWNLOAD, "Not downloading file. File exists: %s", fileSource);
			long length = destFile.length();

			if (_progress != null)
			{
				((FileListDownloadProgress)_progress).setBytesDownloaded(destFile, length);
				updateProgress(_progress);
			}

			if (_progressListener != null)
			{
				_progressListener.onTaskProgressChanged(FileListDownloadOperation.this, destFile, length);
			}
		} else {			
			synchronized (this) {
				
				// A prepared file is promoted to pending and started only when startDownload is
				// set. Otherwise null is returned and it stays prepared.
				if (_preparedDownloads.containsKey(destFile)) {
					if (startDownload) {
						task = _preparedDownloads.get(destFile);
						
						_pendingDownloads.put(destFile, task);
						_preparedDownloads.remove(destFile);
						task.start();
					}
				} else if (!_pendingDownloads.containsKey(destFile) && !_completedDownloads.contains(destFile)) {
					URL downloadUrl = new URL(deliveryUrl); 
					File partialFile = new File(tempDir, fileSource);

					DpsLog.v(DpsLogCategory.DOWNLOAD, "Requesting download of file: %s", fileSource);
					// Every task reports back through _response, which keeps the three maps and
					// the latch in step.
					task = _downloadManager.createDownload(downloadUrl, partialFile, destFile, contentMd5, null, entity, collection, isBufferPackDownload, _response);
					_taskToSourceMap.put(task, fileSource);
					
					if (startDownload) {
						_pendingDownloads.put(destFile, task);
						task.start();
					} else {
						_preparedDownloads.put(destFile, task);
					}
				} else {
					// Duplicates return null.
					DpsLog.v(DpsLogCategory.DOWNLOAD, "Not downloading file. File was already added to download queue or downloaded: %s", fileSource);
				}
			}
		}
		
		return task;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. A null dir means the current
	 * working directory. With dir "/a": "/a/b" is inside; "/a" itself fails the length check;
	 * "/ab/c" fails because the prefix includes the separator. Any IOException is treated as
	 * outside.
	 */
	private static boolean isWithinDirectory(File dir, File file) {
		try {
			String base = (dir != null ? dir : new File("")).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix) && path.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}
}
