/*
 * Two layout directions, each mapped to a lowercase text name.
 */
package com.prirerex.Android.articlemodel;

// Layout attribute analog to that for containers.
public enum LayoutType {
	VERTICAL("vertical"),
	HORIZONTAL("horizontal");

	private String _name;

	LayoutType(String name) {
		_name = name;
	}

	@Override
	public String toString() {
		return _name;
	}

	/**
	 * Case-insensitive lookup, so "Vertical" maps to VERTICAL; null or an unknown name throws
	 * IllegalArgumentException.
	 */
	public static LayoutType fromString(String value) {
		if (value != null) {
			for (LayoutType lt : LayoutType.values()) {
				if (value.equalsIgnoreCase(lt.toString())) {
					return lt;
				}
			}
		}
		throw new IllegalArgumentException("Unknown layout");
	}
}
