/*
 * Lists the content entity kinds and maps each between three forms: the camel-case wire value in
 * _value, the capitalized class-style name from toString, and a model object matched by
 * instanceof. toEdsIdString builds on toString.
 */
package com.prirerex.Android.model.enums;

import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Banner;
import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.Layout;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.SharedResource;

public enum EntityType {

	VIEW("view"),
	CARD_TEMPLATE("cardTemplate"),
	LAYOUT("layout"),
	ARTICLE("article"),
	BANNER("banner"),
	DYNAMIC_BANNER("dynamicBanner"),
	PUBLICATION("publication"),
	SHARED_RESOURCE("sharedResource"),
	FILTERED_COLLECTION("filteredCollection");

	/**
	 * Key matched by parse(String); it differs from toString, which gives the capitalized class
	 * name.
	 */
	private String _value;

	EntityType(String value) {

		_value = value;
	}

	public String toString() {

		String type = null;

		// VIEW maps to "Collection", not "View"; there is no default case, but all nine constants
		// are covered, so type is never left null.
		switch (this) {
			case VIEW:
				type = "Collection";
				break;
			case CARD_TEMPLATE:
				type = "CardTemplate";
				break;
			case LAYOUT:
				type = "Layout";
				break;
			case ARTICLE:
				type = "Article";
				break;
			case BANNER:
				type = "Banner";
				break;
			case DYNAMIC_BANNER:
				type = "DynamicBanner";
				break;
			case PUBLICATION:
				type = "Publication";
				break;
			case SHARED_RESOURCE:
				type = "SharedResource";
				break;
			case FILTERED_COLLECTION:
				type = "FilteredCollection";
		}

		return type;
	}

	/**
	 * Returns a string formatted as an entity type to be used in eds ids.
	 */
	public String toEdsIdString() {

		String type;

		// Both collection kinds share "view"; the others reuse toString, so ARTICLE gives
		// "Article".
		switch (this) {
			case VIEW:
			case FILTERED_COLLECTION:
				type = "view";
				break;
			default:
				type = toString();
				break;
		}

		return type;
	}

	public static EntityType parse(String value) {

		// Exact, case-sensitive match on _value, so "Article" returns null; null input never
		// matches because equals is called on _value.
		for (EntityType type : EntityType.values()) {

			if (type._value.equals(value)) {
				return type;
			}
		}

		// Alias accepted only on input: parse("collection") gives VIEW, but VIEW's _value stays
		// "view".
		if ("collection".equals(value)) {
			return VIEW;
		}

		return null;
	}

	public static EntityType parse(Entity entity) {

		// FilteredCollection is tested before Collection, so an entity that is both gets
		// FILTERED_COLLECTION; a null entity fails every instanceof and returns null.
		if (entity instanceof Article)
			return ARTICLE;
		else if (entity instanceof FilteredCollection)
			return FILTERED_COLLECTION;
		else if (entity instanceof Collection)
			return VIEW;
		else if (entity instanceof CardTemplate)
			return CARD_TEMPLATE;
		else if (entity instanceof Layout)
			return LAYOUT;
		else if (entity instanceof Banner)
			return BANNER;
		else if (entity instanceof DynamicBanner)
			return DYNAMIC_BANNER;
		else if (entity instanceof Publication)
			return PUBLICATION;
		else if (entity instanceof SharedResource)
			return SHARED_RESOURCE;
		else
			return null;
	}
}
