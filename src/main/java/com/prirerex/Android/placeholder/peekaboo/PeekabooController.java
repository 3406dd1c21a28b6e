/*
 * Lays out up to five PeekabooView slots side by side in a horizontal strip: far left, near left,
 * in view, near right and far right. onMeasure takes the full offered width and one fifth of the
 * offered height, and gives each slot that is set an exact size of one fifth of the width minus
 * two pixels. onLayout then puts each slot in its own fifth, inset by one pixel on each side.
 * setMaxSize passes one snapshot bound to all five slots.
 */
package com.prirerex.Android.placeholder.peekaboo;

import android.view.ViewGroup;

import com.prirerex.Android.articlemodel.Dimension;

public class PeekabooController extends ViewGroup {

    private PeekabooView _farLeft;
    private PeekabooView _nearLeft;
    private PeekabooView _inView;
    private PeekabooView _nearRight;
    private PeekabooView _farRight;

    protected PeekabooController() {
        super(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int parentWidth = measuredWidth;
        // The strip is one fifth as tall as the space offered; for example, a height of 1000 gives
        // 200.
        final int parentHeight = measuredHeight / 5;

        setMeasuredDimension(parentWidth, parentHeight);

        // Two pixels are taken from each fifth to match the one-pixel insets in onLayout; for
        // example, a width of 1080 gives 1080 / 5 - 2 = 214.
        final int childWidth = parentWidth / 5 - 2;
        final int childHeight = parentHeight;
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

        if (_inView != null) {
            _inView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        if (_nearLeft != null) {
            _nearLeft.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        if (_nearRight != null) {
            _nearRight.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        if (_farLeft != null) {
            _farLeft.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        if (_farRight != null) {
            _farRight.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (_inView != null) {
            // Multiplying before dividing keeps the integer bounds close to exact fifths; with a
            // width of 1080 the centre slot spans 1 + 432 = 433 to -1 + 648 = 647.
            _inView.layout((1 + getMeasuredWidth() * 2 / 5), 0,
                    (-1 + getMeasuredWidth() * 3 / 5), getMeasuredHeight());
        }
        if (_nearRight != null) {
            _nearRight.layout((1 + getMeasuredWidth() * 3 / 5), 0,
                    (-1 + getMeasuredWidth() * 4 / 5), getMeasuredHeight());
        }
        if (_nearLeft != null) {
            _nearLeft.layout((1 + getMeasuredWidth() * 1 / 5), 0,
                    (-1 + getMeasuredWidth() * 2 / 5), getMeasuredHeight());
        }
        if (_farLeft != null) {
            _farLeft.layout(1, 0, (-1 + getMeasuredWidth() * 1 / 5), getMeasuredHeight());
        }
        if (_farRight != null) {
            _farRight.layout((1 + getMeasuredWidth() * 4 / 5), 0,
                    (-1 + getMeasuredWidth()), getMeasuredHeight());
        }
    }

    /**
     * All five slots must be set before this is called, because each one is used without a null
     * check.
     */
    public void setMaxSize(Dimension maxDimension) {
        _inView.setMaxSize(maxDimension);
        _nearRight.setMaxSize(maxDimension);
        _nearLeft.setMaxSize(maxDimension);
        _farRight.setMaxSize(maxDimension);
        _farLeft.setMaxSize(maxDimension);
    }
}
