/*
 * Bundles a collection element, its dynamic content and the shared resources used for serving
 * dynamic templates. It indexes the resources by entity ID once, at construction, and fixes then
 * whether web view caching is on.
 */
package com.prirerex.Android.collectionview;

import android.os.Build;

import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides the common context for the dynamic template/content serving
 */
public class DynamicContentContext {
	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final Map<String, SharedResource> _sharedResources;
	private final boolean _enableWebViewCaching;
	
	public DynamicContentContext(CollectionElement collectionElement, 
			DynamicContent dynamicContent,
			List<SharedResource> sharedResources){
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;

		// When two resources share an entity ID, the later one in the list replaces the earlier. A
		// null list throws NullPointerException in the loop.
		Map<String, SharedResource> sharedResourceMap = new HashMap<String, SharedResource>();
		for(SharedResource sharedResource : sharedResources){
			sharedResourceMap.put(sharedResource.getEntityId(), sharedResource);
		}
		_sharedResources = sharedResourceMap;

		// Caching is on when there are no shared resources, or on Lollipop (API 21) and later. For
		// example, two resources on API 19 give false, and the same two on API 21 give true.
		_enableWebViewCaching = _sharedResources == null || _sharedResources.isEmpty() ||
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		}

	public CollectionElement getCollectionElement(){
		return _collectionElement;
	}

	public DynamicContent getDynamicContent(){
		return _dynamicContent;
	}

	/**
	 * Gets a map of shared resources indexed by entity ID.
	 */
	public Map<String, SharedResource> getSharedResources(){
		// Returns the internal HashMap itself, so a caller that changes it changes this context's
		// resources.
		return _sharedResources;
	}

	public boolean isWebViewCachingEnabled(){
		return _enableWebViewCaching;
	}
}
