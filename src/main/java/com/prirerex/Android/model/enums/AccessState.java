/*
 * Three access levels, each converted to and from a lowercase string.
 */
package com.prirerex.Android.model.enums;

public enum AccessState {

	FREE,
	METERED,
	PROTECTED;

	public static AccessState parse(String state) {

		if (state != null) {
			// Lowercasing makes parse case-insensitive, so "Metered" gives METERED; null or
			// unknown text falls through to null.
			String lcState = state.toLowerCase();
			if (lcState.equals("free"))
				return FREE;
			else if (lcState.equals("metered"))
				return METERED;
			else if (lcState.equals("protected"))
				return PROTECTED;
		}

		return null;
	}

	public String toString() {

		return this == FREE ? "free" : this == METERED ? "metered" : this == PROTECTED ? "protected" : null;
	}
}
