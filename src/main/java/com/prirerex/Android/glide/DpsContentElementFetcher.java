/*
 * Supplies Glide with an image stream for a DpsGlideUrl, preferring a file already stored under a
 * pinned collection and otherwise downloading through DpsOkHttpFetcher. loadData turns the URL's
 * cache key into a safe file name and looks for it in the collection root, first with the
 * downsampled key and then with the original-resolution key. It keeps whichever stream it opens so
 * that cleanup can close it afterwards.
 */
package com.prirerex.Android.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.EmptySignature;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.FilteredCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * Implementation of the DataFetcher Glide interface that loads from pinned storage, falling back to the network
 */
public class DpsContentElementFetcher implements DataFetcher<InputStream>
{
	@Inject DpsSafeKeyGenerator _safeKeyGenerator;

	private final DpsGlideUrl _url;
	private DpsOkHttpFetcher _okHttpFetcher = null;
	private FileInputStream _fileInputStream = null;

	public DpsContentElementFetcher(DpsGlideUrl url)
	{
		_url = url;

		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public String getId()
	{
		// Glide identifies the load by this id, which is the cache key of the downsampled URL.
		return _url.getCacheKey();
	}

	@Override
	public void cleanup()
	{
		if(_fileInputStream != null)
		{
			try
			{
				_fileInputStream.close();
			}
			catch (IOException e)
			{
			}
			// Clearing the fields makes a repeated cleanup do nothing, and a failed close is
			// ignored.
			_fileInputStream = null;
		}
		if(_okHttpFetcher != null)
		{
			_okHttpFetcher.cleanup();
			_okHttpFetcher = null;
		}
	}

	@Override
	public void cancel()
	{
	}

	@Override
	public InputStream loadData(Priority priority) throws Exception
	{
		File localFile = null;

		// The safe key serves as the file name looked up in pinned storage, derived from the
		// downsampled URL's cache key with an empty signature.
		DpsOriginalKey cacheKey = new DpsOriginalKey(_url.getCacheKey(), EmptySignature.obtain());
		String safeKey = _safeKeyGenerator.getSafeKey(cacheKey);

		ContentElement contentElement = _url.getContentElement();
		FilteredCollection pinCollection;
		// The parent collection takes precedence, and only without one does the element itself
		// serve as the pin location, provided it is a FilteredCollection.
		FilteredCollection parentCollection = _url.getParentCollection();
		if(parentCollection != null)
		{
			pinCollection = parentCollection;
		}
		else
		{
			pinCollection = contentElement instanceof FilteredCollection ? (FilteredCollection)contentElement : null;
		}

		if(pinCollection != null)
		{
			// is the thumbnail present for this image - if not try the original image
			localFile = this.loadFromPinnedStorage(pinCollection, safeKey);
			// Retries with the original-resolution key, since a full-size pinned image has a
			// different cache key from its thumbnail.
			if(localFile == null && _url.getOriginalCacheKey() != null)
			{
				cacheKey = new DpsOriginalKey(_url.getOriginalCacheKey(), EmptySignature.obtain());
				safeKey = _safeKeyGenerator.getSafeKey(cacheKey);
				localFile = this.loadFromPinnedStorage(pinCollection, safeKey);
			}
			if (null != localFile)
			{
				DpsLog.v(DpsLogCategory.PINNING, "Thumbnail successfully loaded from pinned content");

				_fileInputStream = new FileInputStream(localFile);
				return _fileInputStream;
			}
		}
		else
			DpsLog.w(DpsLogCategory.PINNING, "No context information for pinned thumbnail load of %s", contentElement.getId());

		// Reached when no pinned file was found or there is no pin collection; the fetcher is kept
		// so cleanup can release it.
		_okHttpFetcher = new DpsOkHttpFetcher(_url);
		return _okHttpFetcher.loadData(priority);
	}

	private File loadFromPinnedStorage(FilteredCollection pinCollection, String fileName)
	{
		File localFile = new File(pinCollection.getRoot(), fileName);
		if (!localFile.exists())
			localFile = null;
		return localFile;
	}
}
