/*
 * Runs in-app purchases through StoreBilling. purchase makes a PurchaseOperation with the
 * operation factory and starts it on the background executor, and that operation calls back into
 * doPurchase. doPurchase turns the store's result into a Response and, when there is a purchase, a
 * Receipt. The service also forwards its OperationOwner calls to one delegate, and that delegate
 * is what purchase asks for the running operation.
 */
package com.prirerex.Android.purchasing;

import android.content.Context;
import android.content.Intent;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationOwner;
import com.prirerex.Android.operation.OperationOwnerDelegate;
import com.prirerex.Android.operation.PurchaseOperation;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import appstore.billing.StoreBilling;

/**
 * Wrapper of the app store's billing service. Purchases run as PurchaseOperations owned by this
 * service, one at a time; the receipt they get is verified by the entitlement service.
 */
@Singleton
public class PurchasingService implements OperationOwner
{
   /** The store's answer to a purchase. */
   public enum Response
   {
      /**
       * USER_CANCELLED comes from the store's USER_CANCELED. ERROR stands for any store result
       * that toResponse doesn't list.
       */
      OK, USER_CANCELLED, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE, ITEM_ALREADY_OWNED, ERROR
   }

   /** The store's answer and, when it has one, the receipt of the purchase. */
   public static class PurchaseResponse
   {
      public final Response response;
      /**
       * Stays null when the store's answer had no purchase.
       */
      public Receipt receipt;

      public PurchaseResponse(Response response, Receipt receipt)
      {
         this.response = response;
         this.receipt = receipt;
      }
   }

   @Inject
   OperationFactory _operationFactory;

   @Inject
   BackgroundExecutor _executor;

   /** The store behind this service. */
   StoreBilling _store;

   /**
    * Holds the operation state that all four OperationOwner methods below forward to.
    */
   private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

   @Inject
   public PurchasingService(Context context)
   {
      _store = new StoreBilling(context);
   }

   /**
    * Starts buying the product. While a purchase runs, that purchase is returned instead.
    */
   public synchronized PurchaseOperation purchase(DpsActivity activity, String productId)
   {
      // The method is synchronized, so concurrent calls run this check and the start one after
      // another.
      Operation<?> current = getCurrentStateChangingOperation();
      // Only a running PurchaseOperation is handed back, even for another product. For example,
      // asking for B while A runs returns A's operation. Any other kind of running operation, or
      // none, lets a new purchase start.
      if (current instanceof PurchaseOperation)
      {
         DpsLog.w(DpsLogCategory.PURCHASING, "A purchase is already running; %s waits for it", productId);
         return (PurchaseOperation) current;
      }
      PurchaseOperation operation = _operationFactory.createPurchaseOperation(this, productId, activity);
      try
      {
         // A DoubleStartException is only logged, and the operation is still returned to the
         // caller.
         operation.start(_executor);
      }
      catch (Operation.DoubleStartException e)
      {
         DpsLog.w(DpsLogCategory.PURCHASING, e, "Unexpected double start");
      }
      return operation;
   }

   /**
    * Runs the store's purchase flow and waits for its answer. Called by PurchaseOperation, off the
    * main thread.
    */
   public PurchaseResponse doPurchase(DpsActivity activity, String productId)
   {
      StoreBilling.PurchaseResult result = _store.purchase(activity, productId);
      DpsLog.d(DpsLogCategory.PURCHASING, "Store answered %s for %s", result.result, productId);
      // A store answer without a purchase gives the mapped response and a null receipt.
      return new PurchaseResponse(toResponse(result.result), result.purchase != null ? toReceipt(result.purchase) : null);
   }

   /** The receipts of every purchase the store holds. */
   public List<Receipt> getReceipts()
   {
      List<Receipt> receipts = new ArrayList<>();
      // Each purchase the store holds becomes a new Receipt, and an empty store gives an empty
      // list.
      for (StoreBilling.Purchase purchase : _store.getPurchases())
      {
         receipts.add(toReceipt(purchase));
      }
      return receipts;
   }

   public void handleActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Activity results go straight to the store and keep no state here.
      _store.handleActivityResult(requestCode, resultCode, data);
   }

   public void cancelPurchases()
   {
      _store.cancelPurchases();
   }

   private static Response toResponse(StoreBilling.Result result)
   {
      switch (result)
      {
         case OK: return Response.OK;
         case USER_CANCELED: return Response.USER_CANCELLED;
         case SERVICE_UNAVAILABLE: return Response.SERVICE_UNAVAILABLE;
         case BILLING_UNAVAILABLE: return Response.BILLING_UNAVAILABLE;
         case ITEM_UNAVAILABLE: return Response.ITEM_UNAVAILABLE;
         case ITEM_ALREADY_OWNED: return Response.ITEM_ALREADY_OWNED;
         // Any store result not named above becomes ERROR.
         default: return Response.ERROR;
      }
   }

   private static Receipt toReceipt(StoreBilling.Purchase purchase)
   {
      // Each field is copied by reference from the store's purchase into a fresh Receipt.
      Receipt receipt = new Receipt();
      receipt.productId = purchase.productId;
      receipt.orderId = purchase.orderId;
      receipt.purchaseToken = purchase.purchaseToken;
      receipt.purchaseData = purchase.purchaseData;
      receipt.signature = purchase.signature;
      return receipt;
   }

   // Operation owner

   @Override
   public void registerOperation(Operation<?> operation)
   {
      _operationOwnerDelegate.registerOperation(operation);
   }

   @Override
   public void operationComplete(Operation<?> operation)
   {
      _operationOwnerDelegate.operationComplete(operation);
   }

   @Override
   public Operation<?> getCurrentStateChangingOperation()
   {
      // Whatever the delegate reports as running is what purchase compares against.
      return _operationOwnerDelegate.getCurrentStateChangingOperation();
   }

   @Override
   public boolean validateKey(ModificationKey key)
   {
      return _operationOwnerDelegate.validateKey(key);
   }
}
