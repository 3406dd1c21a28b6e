/*
 * Two marketplace values, GOOGLE and NONE, with no further behavior.
 */
package com.prirerex.Android.model.enums;

public enum Marketplace {

	GOOGLE,
	NONE
}
