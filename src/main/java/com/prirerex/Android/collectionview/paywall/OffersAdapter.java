/*
 * Supplies the rows of the offers list, one OfferItemView per offer. The offer list starts from
 * the entitlement service and may be replaced later through setOffers; a null list shows no rows.
 * Each bind fills the title, description and price, registers those text views for paywall
 * styling, and hands the offer, element, executor and purchasing service to the row view so that a
 * tap can buy.
 */
package com.prirerex.Android.collectionview.paywall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirerex.Android.R;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeTextView;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.entitlement.Offer;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.purchasing.PurchasingService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.util.List;

/**
 * The Offers Adapter controls the data displayed by the offers list.
 * Uses all defaults with the exception of updating the offer list and adding/binding offer views.
 *
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OffersViewHolder> {

   /**
    * Every row receives the element shown to the user, together with the gesture flag, executor
    * and purchasing service.
    */
   private final ContentElement _element;
   private final boolean _customGesturesEnabled;
   private List<Offer> _offers = null;
   private final BackgroundExecutor _executor;
   private PurchasingService _purchasingService;
   private ChromeCustomization _chromeCustomization;

   public OffersAdapter(ContentElement element, boolean customGesturesEnabled, EntitlementService entitlementService, BackgroundExecutor executor, ChromeCustomization chromeCustomization, PurchasingService purchasingService) {
      _element = element;
      _customGesturesEnabled = customGesturesEnabled;
      _executor = executor;
      _purchasingService = purchasingService;
      // The initial list may be null, and getItemCount then reports zero rows.
      _offers = entitlementService.getExistingOffers(_element);
      _chromeCustomization = chromeCustomization;
   }

   /**
    * Replaces the whole list and redraws every row; passing null empties the list.
    */
   public void setOffers(List<Offer> offers){
      _offers = offers;
      notifyDataSetChanged();
   }

   @Override
   public OffersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      // attachToRoot is false because RecyclerView attaches the row itself; the layout root must
      // be an OfferItemView for the cast in onBindViewHolder.
      View view = LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.view_offers_item, viewGroup, false);
      return new OffersViewHolder(view);
   }

   @Override
   public void onBindViewHolder(OffersViewHolder offersViewHolder, int i) {
      // Guards a position that lies outside the current list: with offers [A, B] and position 2,
      // the row is blanked and an error is logged instead of throwing.
      if(_offers == null || i >= _offers.size()){
         offersViewHolder.titleView.setText(null);
         offersViewHolder.descriptionView.setVisibility(View.GONE);
         offersViewHolder.priceView.setText(null);
         DpsLog.e(DpsLogCategory.OFFERS, "Offer does not exist for position %d", i);
      } else {
         Offer offer = _offers.get(i);
         offersViewHolder.titleView.setText(offer.label);
         // The description is hidden when it is null or empty, but its text is still set so
         // recycled rows do not keep an older value.
         offersViewHolder.descriptionView.setVisibility(!Strings.isNullOrEmpty(offer.description) ? View.VISIBLE : View.GONE);
         offersViewHolder.descriptionView.setText(offer.description);
         offersViewHolder.priceView.setText(offer.price);

         // Applies paywall chrome styling to the three text views on every bind.
         _chromeCustomization.registerViews(ChromeViewType.PAYWALL_STYLE,
             offersViewHolder.titleView,
             offersViewHolder.descriptionView,
             offersViewHolder.priceView);

         //Offers item also needs to become updated..
         OfferItemView offersItemView = (OfferItemView) offersViewHolder.itemView;
         // Rebinds the recycled row view so that a tap purchases this offer.
         offersItemView.init(_element, offer, _customGesturesEnabled,
             _executor, _purchasingService);
      }
   }

   @Override
   public int getItemCount() {
      return (_offers == null) ? 0 : _offers.size();
   }

   @Override
   public int getItemViewType(int position) {
      // Every row shares a single view type, so any row view can be recycled for any offer.
      return 1; //All items are of same view type. Is defaulted to 0 otherwise.
   }

   /**
    * OffersViewHolder class stores objects for each offer displayed.
    */
   public static class OffersViewHolder extends RecyclerView.ViewHolder {
      /**
       * Text views are looked up once per created row and reused on each bind.
       */
      public final ChromeTextView titleView;
      public final ChromeTextView descriptionView;
      public final ChromeTextView priceView;

      public OffersViewHolder(View view) {
         super(view);
         // The casts assume these ids are ChromeTextView instances in view_offers_item.
         titleView = (ChromeTextView) view.findViewById(R.id.offers_item_title);
         descriptionView = (ChromeTextView) view.findViewById(R.id.offers_item_description);
         priceView = (ChromeTextView) view.findViewById(R.id.offers_item_price);
      }
   }
}
