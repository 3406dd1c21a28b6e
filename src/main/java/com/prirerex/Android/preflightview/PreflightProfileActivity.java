/*
 * Shows the user's profile screen with a back toolbar, the display name and a sign-out entry.
 * Sign-out goes through a confirmation dialog that logs out and unpins all collections. A logout
 * observer, registered only between onStart and onStop, finishes the activity when logout
 * succeeds.
 */
package com.prirerex.Android.preflightview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DpsActivity;

import javax.inject.Inject;

public class PreflightProfileActivity extends DpsActivity {

    private Toolbar _toolbar;
    private TextView _titleTextView;
    private ImageView _profileAccountImageView;
    private TextView _profileNameTextView;
    private TextView _roleNameTextView;
    private TextView _companyNameTextView;
    private TextView _addressTextView;
    private View _signOutTextView;
    private AlertDialog _logoutDialog;
    @Inject
    /* default */ DeviceUtils _deviceUtils;
    @Inject
    /* default */ PinManager _pinManager;

    IAdobeAuthLogoutObserver _logoutClient = null;

    /**
     * Fields are injected in the constructor, before onCreate, so _pinManager is set before the
     * sign-out dialog can use it.
     */
    public PreflightProfileActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preflight_profile);

        _toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        _titleTextView = (TextView) findViewById(R.id.profile_title);
        _titleTextView.setText(R.string.preflight_my_account);
        _toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
        _toolbar.setNavigationContentDescription(R.string.preflight_drawer_my_projects);

        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow acts the same as the system back button.
                PreflightProfileActivity.this.onBackPressed();
            }
        });

        _profileAccountImageView = (ImageView) findViewById(R.id.drawer_profile_picture);
        _profileNameTextView = (TextView) findViewById(R.id.profile_name_text_view);
        _roleNameTextView = (TextView) findViewById(R.id.role_name_text_view);
        _companyNameTextView = (TextView) findViewById(R.id.company_name_text_view);
        _addressTextView = (TextView) findViewById(R.id.address_text_view);
        _signOutTextView = findViewById(R.id.sign_out);
        _signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOut();
            }
        });

        AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().getUserProfile();

        _profileNameTextView.setText(profile.getDisplayName());
        // Only the display name is filled, so the role, company and address views are hidden.
        _roleNameTextView.setVisibility(View.GONE);
        _companyNameTextView.setVisibility(View.GONE);
        _addressTextView.setVisibility(View.GONE);
        updateProfilePicture();

        // Built here but active only once onStart registers it; on success the activity finishes,
        // and on error it only logs and stays open.
        _logoutClient = new IAdobeAuthLogoutObserver() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onError(AdobeAuthException authError) {
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Error in Logout: %s", authError);
            }
        };
    }

    private void updateProfilePicture() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because it is removed again in onStop, a logout that completes while the activity is
        // stopped does not finish it.
        AdobeAuthManager.sharedAuthManager().registerLogoutClient(_logoutClient);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdobeAuthManager.sharedAuthManager().unregisterLogoutClient(_logoutClient);
    }

    private void logOut() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign out pressed");

        // The dialog is built on the first tap and reused on later ones.
        if (_logoutDialog == null) {
            _logoutDialog = new AlertDialog.Builder(this).setTitle(R.string.preflight_sign_out_confirmation_title).setMessage(R.string.preflight_sign_out_confirmation).setNegativeButton(R.string.preflight_sign_out_decline, null).setPositiveButton(R.string.preflight_sign_out, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logout starts first and collections are unpinned right after; closing the
                    // activity is left to the observer's onSuccess.
                    AdobeUXAuthManager.getSharedAuthManager().logout();
                    _pinManager.unpinAllCollections();
                }
            }).create();
            // The ids are set in the show listener, when both buttons can be fetched from the
            // dialog, and give each button a fixed resource id.
            _logoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setId(R.id.preflight_signout_dialog_positive);

                    Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setId(R.id.preflight_signout_dialog_negative);
                }
            });
        }

        // Repeated taps while the dialog is up do not show it twice.
        if (!_logoutDialog.isShowing()) {
            _logoutDialog.show();
        }
    }

}
