package com.prirerex.Android.entitlement;

import com.prirerex.Android.utils.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Object that encapsulates an EdgeAuthToken, along with authentication meta-data, such as timestamps, expirations, etc.
 */
public class EdgeAuthToken
{
   /**
    * The token value.
    */
   public final String token;
   
   /**
    * Timestamp of the token.
    */
   public final long timestamp;
   
   /**
    * Duration of the token.
    */
   public final long duration;
   
   /**
    * The scope of the token.
    */
   public final String scope;
   
   /**
    * Set to false once the token has been invalidated.
    */
   private volatile boolean _isValid;
   
   /**
    * This is a cache of the headers related to this auth-token.
    */
   private List<NameValuePair> _headers;
   
   /**
    * Constructor.
    * @param token The token.
    * @param timestamp The timestamp.
    * @param duration The duration.
    * @param scope The scope.
    */
   public EdgeAuthToken(String token, long timestamp, long duration, String scope)
   {
      // A new token starts valid. Only invalidate() clears the flag, and nothing sets it back.
      _isValid = true;
      _headers = null;
      
      this.token = token;
      this.timestamp = timestamp;
      this.duration = duration;
      this.scope = scope;
   }

   /**
    * Is the token (still) valid?  If something marked it invalid, then this will return false.
    * 
    * @return The validity state of the token.
    */
   public boolean isValid()
   {
      // The field is volatile, so an invalidate() on another thread is seen here without locking.
      return _isValid;
   }

   /**
    * Mark this token invalid.
    */
   public void invalidate()
   {
      _isValid = false;
   }   
   
   /**
    * Get the set of header name/value pairs that comprise the Edge Auth Token.
    * @return The header pairs.
    */
   public synchronized List<NameValuePair> getHeaders()
   {
      // Built once, under the monitor, on the first call. The same list is returned every time, so
      // a change by one caller is seen by all.
      if (_headers == null)
      {
         _headers = new ArrayList<NameValuePair>();
         
         // A null token gives an empty header list rather than a header with a null value.
         if (token != null)
         {
            _headers.add(new NameValuePair("x-dps-edgeauth-token", token));
         }
      }
      
      return _headers;
   }
}
