/*
 * Manifest holding versions plus final resource collections that callers fill in place. The shared
 * map is keyed by Resource, which defines no equals or hashCode, so a lookup matches only the same
 * instance.
 */
package com.prirerex.Android.model.vo;

import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.utils.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManifestJsonDescriptor extends EntityDescriptor {

	public Version formatVersion = null;
	public Version targetViewerVersion = null;
	public final HashMap<String, Resource> resources = new HashMap<String, Resource>();
	public final List<Resource> sharedResources = new ArrayList<Resource>();
	public final Map<Resource, DynamicContentSharedResource> sharedResourcesMap = new HashMap<Resource, DynamicContentSharedResource>();

}
