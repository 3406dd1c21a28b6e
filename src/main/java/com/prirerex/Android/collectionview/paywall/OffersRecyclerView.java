package com.prirerex.Android.collectionview.paywall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.prirerex.Android.collectionview.view.DpsRecyclerView;

/**
 * RecyclerView for the offers list, laid out with a vertical linear layout.
 *
 */
public class OffersRecyclerView extends DpsRecyclerView {
   public OffersRecyclerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Default vertical orientation. It is set here so inflated instances need no extra setup.
      setLayoutManager(new LinearLayoutManager(context));
   }
}
