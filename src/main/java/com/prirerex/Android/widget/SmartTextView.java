package com.prirerex.Android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that does the following:
 *   1. Limits maxLines to the number of lines that fit in the available height.
 *   2. Becomes gone if the text is empty, and invisible if not even one line fits.
 */
public class SmartTextView extends TextView
{
    //
    // TextView Overrides
    //

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Set maxLines to what fits in the available height.
        int availableHeightPixels = MeasureSpec.getSize(heightMeasureSpec);
        // n lines take n line heights minus one spacing extra, so the extra is added back first.
        // Example: (100 + 4) / 26 gives 4 lines.
        float fittingLines = (availableHeightPixels + getLineSpacingExtra()) / getLineHeight();

        // One or more fitting lines set maxLines and show a view that measuring had hidden.
        if (fittingLines >= 1)
        {
            setMaxLines((int) fittingLines);
            if (getVisibility() == View.INVISIBLE)
            {
                setVisibility(View.VISIBLE);
            }
        }
        else if (fittingLines < 1 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) // only hide the view if there isn't even room for 1 line
        {
            // An unspecified height never hides the view. A later measure with room for a line
            // makes it visible again, as does setText.
            setVisibility(View.INVISIBLE);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        super.setText(text, type);

        if ( (null != text) && (0 != text.length()) )
        {
            // Non-empty text always makes the view visible, which also undoes an INVISIBLE set
            // during measuring.
            this.setVisibility(View.VISIBLE);
        }
        else
        {
            this.setVisibility(View.GONE);
        }

        // A new layout pass recomputes maxLines for the new text.
        requestLayout();
    }

    //
    // Constructors
    //

    public SmartTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    public SmartTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public SmartTextView(Context context)
    {
        super(context);

        init();
    }

    //
    // Private Methods
    //

    private void init()
    {
        // Turn on subpixel positioning and anti-aliasing for the text.
        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
