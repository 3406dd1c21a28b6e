/*
 * Settings screen that loads its preferences from an XML resource, connects checkboxes and links
 * to injected services, and hides entries that the configuration or preview mode does not support.
 * The constructor injects every @Inject field, so onCreate can read services while it looks up
 * preferences, prunes groups and registers views for styling. onStart styles the list view once
 * per instance, and onActivityCreated fills the storage entry's summary through refreshUi.
 * refreshUi also runs when _storageChangedHandler is dispatched. Tapping the storage entry opens a
 * selector dialog, and a tag check keeps a second copy from opening.
 */
package com.prirerex.Android.library.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.chrome.prefs.ChromeCheckBoxPreference;
import com.prirerex.Android.chrome.prefs.ChromeListPreference;
import com.prirerex.Android.chrome.prefs.ChromePreference;
import com.prirerex.Android.chrome.prefs.ChromePreferenceCategory;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.push.PushService;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.AlertUtils;
import com.prirerex.Android.utils.BackdoorUtils;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.StorageLocation;
import com.prirerex.Android.utils.StorageUtils;
import com.google.common.base.Strings;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment {

   // ****************************************
   // Private Constants
   // ****************************************

   private static final String STORAGE_SELECTOR_FRAGMENT_TAG = "storageSelectorFragmentTag";

 // ****************************************
 // Public Methods
 // ****************************************

   public SettingsFragment() {
      // Injection happens at construction, so every injected field is set before any lifecycle
      // callback reads it.
      MainApplication.getApplication().getApplicationGraph().inject(this);
   }

   // ****************************************
   // Overriden Methods
   // ****************************************

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Load the preferences from an XML resource
      addPreferencesFromResource(R.xml.preferences);
      _backdoorUtils.loadBackdoorFile();

      // Generate a list of preference references we'll use throughout the class
      _mainPreferenceScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_screen_main));
      // Each lookup is cast to the type the XML is expected to hold: a key missing from the
      // resource gives null, and a different type throws ClassCastException.
      _generalPreferenceGroup = (ChromePreferenceCategory)findPreference(getResources().getString(R.string.pref_category_general));
      _meteredDownloadPreference = (ChromeCheckBoxPreference)findPreference(getResources().getString(R.string.pref_metered_download));
      _analyticsEnabledPreference = (ChromeCheckBoxPreference)findPreference(getResources().getString(R.string.pref_track_usage));
      _pushEnabledPreference = (ChromeCheckBoxPreference)findPreference(getResources().getString(R.string.pref_push_notification));
      // Kept as a plain Preference because only its summary and enabled state are changed.
      _storageLocationPreference = findPreference(getResources().getString(R.string.pref_storage_location));
      _privacyPolicyPreference = (ChromePreference)findPreference(getResources().getString(R.string.pref_privacy_policy));
      _acknowledgementPreference = (ChromePreference)findPreference(getResources().getString(R.string.pref_acknowledgement));
      _aboutPreferenceGroup = (ChromePreferenceCategory)findPreference(getResources().getString(R.string.pref_category_about));
      _versionPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_version));
      _buildPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_build));

      // Hide the privacy policy preference or set a listener if it's enabled
      if (Strings.isNullOrEmpty(_settingsService.getString("PrivacyPolicyUrl"))) {
         // A null or empty URL hides the link entirely.
         _generalPreferenceGroup.removePreference(_privacyPolicyPreference);
      } else {
         // Set a listener that will open the Privacy Policy
         _privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
               // The URL is read again at click time instead of being captured, so the current
               // setting value is the one opened.
               Uri uri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
               // The click is recorded before the browser starts; startActivity throws
               // ActivityNotFoundException if no app handles the URI.
               _analyticsTracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);
               startActivity(intent);

               // Returning true marks the click as handled.
               return true;
            }
         });
      }

      // Set a listener for the Acknowledgement link
      _acknowledgementPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
         @Override
         public boolean onPreferenceClick(Preference preference) {
            // Explicit intent to this package's AcknowledgementActivity.
            Intent intent = new Intent(getActivity(), AcknowledgementActivity.class);
            startActivity(intent);

            return true;
         }
      });

      // Hide the usage tracking preference or set a listener if it's enabled
      if (_settingsService.isPreview())
         _generalPreferenceGroup.removePreference(_analyticsEnabledPreference);
      else {

         // Get the user's current tracking preference
         _analyticsEnabledPreference.setChecked(_analyticsTracker.isOptedIn());

         // Set a listener for the preference
         _analyticsEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
               // Only Boolean values reach the tracker; any other type is ignored, but the change
               // is still accepted.
               if (newValue instanceof Boolean) {
                  _analyticsTracker.setPrivacyStatus((Boolean) newValue);
               }

               // Returning true lets the checkbox store the new state.
               return true;
            }
         });
      }

      // Set up the "Push Notifications" preference's initial value and listener
      if (_settingsService.isPreview() || !_settingsService.isPushEnabled())
         _generalPreferenceGroup.removePreference(_pushEnabledPreference);
      else {

         // Set the "Push Enabled" checkbox value to match that of the push service
         _pushEnabledPreference.setChecked(_pushService.isUserOptedIn());

         // Set a listener for the preference
         _pushEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
               // Same Boolean guard as for analytics: the user's choice is passed straight to the
               // push service.
               if (newValue instanceof Boolean)
                  _pushService.setUserPushOptIn((Boolean) newValue);

               return true;
            }
         });
      }

      // Both entries are removed on every run, so refreshUi's summary and enabled changes only
      // touch a preference that is no longer on the screen.
      _generalPreferenceGroup.removePreference(_storageLocationPreference);
      _generalPreferenceGroup.removePreference(_meteredDownloadPreference);

      // Set the version and build information
      String version = _deviceUtils.getMarketingVersion();
      // The marketing version labels the version row and the client version labels the build row.
      String build = _deviceUtils.getClientVersion();
      _versionPreference.setSummary(version);
      _buildPreference.setSummary(build);

      // These two are looked up only so they can be removed and registered below.
      _configServiceListPreference = (ChromeListPreference)findPreference(getResources().getString(R.string.pref_service_endpoint));
      _publicationIdListPreference = (ChromeListPreference)findPreference(getResources().getString(R.string.pref_publication_id));

       // Hide the config service endpoint and publication id preferences
      _generalPreferenceGroup.removePreference(_configServiceListPreference);
      _generalPreferenceGroup.removePreference(_publicationIdListPreference);

      // If the general settings group is now empty, remove it from the preference screen
      if (_generalPreferenceGroup.getPreferenceCount() == 0)
         _mainPreferenceScreen.removePreference(_generalPreferenceGroup);

      // Every looked-up preference is registered for SETTINGS styling, including ones just removed
      // from the screen.
      _chromeCustomization.registerViews(ChromeViewType.SETTINGS,
            _privacyPolicyPreference,
            _acknowledgementPreference,
            _versionPreference,
            _buildPreference,
            _meteredDownloadPreference,
            _analyticsEnabledPreference,
            _pushEnabledPreference,
            _configServiceListPreference,
            _publicationIdListPreference,
            _generalPreferenceGroup,
            _aboutPreferenceGroup);
   }

   @Override
   public void onStart() {
      super.onStart();

      // onStart runs each time the fragment becomes visible again; the flag limits view
      // registration and divider styling to the first call.
      if (!_alreadyCustomized) {
         _chromeCustomization.registerGenericView(ChromeViewType.SETTINGS, getView());

         // If the style descriptor provides a primary color, use it for the list dividers
         ChromeStyleDescriptor styleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
         // The divider is replaced only when a descriptor exists and it defines a primary color;
         // otherwise the default divider stays.
         if (styleDescriptor != null && styleDescriptor.primaryColor != null) {
            ListView preferenceList = (ListView) getView().findViewById(android.R.id.list);
            preferenceList.setDivider(new ColorDrawable(styleDescriptor.primaryColor));
            // setDividerHeight takes pixels, so DIVIDER_HEIGHT gives a 2-pixel line at any screen
            // density.
            preferenceList.setDividerHeight(DIVIDER_HEIGHT);
            preferenceList.setFooterDividersEnabled(true);
         }

         // Set even when no color was applied, so the descriptor is not checked again.
         _alreadyCustomized = true;
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The storage summary is filled once the activity exists; refreshUi itself does nothing
      // unless the fragment is added.
      refreshUi();
   }

   @Override
   public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
      // Identity comparison against the instance looked up in onCreate.
      if (preference == _storageLocationPreference) {

         // Show the storage selection dialog.  This call is encapsulated in a guard to prevent showing multiple instances of the dialog.
         if (getFragmentManager().findFragmentByTag(STORAGE_SELECTOR_FRAGMENT_TAG) == null) {
            StorageSelectorFragment fragment = new StorageSelectorFragment();
            fragment.show(getFragmentManager(), STORAGE_SELECTOR_FRAGMENT_TAG);
            // Runs the pending show transaction at once, so the tag lookup above finds the dialog
            // if the entry is tapped again quickly.
            getFragmentManager().executePendingTransactions();// force load of options as soon as dialog is shown
         }
      }

      // Returning false leaves the click to the default preference handling.
      return false;
   }

   // ****************************************
   // Private Methods
   // ****************************************

   private void refreshUi() {
      // Guards the calls to getResources below, which need the fragment to be attached to an
      // activity.
      if (isAdded()) {
         // Update the summary text for the "Storage Location" preference, and set whether or not the option is enabled
         StorageLocation selectedLocation = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());

         // A null location, meaning the selected volume id did not resolve, leaves the summary and
         // enabled state unchanged.
         if (selectedLocation != null) {

            // Select the appropriate summary text for the selected option
            if (selectedLocation.isInternal())
               _storageLocationPreference.setSummary(R.string.storage_location_description_internal);
            else if (selectedLocation.canWrite())
               _storageLocationPreference.setSummary(String.format(getResources().getString(R.string.storage_location_external), _fileUtils.getReadableFileSize(selectedLocation.getTotalBytes()).first, _fileUtils.getReadableFileSize(selectedLocation.getTotalBytes()).second));
            else
               _storageLocationPreference.setSummary(R.string.storage_location_description_removed);

            // Check if the selected storage location is internal, and if there are viable external storage locations to fall back on
            boolean enabled = false;
            List<File> viableDirs = _storageUtils.getExternalStorageDirs(null);
            // Removes every null entry, not just the first.
            viableDirs.removeAll(Collections.singleton(null));
            if (viableDirs.size() > 0 || !selectedLocation.isInternal())
               enabled = true;

            _storageLocationPreference.setEnabled(enabled);
         }
      }
   }

   // ****************************************
   // Private Fields
   // ****************************************

   @Inject
   SettingsService _settingsService;
   /**
    * Injected fields are package-private so the generated adapter in this package can assign them
    * directly.
    */
   @Inject
   StorageUtils _storageUtils;

   @Inject
   FileUtils _fileUtils;
   @Inject
   BackdoorUtils _backdoorUtils;
   @Inject
   AnalyticsTracker _analyticsTracker;
   @Inject
   DeviceUtils _deviceUtils;
   @Inject
   PushService _pushService;
   @Inject
   AlertUtils _alertUtils;

   @Inject
   ChromeCustomization _chromeCustomization;
   @Inject
   FontUtils _fontUtils;

   /**
    * Preference references are null until onCreate looks them up.
    */
   private PreferenceScreen _mainPreferenceScreen = null;
   private ChromePreferenceCategory _generalPreferenceGroup = null;
   private ChromeCheckBoxPreference _analyticsEnabledPreference = null;
   private ChromeCheckBoxPreference _pushEnabledPreference = null;
   private ChromeCheckBoxPreference _meteredDownloadPreference = null;
   private Preference _storageLocationPreference = null;
   private ChromePreference _privacyPolicyPreference = null;
   private ChromePreferenceCategory _aboutPreferenceGroup = null;
   private ChromePreference _versionPreference = null;
   private ChromePreference _buildPreference = null;
   /**
    * Divider thickness in raw pixels, applied in onStart.
    */
   private int DIVIDER_HEIGHT = 2;
   private ChromePreference _acknowledgementPreference = null;
   private ChromeListPreference _configServiceListPreference = null;
   private ChromeListPreference _publicationIdListPreference = null;
   private AlertDialog _clearDataDialog = null;

   /**
    * Refreshes the storage summary and enabled state whenever the handler is dispatched.
    */
   private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
      @Override
      public void onDispatch(Void data) {
         refreshUi();
      }
   };

   /**
    * Set after the first onStart so styling is not applied twice to the same view.
    */
   private boolean _alreadyCustomized = false;
}
