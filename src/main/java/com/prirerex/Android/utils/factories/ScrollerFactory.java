/*
 * Creates a new OverScroller for the given context on each call, through an injectable object.
 */
package com.prirerex.Android.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ScrollerFactory {

	@Inject
	public ScrollerFactory() {
	
	}
	
	public OverScroller createOverScroller(Context context) {
		return new OverScroller(context);
	}
}
