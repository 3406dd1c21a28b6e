/*
 * Describes an ad slot overlay: provider and slot name strings, keyword and blocking-keyword sets
 * that drop duplicates and keep insertion order, and ordered key-value pairs, all starting empty.
 */
package com.prirerex.Android.articlemodel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AdOverlay extends Overlay {
	public String provider = "";
	public String slotName = "";
	public Set<String> keywords = new LinkedHashSet<String>();
	public Set<String> blockingKeywords = new LinkedHashSet<String>();
	
	public Map<String, String> keyValues = new LinkedHashMap<String, String>();

	public AdOverlay(String id) {
		super(id);
	}
}
