/*
 * Shows a toast styled by the customization's toast descriptor, or a plain platform toast when the
 * customization or that descriptor is null. On the styled path it builds a padded text view inside
 * a linear layout, applies each non-null descriptor field, and shows that layout as a custom toast
 * view for the given duration.
 */
package com.prirerex.Android.chrome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirerex.Android.R;

public class ChromeToast {

    /**
     * Private so the class is not instantiated; show is static.
     */
    private ChromeToast() {
    }

    public static void show(Context context, String text, int duration, ChromeCustomization cc) {
        if (cc != null) {
            ChromeStyleDescriptor ccsd = cc.getStyleDescriptorFor(ChromeViewType.TOAST_STYLE);
            if (ccsd != null) {

                LinearLayout layout = new LinearLayout(context);

                TextView toastView = new TextView(context);
                toastView.setText(text);
                toastView.setGravity(Gravity.CENTER_VERTICAL);

                if (ccsd.fontColor != null) {
                    toastView.setTextColor(ccsd.fontColor);
                }

                if (ccsd.fontSize != null) {
                    toastView.setTextSize(ccsd.fontSize);
                }

                if (ccsd.backgroundColor != null) {
                    // backgroundColor only gates the pill drawable and is not applied directly
                    // here; a null drawable keeps the text view's default background.
                    Drawable pillShape = cc.getCustomDrawable(ChromeViewType.TOAST_STYLE, R.drawable.pill, true);
                    if (pillShape != null) {
                        toastView.setBackground(pillShape);
                    }
                }

                if (ccsd.backgroundOpacity != null) {
                    // Opacity becomes alpha on the whole text view, so the text fades along with
                    // the background.
                    toastView.setAlpha(ccsd.backgroundOpacity);
                }

                if (ccsd.fontFace != null){
                    toastView.setTypeface(cc.getFontUtils().getFontFace(ccsd.fontFace));
                }

                if (ccsd.fontSize != null){
                    toastView.setTextSize(ccsd.fontSize);
                }

                // Padding values are in pixels, 20 on each side.
                toastView.setPadding(20, 20, 20, 20);
                layout.addView(toastView);

                Toast toast = new Toast(context);
                toast.setView(layout);
                toast.setDuration(duration);
                toast.show();

                // Returning here keeps the fallback below from showing a second, unstyled toast.
                return;
            }
        }

        // No toast style configured: fall back to the platform toast
        Toast.makeText(context, text, duration).show();
    }
}
