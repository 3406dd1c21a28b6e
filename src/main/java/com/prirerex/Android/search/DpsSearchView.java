/*
 * A support SearchView that turns down one kind of focus request and otherwise takes focus as
 * normal.
 */
package com.prirerex.Android.search;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.SearchView;
import android.view.View;

public class DpsSearchView extends SearchView
{
	public DpsSearchView(final Context context)
	{
		super(context);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect)
	{
		// A downward request with no source rectangle returns false without taking focus. Every
		// other request goes on to SearchView.
		if(View.FOCUS_DOWN == direction && previouslyFocusedRect == null)
			return false;
		
		return super.requestFocus(direction, previouslyFocusedRect);
	}
}
