package com.prirerex.Android.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Direct children stay out of the accessibility tree. Children that are not VISIBLE contribute
 * nothing.
 */
public class CollectionDrawerLayoutContentView extends FrameLayout {

    public CollectionDrawerLayoutContentView(Context context) {
        super(context);
    }

    public CollectionDrawerLayoutContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionDrawerLayoutContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the accessible descendants of visible children are added, in reverse order;
     * the direct children themselves are not added as accessible children.
     */
    @Override
    public void addChildrenForAccessibility(ArrayList<View> outChildren) {
        final int childCount = getChildCount();
        // Walking backwards lists the descendants of the last-added, topmost child first.
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if ((child.getVisibility() == VISIBLE)) {
                child.addChildrenForAccessibility(outChildren);
            }
        }
    }

}
