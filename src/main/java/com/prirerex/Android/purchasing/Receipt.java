package com.prirerex.Android.purchasing;

/**
 * The app store's proof of a purchase, handed to the entitlement service to be verified.
 */
public class Receipt
{
   /** The product that was bought. */
   public String productId = null;

   public String orderId = null;

   public String purchaseToken = null;

   /** The purchase data as the store signed it. */
   public String purchaseData = null;

   /** The store's signature of purchaseData. */
   public String signature = null;
}
