/*
 * Two screen orientations whose toString gives the capitalized names "Portrait" and "Landscape".
 */
package com.prirerex.Android.model.enums;

public enum Orientation {

	PORTRAIT("Portrait"),
	LANDSCAPE("Landscape");

	String _orientation;

	Orientation(String orientation) {

		_orientation = orientation;
	}

	public String toString() {

		return _orientation;
	}
}
