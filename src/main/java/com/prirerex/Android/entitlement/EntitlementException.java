/*
 * Entitlement error that maps some error codes to a localized message for the user.
 * getUserFacingErrorMessage looks up a string resource for the invalid purchase, project
 * configuration and invalid credentials codes. It returns null for every other code, so callers
 * must handle a missing message.
 */
package com.prirerex.Android.entitlement;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.ViewerException;
import com.prirerex.Android.ViewerExceptionCode;

public class EntitlementException extends ViewerException
{
   private static final long serialVersionUID = 1L;

   public EntitlementException(ViewerExceptionCode errorCode, String message)
   {
      super(errorCode, message);
   }

   /**
    * isTemporary is passed straight to ViewerException; the two-argument form leaves that flag to
    * ViewerException.
    */
   public EntitlementException(ViewerExceptionCode errorCode, String message, boolean isTemporary)
   {
      super(errorCode, message, isTemporary);
   }

   @Override
   public String getUserFacingErrorMessage()
   {
      String result = null;
      switch (getErrorCode())
      {
         case INVALID_PURCHASE:
         {
            result = MainApplication.getResourceString(R.string.alert_invalid_purchase);
            break;
         }
         case PROJECT_CONFIGURATION:
         {
            result = MainApplication.getResourceString(R.string.alert_missing_shared_secret);
            break;
         }
         case INVALID_CREDENTIALS:
         {
            result = MainApplication.getResourceString(R.string.authenticationFailedNotTemporary);
            break;
         }
         // Any other code returns null instead of a fallback text.
         default:
         {
            break;
         }
      }
      return result;
   }
}
