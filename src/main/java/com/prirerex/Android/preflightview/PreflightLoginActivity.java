/*
 * Shows the preflight sign-in screen and reacts to sign-in state changes reported through an
 * AdobeAuthSessionHelper. onCreate wires a learn-more button to an external Uri and a sign-in
 * button to onPreflightSignInPressed. When MainApplication.isPreflight() is true, it also creates
 * the helper around _statusCallback. Each lifecycle method forwards to the helper when it exists,
 * so the helper sees the same start, resume, pause, stop, destroy and activity results as the
 * activity. On login the callback unpins all collections if the account id changed and then opens
 * the drawer. On logout it clears stored accounts and the selected publication.
 */
package com.prirerex.Android.preflightview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.ExternalIntentHandler;
import com.prirerex.Android.utils.PreferencesService;

import javax.inject.Inject;

public class PreflightLoginActivity extends DpsActivity {
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    PinManager _pinManager;
    @Inject
    PreferencesService _preferenceService;
    @Inject
    PreflightModel _preflightModel;

    /**
     * This shared instance is taken when the activity is constructed and is used for the auth
     * check, for login and for the user profile.
     */
    private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();
    /**
     * Stays null unless onCreate sees isPreflight() return true. Every lifecycle forward checks
     * for null first.
     */
    public AdobeAuthSessionHelper _authSessionHelper = null;

    public PreflightLoginActivity() {
        super();
        // Injection happens in the constructor, so all four fields are set before the helper can
        // call _statusCallback.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public AdobeAuthSessionHelper.IAdobeAuthStatusCallback _statusCallback = new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {
        @Override
        public void call(AdobeAuthSessionHelper.AdobeAuthStatus adobeAuthStatus, AdobeAuthException e) {

            if (adobeAuthStatus == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoggedIn");

                // Unpin all collections if the previous account ID is different from the current one
                String savedAccountID = _preferenceService.getString("PreflightAccountInfo");
                String currentAccountID = _uxAuthManager.getUserProfile().getAdobeID();
                // The null test comes first, so equals is never called on a null saved id.
                if(savedAccountID == null || !savedAccountID.equals(currentAccountID)) {
                    _pinManager.unpinAllCollections();
                }

                // Go to the proper destination
                PreflightNavigator.goToDrawerActivity(PreflightLoginActivity.this);

            } else if (adobeAuthStatus == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoggedOut");

                // Cleanup accounts and the selected publication in preferences
                _preflightModel.clearAccounts();
                // This clears the PreflightPublication key that PreflightDrawerActivity.onStart
                // checks before redirecting to a collection.
                _preferenceService.setString("PreflightPublication", null);

            } else if (adobeAuthStatus == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoginAttemptFailed) {
                // Failed login or logout attempts are only logged, and the user stays on this
                // screen.
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoginAttemptFailed");

            } else if (adobeAuthStatus == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLogoutAttemptFailed) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLogoutAttemptFailed");

            }
        }
    }; // _statusCallback end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the layout draw behind the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_preflight_login);

        // Learn more Button setup
        View learnMoreButton = findViewById(R.id.button_learn_more);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read from resources on each click and opened through the injected
                // handler.
                Uri uri = Uri.parse(getResources().getString(R.string.preflight_learn_more_url));
                _externalIntentHandler.handleUri(uri);
            }
        });

        // Sign in Button setup
        View signInButton = findViewById(R.id.button_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreflightSignInPressed();
            }
        });

        if(MainApplication.isPreflight()) {
            _authSessionHelper = new AdobeAuthSessionHelper(_statusCallback);
            // savedInstanceState is handed to the helper along with the activity's own creation.
            _authSessionHelper.onCreate(savedInstanceState);
        }
    }

    public void onPreflightSignInPressed() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign in pressed");
        // An already authenticated user skips login and goes straight to the drawer.
        if(_uxAuthManager.isAuthenticated()) {
            PreflightNavigator.goToDrawerActivity(this);
        } else {
            // 2002 is the request code for the login launch. Its result returns through
            // onActivityResult, which passes it to the helper.
            _uxAuthManager.login(new AdobeAuthSessionLauncher.Builder()
                            .withActivity(this)
                            .withRequestCode(2002)
                            .build()
            );
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(_authSessionHelper != null) {
            _authSessionHelper.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(_authSessionHelper != null) {
            _authSessionHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(_authSessionHelper != null) {
            _authSessionHelper.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(_authSessionHelper != null) {
            _authSessionHelper.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(_authSessionHelper != null) {
            _authSessionHelper.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(_authSessionHelper != null) {
            // The helper receives the result before super handles it.
            _authSessionHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
