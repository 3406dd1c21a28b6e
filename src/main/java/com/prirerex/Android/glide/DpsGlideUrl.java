package com.prirerex.Android.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.FilteredCollection;

/**
 * An implementation of the Glide GlideUrl abstraction. Carries some useful additional information and is the object passed
 * to the Glide load engine
 */
public class DpsGlideUrl extends GlideUrl
{
	private final ContentElement _contentElement;
	private final FilteredCollection _parentCollection;
	/**
	 * May be null; getOriginalCacheKey then returns null.
	 */
	private final String _originalUrl;
	private final String _downSampledUrl;

	public DpsGlideUrl(ContentElement contentElement, FilteredCollection parentCollection, String downSampledUrl, String originalUrl)
	{
		// The superclass gets the down-sampled URL, so getCacheKey, and with it the fetcher id,
		// comes from that URL.
		super(downSampledUrl);
		_contentElement = contentElement;
		_parentCollection = parentCollection;
		_originalUrl = originalUrl;
		_downSampledUrl = downSampledUrl;
	}

	public ContentElement getContentElement()
	{
		return _contentElement;
	}

	public FilteredCollection getParentCollection()
	{
		return _parentCollection;
	}

	/**
	 * Attempt to create a cache key string from the original resolution image url. If the image was pinned as a full size image, this allows
	 * the pinned file to be found using a key generated from the original resolution image url
	 *
	 * @return the cache key generated from the original resolution image url, or null if there is none
	 */
	public String getOriginalCacheKey()
	{
		String cacheKey = null;
		if(_originalUrl != null)
		{
			// return the cache key for the original URL - this will have a different cache key to the thumbnail
			GlideUrl origGlideUrl = new GlideUrl(_originalUrl);
			cacheKey = origGlideUrl.getCacheKey();
		}
		return cacheKey;
	}

	@Override
	public String toStringUrl()
	{
		// Glide fetches the down-sampled URL, never the original.
		return _downSampledUrl;
	}
}
