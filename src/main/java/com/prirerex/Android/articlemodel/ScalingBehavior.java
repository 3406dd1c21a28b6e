package com.prirerex.Android.articlemodel;

// This behavior affects how bitmaps are fitted into their frame.
// If set to either "isomorphic" or "anisomorphic" the involved bitmap is
// scaled to fit the frame. When using "none" scaling mode, bitmaps larger
// than the frame bounds are cropped.
public enum ScalingBehavior {
	ISOMORPHIC("isomorphic"),
	ANISOMORPHIC("anisomorphic"),
	NONE("none");

	private String _name;

	ScalingBehavior(String name) {
		_name = name;
	}

	@Override
	public String toString() {
		return _name;
	}

	public static ScalingBehavior fromString(CharSequence value) {
		if (value != null) {
			for (ScalingBehavior type : ScalingBehavior.values()) {
				// contentEquals accepts any CharSequence, so callers need not build a String.
				// Matching is case-sensitive, and unknown values throw.
				if (type.toString().contentEquals(value)) {
					return type;
				}
			}
		}
		throw new IllegalArgumentException("Unknown scaling behavior");
	}
}
