/*
 * Describes a dynamic content manifest: versions, modification date, index and overlay hrefs,
 * resources keyed by string and an array of shared resources.
 */
package com.prirerex.Android.model.vo;

import com.prirerex.Android.utils.Version;

import java.util.Date;
import java.util.HashMap;

public class DynamicContentManifestDescriptor extends EntityDescriptor {

	public Version formatVersion = null;
	public Version targetViewerVersion = null;
	public Date dateModified = null;
	public String  indexType = null;
	public String indexHRef = null;
	public String overlaysHRef = null;
	public final HashMap<String, Resource> resources = new HashMap<String, Resource>();
	public Resource[] sharedResources = null;

	/**
	 * Calling equals on the literal keeps a null indexType from throwing; it just returns false.
	 */
	public boolean isHtmlIndexType() {
		return "text/html".equals(this.indexType);
	}

}
