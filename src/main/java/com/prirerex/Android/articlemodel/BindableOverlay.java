/*
 * Overlay carrying an ordered, initially empty list of bindings whose reference cannot be
 * replaced.
 */
package com.prirerex.Android.articlemodel;

import java.util.ArrayList;
import java.util.List;

public abstract class BindableOverlay extends Overlay {
	public final List<IOverlayBinding> bindings = new ArrayList<IOverlayBinding>();

	public BindableOverlay(String id) {
		super(id);
	}
}
