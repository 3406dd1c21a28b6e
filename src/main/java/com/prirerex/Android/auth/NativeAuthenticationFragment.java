/*
 * Sign-in dialog that collects an ID and password, shows validation and network errors, and hands
 * sign-in to an AuthenticationHandler. showAuthenticationDialog shows it under the tag
 * "AuthDialog". onCreateDialog inflates and styles the view, wires the button, links and editor
 * action, and restores saved state. onResume checks the network, installs validators that run when
 * a field loses focus, and reconnects to a surviving "AuthProgressDialog" fragment after
 * recreation. One error TextView is shared by every error method. A SparseArray maps each edit
 * text's id to a watcher that clears its transient error; the watchers' texts and the progress
 * flag go into the saved-state Bundle.
 */
package com.prirerex.Android.auth;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.articlemodel.parser.OverlayType;
import com.prirerex.Android.chrome.ChromeAlertDialog;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.controller.HudViewController;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.SignInOperation;
import com.prirerex.Android.utils.ExternalIntentHandler;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

public class NativeAuthenticationFragment extends DialogFragment {

    /**
     * These fields are set by the constructor's graph injection, so they are usable from
     * onCreateDialog on.
     */
    @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject AuthenticationModel _authenticationModel;
    @Inject EntitlementService _entitlementService;
    @Inject SettingsService _settingsService;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    /**
     * _view stays null until onCreateDialog, and nearly every other method calls findViewById on
     * it, so none of them may run before the dialog is created.
     */
    private View _view = null;
    /**
     * Maps an edit text's resource id to its one active error-clearing watcher; the capacity of 2
     * matches the two input fields.
     */
    private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);
    /**
     * Set by showProgressDialog and cleared by cleanupAfterDialog; it is saved to the Bundle so a
     * recreated fragment can reconnect to the progress dialog in onResume.
     */
    private boolean _progressDialogShowing = false;
    private AuthenticationHandler _handler = null;
    /**
     * Both URIs are null whenever connectWebLink hid the matching link.
     */
    private Uri _createAccountUrl = null;
    private Uri _forgotPasswordUrl = null;

    /**
     * A null activity does nothing. An existing fragment under "AuthDialog" also blocks the call,
     * and executePendingTransactions commits the show at once, so a second call made right after
     * finds the tag and returns.
     */
    public static void showAuthenticationDialog(Activity activity) {
        FragmentManager manager = activity == null ? null : activity.getFragmentManager();
        if (manager != null && manager.findFragmentByTag("AuthDialog") == null) {
            new NativeAuthenticationFragment().show(manager, "AuthDialog");
            manager.executePendingTransactions();
        }
    }
    
    /**
     * Injecting in the constructor means the fields are filled even when the framework recreates
     * the fragment through this no-argument constructor.
     */
    public NativeAuthenticationFragment(){
    	MainApplication.getApplication().getApplicationGraph().inject(this);
	}
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
   	
       // The SETTINGS descriptor may be null; it is used here only for the window background,
       // checked below.
       ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
       ChromeAlertDialog builder = new ChromeAlertDialog(getActivity(), ccsd, _fontUtils);
       Dialog dialog;

       builder.setTitle(R.string.authenticationDialogTitle);
       // A new handler is created for this fragment every time the dialog is built, replacing any
       // handler from a previous build.
       _handler = _authenticationHandlerFactory.createAuthenticationHandler(this);

       // Use the activity's layout inflater.
       _view = getActivity().getLayoutInflater().inflate(R.layout.view_authentication, null);

       // customizeDialog looks up views in _view, so it has to run after the inflation above.
       customizeDialog();
       
       
       Button button = (Button)_view.findViewById(R.id.auth_button_positive);
       button.setOnClickListener(_signInButtonClickListener);

       EditText passwordInput = (EditText)_view.findViewById(R.id.auth_edit_password);
       passwordInput.setOnEditorActionListener(_doneButtonHandler);

       // connectWebLink returns null and hides the link when the URL is missing or has no scheme;
       // the stored URIs are read later by the click listeners.
       _forgotPasswordUrl = connectWebLink(R.id.auth_forgot_password, _entitlementService.getForgotPasswordUrl(), _forgotPasswordListener);
       _createAccountUrl = connectWebLink(R.id.auth_create_account, _entitlementService.getCreateAccountUrl(), _createAccountListener);

       // savedInstanceState is non-null only on recreation. Watchers are rebuilt from the error
       // texts written in onSaveInstanceState, and the progress flag is left for onResume to act
       // on.
       if (savedInstanceState != null) {
           restoreTextWatchers(savedInstanceState);
           if (savedInstanceState.getBoolean("progressDialogShowing")) {
               _progressDialogShowing = true;
           }
       }

       builder.setView(_view);

       dialog = builder.create();
       // The window background is replaced only when the SETTINGS descriptor supplies a colour;
       // otherwise the builder's default stays.
       if (ccsd != null && ccsd.backgroundColor != null) {
           dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ccsd.backgroundColor));
       }
       // ADJUST_PAN shifts the window so the focused field stays visible above the soft keyboard
       // without resizing the layout.
       dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

       dialog.setCanceledOnTouchOutside(true);

       return dialog;
   }
    
    /**
     * Styles the prompt, error text, sign-in button and links from the SETTINGS descriptor, and
     * the two input fields from the SIGN_IN descriptor. If either descriptor is null, nothing is
     * styled; each property is applied only when it is non-null.
     */
    private void customizeDialog() {    	
		ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SIGN_IN);	
		ChromeStyleDescriptor csdSeting = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);

		if(csd == null || csdSeting == null)
			return;
		
		TextView textPromt = (TextView) _view.findViewById(R.id.auth_text_prompt);
		EditText editId = (EditText) _view.findViewById(R.id.auth_edit_id);
		EditText editPassword = (EditText) _view.findViewById(R.id.auth_edit_password);
		Button buttonLogin = (Button) _view.findViewById(R.id.auth_button_positive);		
		Button buttonForgot = (Button) _view.findViewById(R.id.auth_forgot_password);
		Button buttonCreate = (Button) _view.findViewById(R.id.auth_create_account);
		TextView errorText = (TextView) _view.findViewById(R.id.auth_error_text);
		
		
		//1.Background color
		if (csdSeting.backgroundColor != null) {
			_view.setBackgroundColor(csdSeting.backgroundColor);
		}
		//Begin 4 style for TextView 
		//2.Text color
		if (csdSeting.fontColor != null) {
			textPromt.setTextColor(csdSeting.fontColor);
			errorText.setTextColor(csdSeting.fontColor);
		}
		//3.Text highlight color
		if(csdSeting.fontColorHighlighted !=null){
			buttonLogin.setTextColor(csdSeting.fontColorHighlighted);
		}
		//4.Text highlight
		if(csdSeting.fontFaceHighlighted !=null){
			buttonLogin.setTypeface(_fontUtils.getFontFace(csdSeting.fontFaceHighlighted));
		}
		//5.Link color
		if(csdSeting.hyperlinkFontColor !=null){
			buttonForgot.setTextColor(csdSeting.hyperlinkFontColor);
			buttonCreate.setTextColor(csdSeting.hyperlinkFontColor);			
		}
		//6.Font face
		if(csdSeting.fontFace != null){
			textPromt.setTypeface(_fontUtils.getFontFace(csdSeting.fontFace));
			errorText.setTypeface(_fontUtils.getFontFace(csdSeting.fontFace));
		}
		//7.HyperlinkFontFace
		if(csdSeting.hyperlinkFontFace != null){
			buttonForgot.setTypeface(_fontUtils.getFontFace(csdSeting.hyperlinkFontFace));
			buttonCreate.setTypeface(_fontUtils.getFontFace(csdSeting.hyperlinkFontFace));
		}	
		//8.BgColor & Opacity in signInButton
		if(csdSeting.primaryColor != null){
			buttonLogin.setBackgroundColor(csdSeting.primaryColor);
		}
		if(csdSeting.primaryOpacity != null){
			buttonLogin.setAlpha(csdSeting.primaryOpacity);
		}
		//9.Font Size
		if (csdSeting.fontSize !=null) {
			buttonLogin.setTextSize(csdSeting.fontSize);
			buttonForgot.setTextSize(csdSeting.fontSize);
			buttonCreate.setTextSize(csdSeting.fontSize);
			textPromt.setTextSize(csdSeting.fontSize);
			errorText.setTextSize(csdSeting.fontSize);
		}
		//End 4 style for TextView body	
		
		//Begin 4 style
		//1.BackgroundColor
		if(csd.backgroundColor != null ){	
			// When both descriptors have the same background, filling the fields with it would
			// make them blend into the dialog. Their existing background drawables are therefore
			// tinted with primaryColor instead; SRC_IN keeps each drawable's shape and replaces
			// its colour.
			if(csdSeting.backgroundColor != null &&
					csdSeting.backgroundColor.equals(csd.backgroundColor) &&
					csd.primaryColor != null)
			{
				PorterDuffColorFilter filter =
						new PorterDuffColorFilter(csd.primaryColor, PorterDuff.Mode.SRC_IN);
				editId.getBackground().setColorFilter(filter);
				editPassword.getBackground().setColorFilter(filter);
			}else{				
				editId.setBackgroundColor(csd.backgroundColor);
				editPassword.setBackgroundColor(csd.backgroundColor);
			}
		}else if(csd.primaryColor != null){
			PorterDuffColorFilter filter =
					new PorterDuffColorFilter(csd.primaryColor, PorterDuff.Mode.SRC_IN);
			editId.getBackground().setColorFilter(filter);
			editPassword.getBackground().setColorFilter(filter);
		}

		//2.FontColor
		if(csd.fontColor != null){
			editId.setTextColor(csd.fontColor);
			editPassword.setTextColor(csd.fontColor);
		}
		
		
		//3.FontColor Highlighted
		if(csd.fontColorHighlighted != null){
			// fontColorHighlighted is used for the hint text, which shows while a field is empty.
			editId.setHintTextColor(csd.fontColorHighlighted);
			editPassword.setHintTextColor(csd.fontColorHighlighted);
		}
		//4.FontFace Highlighted ~ not yet support

		if(csd.fontFace != null){
			editId.setTypeface(_fontUtils.getFontFace(csd.fontFace));
			editPassword.setTypeface(_fontUtils.getFontFace(csd.fontFace));
		}	
		if(csd.fontFace != null){
			editId.setTypeface(_fontUtils.getFontFace(csd.fontFace));
			editPassword.setTypeface(_fontUtils.getFontFace(csd.fontFace));
		}
		if(csd.fontSize != null){
			editId.setTextSize(csd.fontSize);
			editPassword.setTextSize(csd.fontSize);
		}
		//End 4 style
   }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the no-network error appears or disappears as connectivity
        // changes while the dialog was in the background.
        validateNetwork();
        
        // Each listener validates only when focus leaves its field. An empty field then shows a
        // transient error that clears once the user types into it.
        _view.findViewById(R.id.auth_edit_id).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateAuthIdInput();
                }
            }
        });
        _view.findViewById(R.id.auth_edit_password).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePasswordInput();
                }
            }
        });

        // If the dialog is still present, we need to actually connect the progress dialog now that we know
        // that we've been reconstructed and are set up.
        if (_progressDialogShowing) {
            // After recreation, FragmentManager restores the progress dialog under its tag, and it
            // is pointed at this new fragment instance.
            AuthProgressDialog dialog = (AuthProgressDialog)getFragmentManager().findFragmentByTag("AuthProgressDialog");
            dialog.setAuthFragment(this);

            Operation<?> op = _authenticationModel.getCurrentStateChangingOperation();
            // A sign-in operation that has not failed is still running, so the handler reattaches
            // to follow it. Any other state means it ended while the fragment was away: the dialog
            // is dismissed and the handler is told with null.
            if (op instanceof SignInOperation && op.getState() != OperationState.FAILED) {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
                _handler.attach();
            } else {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");
                dismissProgressDialog();
                _handler.respondToAuthentication(null);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Each watcher's error text is stored under its id as a decimal string, the same key
        // restoreTextWatcher reads.
        for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
            int resourceId = _viewsWithTextWatchers.keyAt(i);
            String errorMsg = _viewsWithTextWatchers.get(resourceId).getErrorText();
            savedInstanceState.putString(Integer.toString(resourceId), errorMsg);
        }
        if (_progressDialogShowing) {
            savedInstanceState.putBoolean("progressDialogShowing", true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is detached on every pause; onResume reattaches it only while a sign-in is
        // still in progress.
        _handler.detach();
    }
    
    @Override
    public void onDetach(){
    	super.onDetach();
    	Activity activity = getActivity();
        // Only a CollectionActivity host has a HUD controller whose state is reset when the dialog
        // goes away.
        if (!(activity instanceof CollectionActivity)) {
            return;
        }

        HudViewController hvc = ((CollectionActivity)activity).getHudViewController();

        if (hvc != null) {
            hvc.resetState();
        }
    }

    public String getAuthId() {
        EditText authIdInput = (EditText)_view.findViewById(R.id.auth_edit_id);
        return authIdInput.getText().toString();
    }

    public String getPassword() {
        EditText passwordInput = (EditText)_view.findViewById(R.id.auth_edit_password);
        return passwordInput.getText().toString();
    }

    /**
     * Writes the error only when the error view is empty, so the first error wins, and returns
     * whether it was shown. For example, while the no-network message is showing, a bad-username
     * error is not displayed and no watcher is added for it.
     */
    public boolean showError(String error) {
        boolean errorDisplayed = false;
        TextView errorView = (TextView)_view.findViewById(R.id.auth_error_text);
        if (errorView.getText() == null || errorView.getText().length() < 1) {
            errorView.setText(error);
            errorDisplayed = true;
        }
        return errorDisplayed;
    }

    /**
     * Clears only on an exact text match, so validateNetwork removes its own message without
     * wiping a different error.
     */
    public boolean clearError(String errorText) {
        boolean errorCleared = false;
        TextView errorView = (TextView)_view.findViewById(R.id.auth_error_text);
        if (errorView.getText() != null && errorView.getText().equals(errorText)) {
            errorView.setText("");
            errorCleared = true;
        }
        return errorCleared;
    }
    
    /**
     * Clears any error text and schedules removal of every registered watcher. The map entries are
     * kept; addClearingTextWatcherToView replaces an entry when a new watcher is added for that
     * id.
     */
    public boolean clearError() {
        boolean errorCleared = false;
        TextView errorView = (TextView)_view.findViewById(R.id.auth_error_text);
        if (errorView.getText() != null && errorView.getText().length() > 0) {
            errorView.setText("");
            for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
                int resourceId = _viewsWithTextWatchers.keyAt(i);
                ErrorClearingTextWatcher tw = _viewsWithTextWatchers.get(resourceId);
                removeTextWatcher(resourceId, tw);
            }
            errorCleared = true;
        }
        return errorCleared;
    }

    // If the error could be shown, registers an error-clearing TextWatcher on both
    // auth_edit_id and auth_edit_password, replacing any watcher registered before.
    public void showTransientError(String error) {
        if (showError(error)) {
            addClearingTextWatcher(R.id.auth_edit_id, error);
            addClearingTextWatcher(R.id.auth_edit_password, error);
        }
    }
    
    // If the error could be shown, registers an error-clearing TextWatcher on editTextId,
    // replacing any watcher registered before.
    public void showTransientError(String error, int editTextId) {
        if (showError(error)) {
            addClearingTextWatcher(editTextId, error);
        }
    }

    // Clears the error if the errorText matches the current body of the error view,
    // and in that case removes textWatcher from editTextId's view.
    public void clearTransientError(int editTextId, ErrorClearingTextWatcher textWatcher, String errorText) {
        // The map entry is deleted first; the listener itself is removed later, because
        // removeTextWatcher posts the removal.
        if (clearError(errorText)) {
            _viewsWithTextWatchers.delete(editTextId);
            removeTextWatcher(editTextId, textWatcher);
        }
    }

    private boolean validateAuthIdInput() {
    	EditText authIdInput = (EditText)_view.findViewById(R.id.auth_edit_id);
        // Guava's Strings.isNullOrEmpty treats only an empty string as invalid; whitespace counts
        // as valid input.
        boolean valid = !Strings.isNullOrEmpty(authIdInput.getText().toString());
        if (!valid) {
            showTransientError(getResources().getString(R.string.authenticationBadUsername), R.id.auth_edit_id);
        }
        return valid;
    }

    private boolean validatePasswordInput() {
        String password = getPassword();
        boolean valid = password != null && password.length() > 0;
        if (!valid) {
            showTransientError(getResources().getString(R.string.authenticationNoPassword), R.id.auth_edit_password);
        }
        return valid;
    }

    private boolean validateNetwork() {
        // Returns the online state, showing or clearing only the no-network message.
        String noNetworkError = getResources().getString(R.string.authenticationNoNetwork);
        boolean hasNetwork = _networkUtils.isOnline();
        if (!hasNetwork) {
            showError(noNetworkError);
        } else {
            clearError(noNetworkError);
        }
        return hasNetwork;
    }

    public boolean isReadyToStartAuthentication() {
        // Evaluation short-circuits: without a network, neither field is checked. Because
        // showError keeps the first error, the first failing check decides the message shown.
        return validateNetwork() && validateAuthIdInput() && validatePasswordInput();
    }

    public void showProgressDialog() {
    	// The tag "AuthProgressDialog" is what onResume and dismissProgressDialog look up to find
    	// this dialog again.
    	AuthProgressDialog dialog = _authProgressDialogFactory.createAuthProgressDialog();
        dialog.setAuthFragment(this);
        dialog.show(getFragmentManager(), "AuthProgressDialog");
        _progressDialogShowing = true;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", dialog.toString());
    }
    
    public void dismissProgressDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            AuthProgressDialog dialog = (AuthProgressDialog)fragmentManager.findFragmentByTag("AuthProgressDialog");
            if (dialog != null) {               
            	// dismissAllowingStateLoss lets the dismissal happen even after the host has saved
            	// its state, when a plain dismiss would throw.
            	dialog.dismissAllowingStateLoss();                
            } else {
                DpsLog.v(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
            }
        } else {
            DpsLog.v(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no fragmentmanager was found.");
        }
        // The flag reset and handler detach happen even when no manager or dialog was found.
        cleanupAfterDialog();
    }
    
    public void cleanupAfterDialog() {
    	_handler.detach();
    	_progressDialogShowing = false;    	
    }

    private void restoreTextWatchers(Bundle savedInstanceState) {
        restoreTextWatcher(savedInstanceState, R.id.auth_edit_id);
        restoreTextWatcher(savedInstanceState, R.id.auth_edit_password);
    }
    
    private void restoreTextWatcher(Bundle savedInstanceState, int editTextId) {
        // Reads the key written in onSaveInstanceState; a null result means that field had no
        // transient error.
        String errorMsg = savedInstanceState.getString(Integer.toString(editTextId));
        if (errorMsg != null) {
            addClearingTextWatcher(editTextId, errorMsg);
        }
    }

    private void addClearingTextWatcher(int id, String error) {
    	EditText view = (EditText)_view.findViewById(id);
        addClearingTextWatcherToView(view, error);
    }
    
    private void addClearingTextWatcherToView(EditText view, String error) {
        // The new watcher is added before the old one is removed, and that removal is posted, so
        // for a short time both stay attached to the view.
        ErrorClearingTextWatcher tw = new ErrorClearingTextWatcher(this, view.getId(), error);
        view.addTextChangedListener(tw);
        ErrorClearingTextWatcher oldTw = _viewsWithTextWatchers.get(view.getId());
        if (oldTw != null) {
            removeTextWatcher(view.getId(), oldTw);
            DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", view.getId(), error);
        }
        _viewsWithTextWatchers.put(view.getId(), tw);
    }

    private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher) {
    	final EditText foundView = (EditText)_view.findViewById(editTextId);
        // Removal is deferred to a later message-loop turn, so it does not happen while the view
        // may still be dispatching text-change callbacks to this watcher.
        foundView.post(new Runnable() {
            public void run() {
                foundView.removeTextChangedListener(textWatcher);
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
			}
		});
    }

    private View.OnClickListener _forgotPasswordListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// This listener is set only when connectWebLink returned a parsed URI, so the stored
	    	// URL is non-null when it fires.
	    	_externalIntentHandler.handleUriWithAnalytics(_forgotPasswordUrl, null, OverlayType.APPLICATION);
	    }
	};

    private View.OnClickListener _createAccountListener = new View.OnClickListener() {
        public void onClick(View v) {
        	_externalIntentHandler.handleUriWithAnalytics(_createAccountUrl, null, OverlayType.APPLICATION);
        }
    };

    private View.OnClickListener _signInButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            _handler.handleAuthentication();
        }
    };

    private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Sign-in starts on the keyboard's Done action or on the key-down of a hardware Enter,
            // which ignores the matching key-up.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                _handler.handleAuthentication();
            }
            // returning false ensures the system can deal with other keys that the user is doing that we didn't
            // customize the handling of. For instance, maybe they're pressing arrow or other navigational keys
            // while focused on a text box. If we returned true from this handler, the system wouldn't handle those.
            return false;
        }
    };

    // Returns the parsed URI of the link.
    // If we return null, there's no link to make available.
    private Uri connectWebLink(int linkId, String destinationUrl, View.OnClickListener listener) {
        TextView uiLink = (TextView)_view.findViewById(linkId);
        if (destinationUrl != null) {
            Uri uri = Uri.parse(destinationUrl);
            if (uri == null || uri.getScheme() == null) {
                uiLink.setVisibility(View.GONE);
            } else {
                uiLink.setOnClickListener(listener);
                return uri;
            }
        } else {
            uiLink.setVisibility(View.GONE);
        }
        return null;
    }
}
