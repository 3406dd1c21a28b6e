package com.prirerex.Android.collectionview.gesture;

import android.content.Context;
import android.os.Build;
import android.view.ScaleGestureDetector;

/**
 * The scale detector that DpsGestureDetector feeds every touch event. Scaling is reported to the
 * shared DpsGestureListener, which hands it on to the views under the pointers. Quick scale (double
 * tap and drag) is off: double taps belong to the gesture listener's double tap dispatch.
 */
public class DpsScaleGestureDetector extends ScaleGestureDetector {

    public DpsScaleGestureDetector(Context context, DpsGestureListener listener) {
        super(context, listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setQuickScaleEnabled(false);
        }
    }
}
