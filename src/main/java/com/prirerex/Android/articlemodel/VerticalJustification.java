/*
 * Vertical justification values, each paired with a lowercase name that toString returns.
 */
package com.prirerex.Android.articlemodel;

public enum VerticalJustification {
	TOP("top"),
	BOTTOM("bottom"),
	CENTER("center");

	private String _name;

	VerticalJustification(String name) {
		_name = name;
	}

	@Override
	public String toString() {
		return _name;
	}

	/**
	 * Accepts any CharSequence and compares case-sensitively; null or unmatched text throws
	 * IllegalArgumentException.
	 */
	public static VerticalJustification fromString(CharSequence value) {
		if (value != null) {
			for (VerticalJustification vj : VerticalJustification.values()) {
				if (vj.toString().contentEquals(value)) {
					return vj;
				}
			}
		}
		throw new IllegalArgumentException("Unknown justification value");
	}
}
