/*
 * Action naming a property and the string value to give it on the target.
 */
package com.prirerex.Android.articlemodel;

public final class SetPropertyOverlayAction extends OverlayAction {
	public String propertyName;
	public String propertyValue;
	
	public SetPropertyOverlayAction() {
	}
}
