/*
 * Pins a collection's browse page images. doWork registers a purge blocker and persists
 * DOWNLOAD_INITIATED. It then builds a DownloadRequest list for the background image and each card
 * thumbnail, copying any image already in the Glide disk cache into the collection root instead of
 * queuing it. super.doWork runs only after the list is complete, and startDownloads starts one
 * download per queued request. A successful run marks BROWSE_PAGE and persists the collection.
 */
package com.prirerex.Android.operation.pinning;

import android.util.SparseArray;

import com.bumptech.glide.signature.EmptySignature;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.downloadmanager.DpsDownloadTask;
import com.prirerex.Android.glide.DpsDiskLruCacheWrapper;
import com.prirerex.Android.glide.DpsGlideUrl;
import com.prirerex.Android.glide.DpsOriginalKey;
import com.prirerex.Android.glide.DpsSafeKeyGenerator;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.CardMatrix;
import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DistilledCardTemplate;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.Layout;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.LayoutCardTemplate;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/*
 * Downloads the browse page images (background and card thumbnails) of a single Collection.  Images
 * already present in the Glide disk cache are copied instead of downloaded.
 */
public class PinCollectionBrowsePageOperation extends FileListDownloadOperation
{
	/**
	 * Static, so every instance shares one lock when creating destination directories.
	 */
	private static final Object DIRECTORY_LOCK_FINAL = new Object();

	@Inject PurgeManager _purgeManager;
	@Inject DpsSafeKeyGenerator _safeKeyGenerator;


	private final DeviceUtils _deviceUtils;
	/**
	 * Filled by doWork with the images the cache could not supply, and read by startDownloads.
	 */
	private final ArrayList<DownloadRequest> _downloadRequests = new ArrayList<DownloadRequest>();

	private final FilteredCollection _collection;
	private final String _collectionId;


	public PinCollectionBrowsePageOperation(FilteredCollection collection,
											FileListDownloadOperation.DownloadTaskProgressListener listener,
										    DpsDownloadManager downloadManager,
										    BackgroundExecutor backgroundExecutor,
										    ThreadUtils threadUtils,
										    SettingsService settingService,
											DeviceUtils deviceUtils)
	throws IOException
	{
		// Downloads go to the collection's temp root first; the collection root is the
		// destination.
		super(true, collection.getTempRoot(), collection.getRoot(), listener,
			  downloadManager, threadUtils, backgroundExecutor, settingService);

		_collection = collection;
		_collectionId = collection.getId();

		_deviceUtils = deviceUtils;
	}

	@Override
	protected Purgeable getPurgeable()
	{
		return _collection;
	}

	/*
	 * (non-Javadoc)
	 * @see com.prirerex.Android.operation.FileListDownloadOperation#startDownloads()
	 */
	@Override
	protected void startDownloads()
	throws Exception
	{
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
				 "Initializing download for browse page: %s", _collectionId);

		for (DownloadRequest ir : _downloadRequests) {
			DpsLog.v(DpsLogCategory.PINNING,"PinCollectionBrowsePageOperation: initiate download %s", ir.url);
			// Each file is saved under the cache-derived name, so a download and a cache copy
			// produce the same file.
			prepareAndStartDownload(ir.url, ir.tempRoot, ir.destRoot, ir.fileName, (String) null, true, ir.entity, _collection, true);
		}
	}

	@Override
	protected boolean shouldDownload(String url)
	{
		// Every queued URL is downloaded; filtering already happened when the list was built.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.prirerex.Android.operation.FileListDownloadOperation#doWork()
	 */
	@Override
	public void doWork()
	throws Throwable
	{
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
				 "Beginning download for browse page: %s",
				 _collectionId);

		_purgeManager.registerPurgeBlocker(_collection, _collection, true);

		// DOWNLOAD_INITIATED is persisted before any image is fetched; only onOperationSuccess
		// moves it on to BROWSE_PAGE.
		_collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
		_collection.persist();

		final Layout layout = _collection.getLayout();

		// A background is queued only when the layout uses one and a background href exists; the
		// URL itself comes from the dynamic background's default href.
		if (layout.useBackgroundImage()) {
			if (_collection.getBackgroundHref() != null) {
				//check if background image is already in the cache
				final String backgroundUrl = _settingsService.createDeliveryUrl(_collection.getId(),
						_collection.getDynamicBackgroundHref().getDefaultHref());

				// only the generated cache key string matters here
				DpsGlideUrl glideUrl = new DpsGlideUrl(_collection, null, backgroundUrl, null);
				DpsOriginalKey dpsOriginalKey = new DpsOriginalKey(glideUrl.getCacheKey(), EmptySignature.obtain());

				// The safe key of the Glide key is the file name, matching the name used for a
				// cache copy.
				String localFilename = _safeKeyGenerator.getSafeKey(dpsOriginalKey);

				if (!getImageFromGlide(dpsOriginalKey, localFilename)) {
					DownloadRequest dr = new DownloadRequest();
					dr.entity = _collection;
					dr.url = backgroundUrl;
					dr.tempRoot = _collection.getTempRoot();
					dr.destRoot = _collection.getRoot();
					dr.fileName = localFilename;

					_downloadRequests.add(dr);
				}
			}
		}

		// Keyed by card template index; a null entry means no distilled template fits this matrix
		// and screen.
		SparseArray<DistilledCardTemplate> distilledTemplates = new SparseArray<DistilledCardTemplate>();

		final CardMatrix matrix = _collection.getMatrix();
		// cache distilled templates
		for (LayoutCardTemplate lct : _collection.getLayout().getCardTemplates()) {
			CardTemplate ct = lct.getCardTemplate();
			if (ct.hasDistilled(matrix, _deviceUtils.getUsableScreenDimensions())) {
				distilledTemplates.put(ct.getIndex(),
									   ct.getDistilled(matrix, _deviceUtils.getUsableScreenDimensions()));
			} else {
				distilledTemplates.put(ct.getIndex(), null);
			}
		}

		List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();

		for (ISignalingPagedChunk chunk : chunks) {
			List<CollectionElement> chunkElements = chunk.getElementsClone();

			for (CollectionElement ce : chunkElements) {
				checkForInterruption();

				ContentElement e = ce.getContentElement();
				String url = null;
				if (e instanceof Article && ((Article) e).hideFromBrowsePage()){
					//articles hidden from the browse page need no card image
					continue;
				}

				// SparseArray returns null both for stored nulls and for unknown indexes, so
				// either case falls back to the default href.
				DistilledCardTemplate ct = distilledTemplates.get(ce.getCardTemplate().getIndex());

				if (ct != null) {
					// Sizes the thumbnail to the distilled image's width and height scaled by the
					// device's image size percent.
					url = _settingsService.createDeliveryUrl(e.getId(),
															 e.getDynamicThumbnailHref().
															 	getHrefForSize(ct.image.width,
															 				   ct.image.height,
															 				   _deviceUtils.getImageSizePercent()));
				} else {
					url = _settingsService.createDeliveryUrl(e.getId(),
															 e.getDynamicThumbnailHref().
															 	getDefaultHref());
				}

				// only the generated cache key string matters here
				DpsGlideUrl glideUrl = new DpsGlideUrl(e, _collection, url, null);
				DpsOriginalKey dpsOriginalKey = new DpsOriginalKey(glideUrl.getCacheKey(), EmptySignature.obtain());
				String localFilename = _safeKeyGenerator.getSafeKey(dpsOriginalKey);

				if (!getImageFromGlide(dpsOriginalKey, localFilename)) {
					DownloadRequest dr = new DownloadRequest();
					dr.entity = e;
					dr.url = url;
					dr.tempRoot = _collection.getTempRoot();
					dr.destRoot = _collection.getRoot();
					dr.fileName = localFilename;

					_downloadRequests.add(dr);
				}
			}
		}

		// Runs last, so the inherited download pass sees the complete request list.
		super.doWork();
	}

	@Override
	public boolean cancel()
	{
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
				 "Cancelling download for browse page: %s",
				 _collectionId);
		return super.cancel();
	}

	@Override
	public boolean pause()
	{
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
				 "Pausing download for browse page: %s",
				 _collectionId);
		return super.pause();
	}

	@Override
	public boolean resume()
	{
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
				 "Resuming download for browse page: %s",
				 _collectionId);
		return super.resume();
	}

	@Override
	protected void onOperationSuccess()
	{
		DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
				 "Successful download for browse page: %s",
				 _collectionId);

		_collection.setDownloaded(_key, FilteredCollection.DownloadPart.BROWSE_PAGE);
		try {
			// A failed persist is logged rather than thrown, so the operation still ends as
			// successful.
			_collection.persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.PINNING, e, "Failed to persist Collection changes");
		}
	}

	@Override
	protected void onOperationFailure()
	{
		DpsLog.w(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
				 "Failed download for browse page: %s",
				 _collectionId);
	}

	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> fileMap)
	{
		return null;
	}

	@Override
	public String getThreadDescription()
	{
		return _collectionId;
	}


	/**
	 * Returns true only when the image was found in the Glide disk cache and copied to the
	 * collection root. A missing cache, a cache miss or any exception, including a failed copy,
	 * returns false, and the caller then queues a download.
	 */
	private boolean getImageFromGlide(DpsOriginalKey key, String localFilename)
	{
		boolean status = false;

		try {
			File cached = null;
			// The cache wrapper can be null, which counts as a miss.
			if(DpsDiskLruCacheWrapper.get() != null) {
				cached = DpsDiskLruCacheWrapper.get().get(key);
			}
			if (cached != null) {
				File dest = new File(_collection.getRoot(), localFilename);
				synchronized (DIRECTORY_LOCK_FINAL) {
					dest.getParentFile().mkdirs();
				}
				Files.copy(cached, dest);

				status = true;

				DpsLog.v(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "PinCollectionBrowsePageOperation: retrieved from Glide %s", key);
			}
	    }
	    catch(Exception e) {
	    }

		return status;
	}

	/**
	 * One queued image: the entity it belongs to, its URL, the temp and destination roots, and the
	 * file name.
	 */
	private class DownloadRequest
	{
		public Entity entity;
		public String url;
		public File tempRoot;
		public File destRoot;
		public String fileName;
	}
}
