/*
 * Orientation support values whose text names differ from constant names, so BOTH is "always" and
 * NONE is "never".
 */
package com.prirerex.Android.articlemodel;

public enum SupportedOrientations {
	NONE("never"),
	BOTH("always"),
	LANDSCAPE_ONLY("landscape"),
	PORTRAIT_ONLY("portrait");

	private String _name;

	SupportedOrientations(String name) {
		_name = name;
	}

	@Override
	public String toString() {
		return _name;
	}

	/**
	 * Matches text names case-insensitively, so "BOTH" throws IllegalArgumentException while
	 * "Always" gives BOTH.
	 */
	public static SupportedOrientations fromString(String value) {
		if (value != null) {
			for (SupportedOrientations type : SupportedOrientations.values()) {
				if (value.equalsIgnoreCase(type.toString())) {
					return type;
				}
			}
		}
		throw new IllegalArgumentException("Unknown orientation");
	}
}
