package com.prirerex.Android.collectionview.gesture;

import android.view.GestureDetector;

/**
 * Implemented by objects that hand out a platform double tap listener.
 */
public interface HasOnDoubleTapListener {
	/**
	 * @return the {@link GestureDetector.OnDoubleTapListener} that should receive double tap events.
	 */
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}
