/*
 * Serves app settings from a string-keyed map read once at construction, with typed accessors that
 * return null for missing or unparsable values. It also resolves service URLs through
 * ConfigurationService, keyed by the "Endpoints/ConfigurationService" setting. On construction it
 * starts an endpoint fetch in the background and listens for network changes. Each change retries
 * the fetch until one succeeds while online, and then it stops listening. Preview mode and push
 * enablement are worked out on first use and cached in nullable Booleans.
 */
package com.prirerex.Android.configuration;

import android.content.Context;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.model.enums.Marketplace;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.BackdoorUtils;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService {
    /**
     * A null value means the flag has not been computed yet. isPreview and isPushEnabled each fill
     * in their own field on first call, and later calls reuse it.
     */
    private Boolean _isPreview = null;
    private Boolean _isPushEnabled = null;

    // Fetches the endpoints once online, then stops listening for network changes.
    private final Runnable _refreshEndpointsRunnable = new Runnable() {
        @Override
        public void run() {
            if (_networkUtils.isOnline()) {
                try {
                    _configurationService.getEndpoints(getConfigurationServiceUrl());
                    _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
                } catch (IOException e) {
                    // Retried on the next network change.
                }
            }
        }
    };

    /**
     * Runs on the network-change signal and moves the refresh onto the background executor, so no
     * endpoint I/O happens on the thread that dispatches the signal.
     */
    private Signal.Handler<PropertyChange<NetworkUtils>> _networkChangeHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {
            _backgroundExecutor.execute(_refreshEndpointsRunnable);
        }
    };

    private LocalSettingsReader _localSettingsReader;
    private ConfigurationService _configurationService;
    private NetworkUtils _networkUtils;
    private BackgroundExecutor _backgroundExecutor;
    private HttpUtils _httpUtils;
    private PreferencesService _preferencesService;
    private Map<String, Object> _settings;

    /**
     * The order matters here. _settings must be loaded before the refresh runs, because the
     * refresh reads the configuration URL from it. The handler is registered before the first
     * attempt, so a first run made while offline is retried on the next network change. HttpUtils
     * is told about preview mode right away, which fixes _isPreview at this point.
     */
    @Inject
    public SettingsService(LocalSettingsReader localSettingsReader, BackgroundExecutor backgroundExecutor,
            NetworkUtils networkUtils, BackdoorUtils backdoorUtils, ConfigurationService configurationService,
            HttpUtils httpUtils, PreferencesService preferencesService) {
        _localSettingsReader = localSettingsReader;
        _configurationService = configurationService;
        _networkUtils = networkUtils;
        _backgroundExecutor = backgroundExecutor;
        _httpUtils = httpUtils;
        _preferencesService = preferencesService;
        _settings = _localSettingsReader.getSettings();
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
        _backgroundExecutor.execute(_refreshEndpointsRunnable);
        _httpUtils.setIsPreview(isPreview());
    }

    /**
     * Returns null for a missing key. Any stored value that is not a String fails the cast with a
     * ClassCastException.
     */
    public String getString(String path) {
        return (String) _settings.get(path);
    }

    /**
     * A missing key or text that is not an integer gives null rather than an exception. For
     * example, "42" gives 42, while "42a" or "" gives null.
     */
    public Integer getInteger(String path) {
        String stringValue = getString(path);
        Integer intValue = null;
        if (stringValue != null) {
            intValue = Ints.tryParse(stringValue);
        }
        return intValue;
    }

    /**
     * Parses the same way as getInteger but into a long, so "9000000000" parses here even though
     * it is outside the int range.
     */
    public Long getLong(String path) {
        String stringValue = getString(path);
        Long longValue = null;
        if (stringValue != null) {
            longValue = Longs.tryParse(stringValue);
        }
        return longValue;
    }

    /**
     * Accepts only "true" or "false" in any case, so "TRUE" gives true. Other text such as "yes"
     * or "1" gives null, the same result as a missing key.
     */
    public Boolean getBoolean(String path) {
        String value = getString(path);
        Boolean booleanValue = null;
        if (value != null) {
            if ("true".equalsIgnoreCase(value)) {
                booleanValue = true;
            } else if ("false".equalsIgnoreCase(value)) {
                booleanValue = false;
            }
        }
        return booleanValue;
    }

    /**
     * In preflight the publication comes from stored preferences, not from the bundled settings.
     */
    public String getProjectId() {
        return MainApplication.isPreflight() ? _preferencesService.getString("PreflightPublication")
                : getString("ProjectId");
    }

    public String getConfigurationServiceUrl() {
        return getString("Endpoints/ConfigurationService");
    }

    /**
     * May fetch the endpoint map through ConfigurationService, which is why it can throw
     * IOException. Preview mode picks the "preview_edge" entry and other builds pick "edge".
     */
    public String getDeliveryEndpoint() throws IOException {
        return isPreview()
                ? _configurationService.getEndpoints(getConfigurationServiceUrl()).get("preview_edge")
                : _configurationService.getEndpoints(getConfigurationServiceUrl()).get("edge");
    }

    /**
     * Reads only the map that ConfigurationService has cached, so it declares no IOException.
     */
    public String getCachedDeliveryEndpoint() {
        return isPreview() ? _configurationService.getCachedEndpoints().get("preview_edge")
                : _configurationService.getCachedEndpoints().get("edge");
    }

    public String getEntitlementEndpoint() throws IOException {
        return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("entitlement");
    }

    public String getLoggingEndpoint() throws IOException {
        return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("logging");
    }

    public String getAuthEndpoint() throws IOException {
        return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("amas");
    }

    /**
     * Lower-cases the URL first, so any occurrence of "Stage" or "JUPITER" also marks a
     * non-production build. A missing configuration URL setting makes toLowerCase throw a
     * NullPointerException.
     */
    public boolean isProduction() {
        String configUrl = getConfigurationServiceUrl().toLowerCase();
        return !configUrl.contains("stage") && !configUrl.contains("jupiter");
    }

    /**
     * For example, project "abc" on a phone gives "/publication/abc?deviceSegment=phone_android".
     */
    public String getPublicationHref() {
        return "/publication/" + getProjectId() + "?deviceSegment=" + getSegmentName();
    }

    /**
     * A null or empty path is rejected before any endpoint lookup. A missing delivery endpoint
     * becomes an IllegalStateException instead of producing a URL that begins with "null".
     */
    public String createDeliveryUrl(String resourcePath) throws IOException {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
        }
        String baseUrl = getDeliveryEndpoint();
        if (baseUrl == null) {
            throw new IllegalStateException("The app doesn't appear to have a delivery endpoint!");
        }
        return baseUrl + resourcePath;
    }

    /**
     * Uses only the cached endpoints and returns null when there is no base URL, instead of
     * throwing, so callers must handle a null result.
     */
    public String createDeliveryUrlOnUiThread(String resourcePath) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
        }
        String baseUrl = getCachedDeliveryEndpoint();
        return baseUrl == null ? null : baseUrl + resourcePath;
    }

    /**
     * A name containing ":" is treated as absolute and returned unchanged. A name starting with
     * "/" is appended to the delivery endpoint. Any other name is resolved against the current
     * name's folder: "a/b/page.html" with "img.png" gives "a/b/img.png". If the current name has
     * no "/", lastIndexOf gives -1, so the base is empty and the name comes back unchanged.
     */
    public String createDeliveryUrl(String currentResourceShortName, String relativeResourceShortName) throws IOException {
        if (!relativeResourceShortName.contains(":")) {
            if (relativeResourceShortName.startsWith("/")) {
                relativeResourceShortName = createDeliveryUrl(relativeResourceShortName);
            } else {
                String basePath = currentResourceShortName.substring(0, currentResourceShortName.lastIndexOf("/") + 1);
                relativeResourceShortName = basePath + relativeResourceShortName;
            }
        }
        return relativeResourceShortName;
    }

    /**
     * Catching Throwable also covers a missing "Marketplace" key, where equals on null throws, so
     * that case falls back to NONE.
     */
    public Marketplace getMarketplace() {
        Marketplace marketplace;
        try {
            if (getString("Marketplace").equals("GooglePlay")) {
                marketplace = Marketplace.GOOGLE;
            } else {
                marketplace = Marketplace.NONE;
            }
        } catch (Throwable e) {
            marketplace = Marketplace.NONE;
        }
        return marketplace;
    }

    /**
     * Preflight always forces preview on. Otherwise a missing or unparsable
     * "ShowUnpublishedContent" counts as false.
     */
    public boolean isPreview() {
        if (_isPreview == null) {
            if (MainApplication.isPreflight()) {
                _isPreview = true;
            } else {
                _isPreview = getBoolean("ShowUnpublishedContent");
                if (_isPreview == null) {
                    _isPreview = false;
                }
            }
        }
        return _isPreview;
    }

    /**
     * Push is on only if the PushEnabled setting is true and both Firebase resource strings are
     * non-empty and differ from their placeholder text. The result is cached, so changes made
     * later are not seen.
     */
    public boolean isPushEnabled() {
        if (_isPushEnabled == null) {
            Context appContext = MainApplication.getAppContext();
            Boolean devSettingPushEnabled = getBoolean("PushEnabled");
            String senderId = appContext.getString(R.string.fcm_defaultSenderId);
            String appId = appContext.getString(R.string.google_app_id);
            _isPushEnabled = devSettingPushEnabled != null && devSettingPushEnabled && !Strings.isNullOrEmpty(senderId)
                    && !senderId.equals("PUT_FCM_SENDER_ID_HERE") && !Strings.isNullOrEmpty(appId)
                    && !appId.equals("PUT_GOOGLE_APP_ID_HERE");
        }
        return _isPushEnabled;
    }


    /**
     * Also used as the deviceSegment query value in getPublicationHref.
     */
    public String getSegmentName() {
        return MainApplication.isTablet() ? "tablet_android" : "phone_android";
    }
}
