/*
 * Wraps a string id and a signature Key, so two keys are equal, hash alike and feed the same
 * disk-cache digest only when both parts match.
 */
package com.prirerex.Android.glide;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * An implementation of the Glide Key interface built from an id and a signature.
 */
public class DpsOriginalKey implements Key
{
	private final String id;
	private final Key signature;

	public DpsOriginalKey(String id, Key signature)
	{
		this.id = id;
		this.signature = signature;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		DpsOriginalKey that = (DpsOriginalKey)o;
		if (!id.equals(that.id))
		{
			return false;
		}
		return signature.equals(that.signature);
	}

	@Override
	public int hashCode()
	{
		int result = id.hashCode();
		result = 31 * result + signature.hashCode();
		return result;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException
	{
		// The id bytes go in before the signature's contribution, so the digest depends on both
		// parts and on that order.
		messageDigest.update(id.getBytes(STRING_CHARSET_NAME));
		signature.updateDiskCacheKey(messageDigest);
	}
}
