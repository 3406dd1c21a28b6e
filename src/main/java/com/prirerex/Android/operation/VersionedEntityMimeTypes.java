/*
 * Maps a model entity to the versioned JSON media type string for it, choosing by the entity's
 * runtime class and, for collections, by whether the collection is a search. The class is marked
 * as a singleton, while the type strings are static fields shared by every caller.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Banner;
import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.Layout;
import com.prirerex.Android.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton public class VersionedEntityMimeTypes {

	public static String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
	public static String VIEW = "application/vnd.adobe.view+json; version=2";
	public static String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2";
	public static String LAYOUT = "application/vnd.adobe.layout+json; version=1";
	public static String ARTICLE = "application/vnd.adobe.article+json; version=2";
	public static String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
	public static String BANNER = "application/vnd.adobe.banner+json; version=1";
	public static String DYNAMIC_BANNER = "application/vnd.adobe.dynamicbanner+json; version=1";
	public static String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";
	public static String SEARCH = "application/vnd.adobe.search+json; version=2";
	public static String SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";

	@Inject public VersionedEntityMimeTypes() {

	}

	/**
	 * get the mimetype for an entity, or null if the entity type is unknown.
	 */
	public String getMimeType(Entity entity) {
		String mimeType = null;

		// The checks run in order and the first matching instanceof wins, so an entity that is an
		// instance of more than one listed class gets the earliest one's type.
		if (entity instanceof Publication) {
			mimeType = PUBLICATION;
		} else if (entity instanceof Collection) {
			// A search collection gets SEARCH instead of VIEW; for example, a Collection whose
			// isSearch() returns true yields the search+json version 2 string.
			if (((Collection) entity).isSearch()) {
				mimeType = SEARCH;
			} else {
				mimeType = VIEW;
			}
		} else if (entity instanceof Layout) {
			mimeType = LAYOUT;
		} else if (entity instanceof Article) {
			mimeType = ARTICLE;
		} else if (entity instanceof Banner) {
			mimeType = BANNER;
		} else if (entity instanceof DynamicBanner) {
			mimeType = DYNAMIC_BANNER;
        } else if (entity instanceof CardTemplate) {
            mimeType = CARD_TEMPLATE;
		} else {
			// Unknown types and a null entity land here: the simple class name, or null, is
			// logged, mimeType stays null, and null is returned.
			DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found: %s", (entity == null ? null : entity.getClass().getSimpleName()));
		}

		return mimeType;
	}

}
