package com.prirerex.Android.collectionview.gesture;

import android.view.ScaleGestureDetector;

/**
 * Implemented by objects that hand out a platform scale gesture listener.
 */
public interface HasOnScaleGestureListener {
	/**
	 * @return the {@link ScaleGestureDetector.OnScaleGestureListener} that should receive scale gesture events.
	 */
	public ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener(); 
}
