/*
 * An image button that tells the memory manager to invalidate lifecycle windows on every click,
 * then passes the click on to extra listeners added through addOnClickListener. The constructor
 * injects its fields from the application graph before installing the internal click listener. A
 * separate gesture listener turns single taps into performClick, and onTouchEvent defers to it
 * while custom gestures are enabled.
 */
package com.prirerex.Android.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.content.MemoryManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class InvalidateLifecycleButton extends ImageView implements HasOnGestureListener {
	@Inject MemoryManager _memoryManager;
	
	private boolean _customGesturesEnabled = true;
	/**
	 * Extra listeners run after the invalidation, in the order they were added; a listener added
	 * twice runs twice.
	 */
	private final List<OnClickListener> _clickListeners = new ArrayList<View.OnClickListener>();

	public InvalidateLifecycleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Injection has to come first, because the click handler below dereferences
		// _memoryManager.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
			_memoryManager.onLifecycleWindowsInvalidated();
			
			for (View.OnClickListener listener : _clickListeners) {
				listener.onClick(view);
			}
		}});
	}
	
	public void addOnClickListener(final OnClickListener clickListener) {
		_clickListeners.add(clickListener);
	}
	
	/**
	 * When false, onTouchEvent falls back to the ordinary ImageView handling, which can then fire
	 * the click listener itself.
	 */
	public void setCustomGesturesEnabled(final boolean gesturesEnabled) {
		_customGesturesEnabled = gesturesEnabled;
	}
	
	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override public boolean onDown(MotionEvent event) {
			return true;
		}
		@Override public boolean onSingleTapUp(MotionEvent event) {
			return InvalidateLifecycleButton.this.performClick();
		}
	};
	@Override public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	@Override public boolean onTouchEvent(final MotionEvent event) {
		// With custom gestures enabled, touches are left to the gesture listener instead of being consumed here
		return _customGesturesEnabled ? false : super.onTouchEvent(event);
	}
}
