package com.prirerex.Android.glide;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns a Glide Key into the file-system safe name under which the disk cache and the pinned
 * browse page store the image: the hex SHA-256 of the key's disk cache bytes.
 */
@Singleton
public class DpsSafeKeyGenerator
{
	/**
	 * Recently computed names, so repeated lookups of the same key skip the digest.
	 */
	private final LruCache<Key, String> _safeKeys = new LruCache<Key, String>(1000);

	@Inject
	public DpsSafeKeyGenerator()
	{
	}

	public String getSafeKey(Key key)
	{
		String safeKey;
		synchronized (_safeKeys)
		{
			safeKey = _safeKeys.get(key);
		}
		if (safeKey == null)
		{
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
				key.updateDiskCacheKey(messageDigest);
				safeKey = Util.sha256BytesToHex(messageDigest.digest());
			}
			catch (UnsupportedEncodingException e)
			{
				throw new IllegalStateException(e);
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new IllegalStateException(e);
			}
			synchronized (_safeKeys)
			{
				_safeKeys.put(key, safeKey);
			}
		}
		return safeKey;
	}
}
