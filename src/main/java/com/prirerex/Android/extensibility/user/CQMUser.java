/*
 * Answers JavaScript calls from a Cordova web view about the signed-in user. execute dispatches on
 * the action name to read the auth state, register a watcher, show the sign-in UI, sign out,
 * refresh the token or sign in with a supplied token. Each call resolves its CallbackContext with
 * success data or one of the integer error codes below. The constructor injects the services,
 * initialize subscribes the change handler to the entitlement service's signal and onDestroy
 * unsubscribes it. The handler and execute share two callback fields: the single watchUserInfo
 * subscriber and a pending signOut callback that the handler completes once authentication turns
 * false.
 */
package com.prirerex.Android.extensibility.user;

import android.app.Activity;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.auth.AuthenticationProvider;
import com.prirerex.Android.auth.NativeAuthenticationFragment;
import com.prirerex.Android.auth.WebViewAuthenticationFragment;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementException;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.extensibility.CQMCordovaPlugin;
import com.prirerex.Android.extensibility.RateLimiter;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.NetworkUtils;
import com.google.common.base.Strings;

import java.io.IOException;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin that implements User-related JavaScript APIs.
 * User APIs provide an interface to view and manage users' account information.
 */
public class CQMUser extends CQMCordovaPlugin
{
	/**
	 * Integer codes passed to callbackContext.error, which the JavaScript side receives as the
	 * error value.
	 */
	private static final int INVALID_ARGUMENT_ERROR = 10;
	private static final int AUTHENTICATION_SUPPORT_ERROR = 11;
	private static final int INVALID_AUTHENTICATION_STATE = 12;
	private static final int UNKNOWN_ERROR = 0;
	private static final int NETWORK_ERROR = 41;
	private static final int QUOTA_EXCEEDED_ERROR = 42;
	private static final int UNAUTHORIZED = 43;

	@Inject
	AuthenticationModel _authenticationModel;
	@Inject
	EntitlementService _entitlementService;
	@Inject
	NetworkUtils _networkUtils;

	/**
	 * Only one watcher is kept, so a later watchUserInfo call replaces it and the earlier callback
	 * stops getting updates. While this is null, changes are dropped.
	 */
	private CallbackContext _watchCallbackContext;
	private RateLimiter _setAuthTokenLimiter = new RateLimiter(10,60); //Limits the number of setAuthToken calls
	private RateLimiter _refreshSignInLimiter = new RateLimiter(10,60); //Separate limiter for refresh sign-in, independent of setAuthToken
	private CallbackContext _signOutCallbackContext = null;	// Pending signOut callback; completed and reset once the sign-out is reported

	// Forwards authentication state and token changes to the watchUserInfo callback.
	private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
		@Override
		public void onDispatch(PropertyChange<AuthenticationProvider> change) {
			try {
				JSONObject r = new JSONObject();
				boolean hasUpdate = false;

				// The flag is a boolean, as getUserInfo and the token branch send it.
				if (change.getPropertyName().equals("isAuthenticated")) {
					// A true value reports the current token read from the service rather than
					// from the change itself.
					if ((Boolean) change.getNewValue() == true) {
						r.put("isAuthenticated", true);
						r.put("authToken", _entitlementService.getAssociatedToken());
					} else {
						r.put("isAuthenticated", false);
						r.put("authToken", "");
						// Completes a pending signOut only once authentication has actually turned
						// false, then clears the field so the next signOut is accepted.
						if (_signOutCallbackContext != null) {
							_signOutCallbackContext.success();
							_signOutCallbackContext = null;
						}
					}
					hasUpdate = true;
				} else if (change.getPropertyName().equals("authTokenChanged")) {
					// A token change carries the new token as its value, while the auth flag is
					// read fresh from the service.
					r.put("isAuthenticated", _entitlementService.isAuthenticated());
					r.put("authToken", change.getNewValue());
					hasUpdate = true;
				}

				if (hasUpdate) {
					PluginResult result = new PluginResult(PluginResult.Status.OK, r);
					// Keeping the callback lets the same watchUserInfo callback receive every
					// later change.
					result.setKeepCallback(true);
					if (_watchCallbackContext != null) {
						_watchCallbackContext.sendPluginResult(result);
					}
				}
			} catch (JSONException e) {
				DpsLog.w(DpsLogCategory.PLUGIN_USER, "JSONObject.put failed");
			}
		}
	};
	
	public CQMUser()
	{
		// Injecting here sets the services before initialize subscribes to their signal.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView)
	{
		super.initialize(cordova, webView);
		_entitlementService.getChangedSignal().add(this._authenticationChangedHandler);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		boolean handled;
		
		if ("getUserInfo".equals(action))
		{
			DpsLog.v(DpsLogCategory.PLUGIN_USER, "getUserInfo is called");
			
			JSONObject r = new JSONObject();
			if (_entitlementService.isAuthenticated()) {
				r.put("isAuthenticated", true);
				r.put("authToken", _entitlementService.getAssociatedToken());
			} else {
				// The watcher sends an empty authToken when signed out, but this answer leaves the
				// key out entirely.
				r.put("isAuthenticated", false);
			}
			callbackContext.success(r);
			handled = true;
		}
		else if ("watchUserInfo".equals(action))
		{
			DpsLog.v(DpsLogCategory.PLUGIN_USER, "watchUserInfo is called");

			_watchCallbackContext = callbackContext;
			// NO_RESULT with keep-callback leaves the JavaScript callback open for later results
			// from the change handler.
			PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
			r.setKeepCallback(true);
			callbackContext.sendPluginResult(r);
			handled = true;
		} 
		else if ("launchSignInUX".equals(action)) 
		{
			DpsLog.v(DpsLogCategory.PLUGIN_USER, "launchSignInUX is called");

			if (_networkUtils.isOnline()) {

				if (!_authenticationModel.isSignedIn()) {
					Activity activity = MainApplication.getCurrentActivity();

					if (_entitlementService.isAuthenticationUsingWebView())
						WebViewAuthenticationFragment.showAuthenticationDialog(activity);
					else
						NativeAuthenticationFragment.showAuthenticationDialog(activity);
					// Success means the dialog was shown, not that sign-in has finished.
					callbackContext.success();
				} else {
					// Already signed in
					callbackContext.error(INVALID_AUTHENTICATION_STATE);
				}
			} else {
				callbackContext.error(NETWORK_ERROR);
			}
			handled = true;
		}
		else if ("signOut".equals(action))
		{
			DpsLog.v(DpsLogCategory.PLUGIN_USER, "signOut is called");

			// A second signOut while one is still pending fails with INVALID_AUTHENTICATION_STATE,
			// and so does signing out when not signed in.
			if(_authenticationModel.isSignedIn() && _signOutCallbackContext == null) {
				_signOutCallbackContext = callbackContext;
				// The stored callback is answered later by the change handler, not here.
				_authenticationModel.signOut();
			} else {
				callbackContext.error(INVALID_AUTHENTICATION_STATE);
			}
			handled = true;
		} 
		else if ("refreshSignIn".equals(action)) 
		{
			DpsLog.v(DpsLogCategory.PLUGIN_USER, "refreshSignIn is called");
			
			if(_networkUtils.isOnline()) {
				try {
					// The limiter is consulted only when online, so offline calls fail with
					// NETWORK_ERROR without reaching it.
					if (!_refreshSignInLimiter.isLimited()) {
							_entitlementService.refreshAuthToken();
							callbackContext.success();	
					}
					else
						callbackContext.error(QUOTA_EXCEEDED_ERROR);
				} catch (IOException e) {
					callbackContext.error(NETWORK_ERROR);
					}
			} else {
				callbackContext.error(NETWORK_ERROR);
			}
			handled = true;
		} 
		else if ("setAuthToken".equals(action)) 
		{
			DpsLog.v(DpsLogCategory.PLUGIN_USER, "setAuthToken is called");

			// getString throws JSONException when no argument is given, and that exception
			// propagates out of execute.
			String token = args.getString(0);
			// Null or empty tokens fail with INVALID_ARGUMENT_ERROR before the network or the
			// limiter is checked.
			if (Strings.isNullOrEmpty(token)) {
				callbackContext.error(INVALID_ARGUMENT_ERROR);
			} else {
				if(_networkUtils.isOnline()) {
					if (!_setAuthTokenLimiter.isLimited()) {
						try {
							_entitlementService.authenticateWithToken(token);
							callbackContext.success();
							} catch (IOException e) {
								callbackContext.error(NETWORK_ERROR);
							} catch (EntitlementException entEx) {
								// Maps service error codes to plugin codes: BAD_RESPONSE becomes
								// AUTHENTICATION_SUPPORT_ERROR, NETWORK_UNAVAILABLE becomes
								// NETWORK_ERROR, and any code not listed becomes UNKNOWN_ERROR.
								if (entEx.getErrorCode() == ViewerExceptionCode.UNAUTHORIZED)
										callbackContext.error(UNAUTHORIZED);
								else if (entEx.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE)
									callbackContext.error(AUTHENTICATION_SUPPORT_ERROR);
								else if (entEx.getErrorCode() == ViewerExceptionCode.UNKNOWN_ERROR)
									callbackContext.error(UNKNOWN_ERROR);
								else if (entEx.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE)
									callbackContext.error(NETWORK_ERROR);
								else
									callbackContext.error(UNKNOWN_ERROR);
							}
						} else {
							callbackContext.error(QUOTA_EXCEEDED_ERROR);
						}
				} else {
					callbackContext.error(NETWORK_ERROR);
				}
			}
			handled = true;
		}
		else
		{
			DpsLog.e(DpsLogCategory.PLUGIN_USER, "Unsupported method: %s", action);
			// Returning false tells Cordova that this plugin does not handle the action.
			handled = false;
		}
		
		return handled;
	}

	@Override
	public void onDestroy() {
		// Removes the same handler instance that initialize added, so the service stops calling
		// into this plugin.
		_entitlementService.getChangedSignal().remove(this._authenticationChangedHandler);
	}
}
