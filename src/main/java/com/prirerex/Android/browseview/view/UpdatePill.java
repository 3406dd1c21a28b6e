/*
 * Floating pill view that forwards taps to an AbstractEntityViewController and restyles itself
 * from a ChromeStyleDescriptor. The constructor injects dependencies from the application graph,
 * installs a click listener and creates a gesture listener. That gesture listener reports down and
 * up events as handled and turns a single tap into performClick, which runs the same click
 * listener. setViewController can be called at any time; taps with no controller are ignored.
 * setCustomStyle needs the layout to contain refresh_icon and pill_text, and when a font size is
 * given it also needs the pill's layout params to exist.
 */
package com.prirerex.Android.browseview.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeView;
import com.prirerex.Android.collectionview.controller.AbstractEntityViewController;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.UiUtils;

/**
 * A floating pill over the collection view. Tapping it notifies the view controller.
 */
public class UpdatePill extends RelativeLayout implements ChromeView, HasOnGestureListener {

    public UpdatePill(Context context, AttributeSet attrs) {
        super(context, attrs);

        MainApplication.getApplication().getApplicationGraph().inject(this);

        addOnClickListener();

        // Kept in a field so getOnGestureListener returns the same instance on every call.
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            // Down and up both return true so that each event is reported as handled.
            @Override
            public boolean onDown(MotionEvent evt) {
                // MotionEvent.ACTION_DOWN
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // performClick runs the OnClickListener installed by addOnClickListener, so
                // gesture taps and normal clicks share one path to the controller.
                performClick();
                return true;
            }

            @Override
            public boolean onUp(MotionEvent e) {
                // MotionEvent.ACTION_UP
                return true;
            }

        };
    }

    /**
     * Passing null turns off tap forwarding until a controller is set again.
     */
    public void setViewController(AbstractEntityViewController viewController) {
        _viewController = viewController;
    }

    private void addOnClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap that arrives before a controller is attached does nothing.
                if (_viewController != null) {
                    _viewController.onUpdatePillTapped(UpdatePill.this);
                }
            }
        });
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    /**
     * Styles the chrome view using the provided style descriptor
     * @param ccsd The ChromeStyleDescriptor containing the custom style values
     * @param fontUtils The FontUtils instance to look for custom fonts
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        // Both lookups assume the pill's layout holds these ids; a missing view is null and fails
        // as soon as its matching style value is applied.
        ImageView refreshIcon = (ImageView)findViewById(R.id.refresh_icon);
        TextView textView = (TextView)findViewById(R.id.pill_text);

        // A null descriptor leaves the pill unchanged, and each property is applied only when the
        // descriptor sets it.
        if (ccsd != null) {
            if (ccsd.fontColor != null) textView.setTextColor(ccsd.fontColor);
            if (ccsd.fontFace != null) textView.setTypeface(fontUtils.getFontFace(ccsd.fontFace));
            if (ccsd.fontSize != null) {
                // setTextSize takes scaled pixels, so textView.getTextSize() below returns the
                // value already converted to pixels.
                textView.setTextSize(ccsd.fontSize);

                // getLayoutParams is null until the pill has a parent, so fontSize can only be
                // styled once the pill is in a layout.
                ViewGroup.LayoutParams lp = getLayoutParams();
                // Padding is in dp. Example: density 2.0 gives 20 * 2 = 40 px, so a 28 px text size
                // yields a 68 px pill.
                int addPad = UiUtils.dpToPx(getContext().getResources().getDisplayMetrics(), UPDATE_PADDING);
                // This replaces any height from XML, so the pill grows or shrinks with its font.
                lp.height = Math.round(textView.getTextSize() + addPad);
                setLayoutParams(lp);

                requestLayout();
            }

            // ImageView.setColorFilter(int) tints with SRC_ATOP, recolouring the icon's visible
            // pixels while keeping its shape.
            if (ccsd.primaryColor != null) refreshIcon.setColorFilter(ccsd.primaryColor);
            if (ccsd.backgroundColor != null) {
                Drawable pillBg = getBackground();
                // SRC_IN keeps the drawable's shape and alpha and replaces only its colour.
                pillBg.setColorFilter(ccsd.backgroundColor, PorterDuff.Mode.SRC_IN);
                // Opacity is a fraction from 0 to 1 mapped onto the 0 to 255 alpha range; for
                // example, 0.5 gives 127.5, which the cast truncates to 127. It is applied only
                // together with a background colour.
                if (ccsd.backgroundOpacity != null) pillBg.setAlpha((int)(ccsd.backgroundOpacity * 255));
            }
        }
    }

    private AbstractEntityViewController _viewController;
    private OnGestureListener _gestureListener;
    /**
     * Extra height in dp; setCustomStyle converts it to pixels for the current display density.
     */
    private final int UPDATE_PADDING = 20;
}
