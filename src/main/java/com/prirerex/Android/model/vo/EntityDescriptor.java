/*
 * Abstract root of the entity descriptors: identity, version, timestamps, publication id, links
 * keyed by string and edge authorization token fields. Every reference field starts null, isShell
 * included, since it has no initializer; only isSideloaded is primitive, defaulting to false.
 */
package com.prirerex.Android.model.vo;

import java.util.Date;
import java.util.Map;

public abstract class EntityDescriptor {

	public String selfHref = null;
	public String entityId = null;
	public String name = null;
	public String version = null;
	public Date published = null;
	public Date created = null;
	public Date modified = null;
	public String publicationId = null;
	public String url = null;
	public Map<String, LinkDescriptor> links = null;
	public String edgeAuthToken = null;
	public Long edgeAuthTokenTimestamp = null;
	public Long edgeAuthTokenExpiration = null;
	public Long edgeAuthTokenDuration = null;
	public String edgeAuthTokenScope = null;
	public Boolean isShell;
	public boolean isSideloaded = false;

}
