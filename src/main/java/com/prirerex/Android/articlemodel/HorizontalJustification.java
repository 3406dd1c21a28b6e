/*
 * Horizontal justification values, each tied to a lowercase text name that toString returns.
 */
package com.prirerex.Android.articlemodel;

public enum HorizontalJustification {
	LEFT("left"),
	RIGHT("right"),
	CENTER("center");

	private String _name;

	HorizontalJustification(String name) {
		_name = name;
	}

	@Override
	public String toString() {
		return _name;
	}

	/**
	 * Compares case-sensitively against each name, so "Left" is rejected; null or unmatched input
	 * throws IllegalArgumentException rather than returning null.
	 */
	public static HorizontalJustification fromString(CharSequence value) {
		if (value != null) {
			for (HorizontalJustification hj : HorizontalJustification.values()) {
				if (hj.toString().contentEquals(value)) {
					return hj;
				}
			}
		}
		throw new IllegalArgumentException("Unknown justification value");
	}
}
