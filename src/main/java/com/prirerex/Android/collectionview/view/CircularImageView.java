package com.prirerex.Android.collectionview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view clipped to a circle. With the highlight enabled the circle is dimmed by a
 * translucent overlay, so a control drawn over it (the retry button) stands out.
 */
public class CircularImageView extends ImageView {

    private final Path _clip = new Path();
    private final Paint _highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean _highlightEnabled = false;

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _highlightPaint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    public void setHightlightEnabled(boolean enabled) {
        if (_highlightEnabled != enabled) {
            _highlightEnabled = enabled;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float radius = Math.min(getWidth(), getHeight()) / 2f;
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        _clip.reset();
        _clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(_clip);
        super.onDraw(canvas);
        if (_highlightEnabled) {
            canvas.drawCircle(cx, cy, radius, _highlightPaint);
        }
        canvas.restore();
    }
}
