/*
 * A link's href and name, optional down-sample variants and any further untyped data.
 */
package com.prirerex.Android.model.vo;

import java.util.Map;

public class LinkDescriptor {
	public String href = null;
	public String name = null;
	public DownSamplesLinkDescriptor downSamplesDescriptor = null;
	public Map<String, Object> otherData = null;
}
