/*
 * Root of all overlay actions, each carrying a loop count that defaults to one.
 */
package com.prirerex.Android.articlemodel;

public abstract class BaseOverlayAction {
	public int loopCount = 1;
	
	protected BaseOverlayAction() {
	}
}
