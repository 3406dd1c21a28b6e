/*
 * A row view for one purchase offer; a tap starts buying that offer on a background executor. Taps
 * arrive either as a normal Android click or, when custom gestures are enabled, as a single tap
 * from the gesture listener that calls performClick. Both paths run the same click listener. Until
 * init has supplied an offer and element, a click only logs an error.
 */
package com.prirerex.Android.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.Offer;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.purchasing.PurchasingService;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

/**
 * Offer item view. Handles taps and touches that trigger a purchase.
 *
 */
public class OfferItemView extends LinearLayout implements HasOnGestureListener {
   private Offer _offer = null;
   private ContentElement<?> _element = null;
   private boolean _customGesturesEnabled = true;

   private BackgroundExecutor _executor = null;
   private PurchasingService _purchasingService = null;

   public OfferItemView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The current activity is read at click time, not at construction, and must be a
            // DpsActivity for the purchase to start.
            final Activity activity = MainApplication.getCurrentActivity();
            if (_offer != null && _element != null && (activity instanceof DpsActivity))
               _executor.execute(new Runnable() {
                  @Override
                  public void run() {
                     _purchasingService.purchase((DpsActivity)activity, _offer.id);
                  }
               });
            else
               DpsLog.e(DpsLogCategory.PURCHASING, "Missing required data for purchase.");
         }
      });
   }

   /**
    * The adapter calls this on every bind, so a recycled view takes on the new offer and drops the
    * previous one.
    */
   public void init(ContentElement<?> element, Offer offer, boolean useCustomGestures, BackgroundExecutor executorService, PurchasingService purchasingService) {
      _element = element;
      _offer = offer;
      _customGesturesEnabled = useCustomGestures;
      _executor = executorService;
      _purchasingService = purchasingService;
   };

   private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
         // Accepts every down event.
         return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
         // Sends the tap through the click listener set in the constructor, so both input paths
         // share one purchase route.
         return performClick();
      }
   };

   @Override
   public OnGestureListener getOnGestureListener() {
      return _gestureListener;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // With custom gestures on, returning false skips LinearLayout's own touch and click
      // handling; otherwise default handling fires the click listener.
      return _customGesturesEnabled ? false : super.onTouchEvent(event);
   }
}
