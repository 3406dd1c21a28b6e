package com.prirerex.Android.articlemodel;

/**
 * Sets one attribute on target to one of two values, depending on whether another attribute equals
 * valueToMatch.
 */
public class MatchOverlayBinding implements IOverlayBinding {
	// Value to match attribue's state against
	public String valueToMatch;
	
	// Which attribute is compared against value to match?
	public String attributeToMatch;
	
	// Target overlay whose attribute is set (can be different than the one with the match)
	public String target;
	
	// Which attribute to set on target overlay
	public String attributeToSet;
	
	// Value to set on attribute if matched
	public String valueToSetIfMatch;
	
	// Value to set on attribute if not matched
	public String valueToSetIfNoMatch;
	
	public MatchOverlayBinding() {
	}
}
