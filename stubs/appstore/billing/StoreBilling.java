/*
 * Stand-in for the device's app-store billing service (in-app purchases through the store app),
 * which can't be had here. It answers unpaid: billing is unavailable and nothing has been bought.
 * Only test code may stand a paying store in its place (by subclassing it).
 */
package appstore.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class StoreBilling
{
   /** The store's answer to a purchase. */
   public enum Result
   {
      OK, USER_CANCELED, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE, ITEM_ALREADY_OWNED, ERROR
   }

   /** A purchase as the store records it. */
   public static class Purchase
   {
      public final String productId;
      public final String orderId;
      public final String purchaseToken;
      public final String purchaseData;
      public final String signature;

      public Purchase(String productId, String orderId, String purchaseToken, String purchaseData, String signature)
      {
         this.productId = productId;
         this.orderId = orderId;
         this.purchaseToken = purchaseToken;
         this.purchaseData = purchaseData;
         this.signature = signature;
      }
   }

   /** The result of a purchase and, when it went through, the purchase. */
   public static class PurchaseResult
   {
      public final Result result;
      public final Purchase purchase;

      public PurchaseResult(Result result, Purchase purchase)
      {
         this.result = result;
         this.purchase = purchase;
      }
   }

   public StoreBilling(Context context)
   {
   }

   /** Runs the store's purchase flow over the activity and waits for its end. */
   public PurchaseResult purchase(Activity activity, String productId)
   {
      return new PurchaseResult(Result.BILLING_UNAVAILABLE, null);
   }

   /** The purchases the store holds for this user. */
   public List<Purchase> getPurchases()
   {
      return new ArrayList<>();
   }

   /** Takes the result of the store's purchase screen; false when it isn't one. */
   public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
   {
      return false;
   }

   /** Ends the purchase flows still waiting. */
   public void cancelPurchases()
   {
   }
}
