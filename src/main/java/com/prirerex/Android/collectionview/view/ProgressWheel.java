/*
 * Draws a round progress indicator, a rim circle with a bar arc on top, and animates it by calling
 * invalidate from onDraw until nothing is left to move. Until setProgress is first called it spins
 * a short arc; after that it stays determinate. The drawn fraction climbs toward the clamped
 * target at a fixed rate, and a lower target is drawn at once. Frame timing comes from
 * _lastFrameTime, which setProgress also resets. The callback hears every drawn determinate value,
 * and hears once when determinate drawing begins.
 */
package com.prirerex.Android.collectionview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: a rim circle with a bar arc over it. It spins (indeterminate) until
 * it is given a progress value between 0 and 1, then it shows that fraction (determinate), moving
 * the bar toward each new value.
 */
public class ProgressWheel extends View {

    /**
     * Told of each drawn progress value, and once when the wheel first draws determinate progress.
     */
    public interface ProgressCallback {
        void onProgressUpdate(float progress);

        void onStartedDrawingDeterminateProgress();
    }

    private static final float SPIN_DEGREES_PER_SECOND = 230f;
    private static final float FILL_DEGREES_PER_SECOND = 360f;
    private static final float SPIN_BAR_DEGREES = 40f;

    private final Paint _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _bounds = new RectF();
    private ProgressCallback _callback = null;
    /**
     * Once set, it is never cleared, so spinning does not return.
     */
    private boolean _isDeterminate = false;
    /**
     * Makes onStartedDrawingDeterminateProgress fire only once.
     */
    private boolean _reportedDeterminate = false;
    private float _progress = 0f;
    private float _targetProgress = 0f;
    private float _spinAngle = 0f;
    /**
     * Zero means no frame has been timed yet, so that frame moves nothing.
     */
    private long _lastFrameTime = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 4 density-independent pixels wide, for example 8 px at density 2.
        final float width = 4 * context.getResources().getDisplayMetrics().density;
        _barPaint.setStyle(Paint.Style.STROKE);
        _barPaint.setStrokeWidth(width);
        _barPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        _rimPaint.setStyle(Paint.Style.STROKE);
        _rimPaint.setStrokeWidth(width);
        _rimPaint.setColor(Color.argb(0x44, 0x80, 0x80, 0x80));
    }

    public void setCallback(ProgressCallback callback) {
        _callback = callback;
    }

    public boolean isDeterminate() {
        return _isDeterminate;
    }

    /**
     * Moves the bar toward the given fraction (0 to 1) over the next frames.
     */
    public void setProgress(float progress) {
        _isDeterminate = true;
        _targetProgress = Math.max(0f, Math.min(1f, progress));
        // Restarting the clock here makes the climb toward the new target start from this call.
        _lastFrameTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * Shows the given fraction (0 to 1) at once.
     */
    public void setImmediateProgress(float progress) {
        setProgress(progress);
        // Jumps to the target, so the next onDraw draws the full value and stops invalidating.
        _progress = _targetProgress;
    }

    public void setBarColor(int color) {
        _barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        _rimPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float inset = _barPaint.getStrokeWidth();
        // The circle is inset by a stroke width on each side; a 100x80 view with an 8 px stroke
        // gives a 64 px square at left 18, top 8.
        final float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        final float left = (getWidth() - size) / 2f;
        final float top = (getHeight() - size) / 2f;
        _bounds.set(left, top, left + size, top + size);
        canvas.drawArc(_bounds, 0, 360, false, _rimPaint);

        final long now = SystemClock.uptimeMillis();
        final float seconds = _lastFrameTime == 0 ? 0f : (now - _lastFrameTime) / 1000f;
        _lastFrameTime = now;

        if (_isDeterminate) {
            if (!_reportedDeterminate) {
                _reportedDeterminate = true;
                if (_callback != null) {
                    _callback.onStartedDrawingDeterminateProgress();
                }
            }
            if (_progress < _targetProgress) {
                // This fills one whole turn per second, so a 50 ms frame adds 0.05.
                _progress = Math.min(_targetProgress, _progress + seconds * FILL_DEGREES_PER_SECOND / 360f);
            } else {
                _progress = _targetProgress;
            }
            // Starts at -90 degrees, the top, and sweeps clockwise.
            canvas.drawArc(_bounds, -90, _progress * 360f, false, _barPaint);
            if (_callback != null) {
                _callback.onProgressUpdate(_progress);
            }
            if (_progress != _targetProgress) {
                invalidate();
            }
        } else {
            // At 230 degrees per second, a 16 ms frame turns the arc about 3.7 degrees.
            _spinAngle = (_spinAngle + seconds * SPIN_DEGREES_PER_SECOND) % 360f;
            canvas.drawArc(_bounds, _spinAngle - 90, SPIN_BAR_DEGREES, false, _barPaint);
            // A hidden wheel stops requesting frames.
            if (getVisibility() == VISIBLE) {
                invalidate();
            }
        }
    }
}
