package com.prirerex.Android.glide;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.io.File;
import java.io.IOException;

/**
 * Glide's disk cache, named by DpsSafeKeyGenerator so that the pinning code can find and copy the
 * cached thumbnails. One instance per process: DpsGlideModule creates it, the pinning code reads
 * it through get().
 */
public class DpsDiskLruCacheWrapper implements DiskCache
{
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	private static DpsDiskLruCacheWrapper _wrapper = null;

	private final File _directory;
	private final int _maxSize;
	private final DpsSafeKeyGenerator _safeKeyGenerator;
	private DiskLruCache _diskLruCache = null;

	/**
	 * Returns the cache, creating it for the given directory and size on the first call.
	 */
	public static synchronized DiskCache get(File directory, int maxSize)
	{
		if (_wrapper == null)
		{
			_wrapper = new DpsDiskLruCacheWrapper(directory, maxSize);
		}
		return _wrapper;
	}

	/**
	 * @return the cache, or null while Glide has not created it yet
	 */
	public static synchronized DpsDiskLruCacheWrapper get()
	{
		return _wrapper;
	}

	protected DpsDiskLruCacheWrapper(File directory, int maxSize)
	{
		_directory = directory;
		_maxSize = maxSize;
		// The generator is a pure function of the key, so a private instance names files exactly as
		// the injected one does.
		_safeKeyGenerator = new DpsSafeKeyGenerator();
	}

	private synchronized DiskLruCache getDiskCache() throws IOException
	{
		if (_diskLruCache == null)
		{
			_diskLruCache = DiskLruCache.open(_directory, APP_VERSION, VALUE_COUNT, _maxSize);
		}
		return _diskLruCache;
	}

	@Override
	public File get(Key key)
	{
		File result = null;
		try
		{
			// A missing entry gives a null value, and then null is returned.
			DiskLruCache.Value value = getDiskCache().get(_safeKeyGenerator.getSafeKey(key));
			if (value != null)
			{
				result = value.getFile(0);
			}
		}
		catch (IOException e)
		{
			DpsLog.w(DpsLogCategory.CARD_VIEW, e, "Unable to get from disk cache");
		}
		return result;
	}

	/**
	 * Writes are serialised; Glide writes from its single disk cache thread anyway.
	 */
	@Override
	public synchronized void put(Key key, Writer writer)
	{
		String safeKey = _safeKeyGenerator.getSafeKey(key);
		try
		{
			DiskLruCache diskCache = getDiskCache();
			// An entry already present is kept.
			if (diskCache.get(safeKey) != null)
			{
				return;
			}
			DiskLruCache.Editor editor = diskCache.edit(safeKey);
			if (editor == null)
			{
				throw new IllegalStateException("Had two simultaneous puts for: " + safeKey);
			}
			try
			{
				if (writer.write(editor.getFile(0)))
				{
					editor.commit();
				}
			}
			finally
			{
				editor.abortUnlessCommitted();
			}
		}
		catch (IOException e)
		{
			DpsLog.w(DpsLogCategory.CARD_VIEW, e, "Unable to put to disk cache");
		}
	}

	@Override
	public void delete(Key key)
	{
		try
		{
			getDiskCache().remove(_safeKeyGenerator.getSafeKey(key));
		}
		catch (IOException e)
		{
			DpsLog.w(DpsLogCategory.CARD_VIEW, e, "Unable to delete from disk cache");
		}
	}

	@Override
	public synchronized void clear()
	{
		try
		{
			getDiskCache().delete();
		}
		catch (IOException e)
		{
			DpsLog.w(DpsLogCategory.CARD_VIEW, e, "Unable to clear disk cache");
		}
		finally
		{
			// The next access opens a fresh cache in the same directory.
			_diskLruCache = null;
		}
	}
}
