package com.prirerex.Android.model.vo;

/**
 * Island is an area of the grid, placed by its top and left position and holding a card type.
 */

public class IslandDescriptor {
	/**
	 * Grid position. These are null until set, so check before unboxing.
	 */
	public Integer top = null;
	public Integer left = null;
	public String cardType = null;
}
