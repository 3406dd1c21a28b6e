/*
 * Describes a collection of content: search state, download and navigation options, its elements,
 * its grid layout and card templates, plus an optional visibility response that turns filtering
 * on.
 */
package com.prirerex.Android.model.vo;

import com.prirerex.Android.entitlement.ContentVisibilityResponse;

import java.util.HashMap;
import java.util.List;

public class CollectionDescriptor extends ContentDescriptor {

	public Boolean isSearch = false;
	public String searchKeyword = null;

	public String openTo = null;
	public Boolean allowDownload = null;
	public Boolean isIssue = null;
	public Integer maxSize = null;
	public Boolean horizontalNavigation = null;
	public String readingPosition = null;

	public ElementsDescriptor elements = null;
	public LayoutDescriptor layout = null;
	public List<CardTemplateDescriptor> cardTemplates = null;
	public HashMap<String, String> restrictedCollectionMap = null;

	public ContentVisibilityResponse contentVisibilityResponse = null;

	/**
	 * True only once a visibility response has been attached; false while it is null.
	 */
	public boolean isFilterable() {
		return (this.contentVisibilityResponse != null);
	}

}
