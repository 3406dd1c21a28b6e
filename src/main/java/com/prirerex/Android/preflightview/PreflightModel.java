/*
 * Keeps the user's preflight accounts and publications, starting from the entity factory and
 * refreshing them from the permissions endpoint on a background executor. A refresh filters
 * publications, carries logos over from the old list, rewrites the MasterAccount table and
 * dispatches the current list through a signal. A volatile field holds the list that the task
 * replaces and other threads read, and an atomic flag lets one refresh run at a time. It also
 * shows an access-removed dialog that leads to login or the drawer.
 */
package com.prirerex.Android.preflightview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.preflight.MasterAccount;
import com.prirerex.Android.model.preflight.PreflightPublication;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.AmasParser;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Gets and persists the user's account and publication permissions.
 */
@Singleton
public class PreflightModel {

    /* default */ @Inject
    static SignalFactory _signalFactory;
    @Inject
    /* default */ EntityFactory _entityFactory;
    @Inject
    /* default */ BackgroundExecutor _executor;
    @Inject
    /* default */ HttpUtils _httpUtils;
    @Inject
    /* default */ SettingsService _settingsService;
    @Inject
    /* default */ AmasParser _amasParser;
    @Inject
    /* default */ PersistenceManager _persistenceManager;
    @Inject
    /* default */ PreferencesService _preferencesService;

    /**
     * This class only replaces the list as a whole, so readers on other threads see either the old
     * list or the new one; null means no accounts are known.
     */
    private volatile List<MasterAccount> _accounts = null;

    /**
     * True while a refresh task is queued or running; set by refreshAccounts and cleared at the
     * end of that task.
     */
    private final AtomicBoolean _hasCalledForAmasPermission = new AtomicBoolean(false);
    private SignalFactory.SignalImpl<List<MasterAccount>> _accountsListRefreshed = null;
    /**
     * The dialog and the activity it was built for are kept so that repeat prompts on the same
     * activity reuse one dialog.
     */
    private AlertDialog _alertDialog = null;
    private Activity _activity = null;

    public PreflightModel() {
        // Injection must come before the next two lines, which read the static signal factory and
        // the entity factory; the static field is set by the separate static injection, so that
        // must already have run.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _accountsListRefreshed = _signalFactory.createSignal();
        _accounts = _entityFactory.getPreflightMasterAccounts();
    }

    public SignalFactory.SignalImpl<List<MasterAccount>> getAccountListRefreshedSignal() {
        return _accountsListRefreshed;
    }

    /**
     * This method returns the list of accounts.
     *
     * @return The list of accounts for this user, or null if it does not exist.
     */
    public List<MasterAccount> getAccounts() {
        return _accounts;
    }

    public void refreshAccounts() {
        // A call made while another refresh is queued or running returns at once and queues
        // nothing; its caller still hears the result through the signal the running task
        // dispatches.
        if (!_hasCalledForAmasPermission.compareAndSet(false, true)) {
            return;
        }

        final AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
        // The token is read on the calling thread before the task is queued.
        final String token = ims.getAccessToken();

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request req = _httpUtils.createRequestBuilder()
                            .url(_settingsService.getAuthEndpoint() + "/permissions")
                            .addHeader("Authorization", "Bearer " + token)
                            .addHeader("x-dps-api-key", "<DPS_API_KEY>")
                            .build();
                    // The call blocks until the response arrives, which is why the whole exchange
                    // runs on the executor.
                    Response res = _httpUtils.getHttpClient().newCall(req).execute();
                    ResponseBody body = res.body();
                    try {
                        if (res.isSuccessful()) {
                            ArrayList<MasterAccount> accounts = _amasParser.parsePermissionResponse(body.byteStream());
                            if (accounts != null) {
                                // If a MasterAccount has a non-admin user, strip
                                // out any publications without a granting permission.
                                for (MasterAccount account : accounts) {
                                    // The sort and the removals below both act on the list
                                    // returned here.
                                    List<PreflightPublication> publications = account.getPublications();
                                    // Keep the list sorted for later use.
                                    Collections.sort(publications);

                                    // If user is not a master_admin
                                    if (!account.getPermissions().contains("master_admin")) {
                                        // Remove unapproved publications
                                        List<String> grantingPermissions = Arrays.asList("producer_content_add", "producer_content_delete", "producer_content_view",
                                                "producer_content_publish", "producer_preview", "producer_layout_add", "producer_layout_delete",
                                                "producer_layout_view", "producer_layout_publish");
                                        for (Iterator<PreflightPublication> iterator = publications.iterator(); iterator.hasNext(); ) {
                                            PreflightPublication publication = iterator.next();

                                            // A publication stays if it shares at least one
                                            // permission with the nine granting ones; for example,
                                            // one holding only producer_preview is kept, and one
                                            // holding none of them is removed. Accounts with
                                            // master_admin skip this check.
                                            if (Collections.disjoint(publication.getPermissions(), grantingPermissions)) {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                            }
                            // A null parse result also reaches setAccounts and clears the stored
                            // accounts and the table.
                            setAccounts(accounts);
                        } else {
                            // Only a 404 clears the accounts; any other failing code keeps the
                            // previous list and is only logged.
                            if (res.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                                setAccounts(null);
                            }

                            DpsLog.e(DpsLogCategory.PREFLIGHT, "Unsuccessful response code %s from AMAS", res.code());
                        }
                    } finally {
                        // Once a response exists the body is closed on every path, including when
                        // parsing throws.
                        if (body != null) {
                            body.close();
                        }
                    }
                } catch (IOException | RuntimeException exception) {
                    // Network and runtime failures leave the accounts as they were; the signal
                    // below still fires.
                    DpsLog.e(DpsLogCategory.PREFLIGHT, exception, "Failed to make AMAS call");
                }
                // Reached after success, error codes and exceptions alike, so listeners get the
                // current list, which may be null.
                _accountsListRefreshed.dispatch(_accounts);
                // Clearing the flag last means any refresh requested before this point, including
                // one made from a listener, is ignored.
                _hasCalledForAmasPermission.set(false);
            }
        });
    }

    /**
     * Check if this is a publication we may view.
     *
     * @param publicationId the id of the publication
     * @return true if one of the accounts holds the publication
     */
    public boolean isPublicationViewPermitted(String publicationId) {
        // If anything here is true you shouldn't view.
        final List<MasterAccount> accounts = _accounts;
        // The volatile field is read once into a local, so the check and the scan use the same
        // list even if a refresh replaces it. A null id or a missing or empty list means no
        // permission.
        if (publicationId == null || accounts == null || accounts.isEmpty()) {
            return false;
        }

        // Scans every publication of every account and stops at the first exact id match.
        for (MasterAccount account : accounts) {
            for (PreflightPublication publication : account.getPublications()) {
                if (publication.getId().equals(publicationId)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void showRevokeAccessPrompt(final Activity activity) {
        // The cached dialog is reused only for the same activity, and it is shown again only if it
        // is hidden; Objects.equals also handles a null cached activity.
        if (_alertDialog != null && Objects.equals(_activity, activity)) {
            if (!_alertDialog.isShowing()) {
                _alertDialog.show();
            }
        } else {
            // For any other activity a new dialog replaces the cached one, and the click handler
            // navigates from this new activity.
            _activity = activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setTitle(activity.getResources().getString(R.string.preflight_access_removed_title));
            builder.setMessage(activity.getResources().getString(R.string.preflight_access_removed_body));
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _preferencesService.setString("PreflightOrientation", null);
                    _preferencesService.setString("PreflightPublication", null);

                    if (!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
                        PreflightNavigator.goToLoginActivity(_activity);
                    } else {
                        PreflightNavigator.goToDrawerActivity(_activity);
                    }
                }
            });
            // Back presses and outside taps do not dismiss it, so the user has to press OK.
            builder.setCancelable(false);
            _alertDialog = builder.show();
        }
    }

    public void clearAccounts() {
        setAccounts(null);
    }

    /**
     * An intermediary for setting the accounts list. Carries the publication logos over from the previous list.
     *
     * @param accounts the new accounts, or null to clear them
     */
    private void setAccounts(List<MasterAccount> accounts) {
        List<MasterAccount> newAccounts = null;

        if (accounts != null) {
            // The copy is shallow: the list is new, but the MasterAccount objects are shared with
            // the caller.
            newAccounts = new ArrayList(accounts);
        }

        // Get logos from the old list.
        if (newAccounts != null && _accounts != null) {
            // Logos are indexed by publication id from the old list, keeping only entries with
            // both a URL and an edge auth token; for a repeated id the last one wins. For example,
            // old publication p1 with both values passes them to new publication p1.
            Map<String, Pair<String, String>> logos = new HashMap<>();
            for (MasterAccount account : _accounts) {
                for (PreflightPublication pub : account.getPublications()) {
                    String logo = pub.getLogoUrl();
                    String edgeAuthToken = pub.getLogoEdgeAuthToken();
                    if (logo != null && edgeAuthToken != null) {
                        logos.put(pub.getId(), new Pair<>(logo, edgeAuthToken));
                    }
                }
            }
            for (MasterAccount account : newAccounts) {
                for (PreflightPublication pub : account.getPublications()) {
                    Pair<String, String> pair = logos.get(pub.getId());
                    if (pair != null) {
                        pub.setLogo(pair.first, pair.second);
                    }
                }
            }
        }

        // The table is emptied before the new list is saved so that rows of dropped accounts do
        // not remain; a SQL error is logged, and the new list is still assigned and persisted.
        try {
            if (MasterAccount.getDao().isTableExists()) {
                _persistenceManager.clearTable(MasterAccount.class);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Error clearing MasterAccount table");
        }

        // Assigned before persisting so that persistAccounts reads the new list; with null nothing
        // is written and the table stays empty.
        _accounts = newAccounts;
        persistAccounts();
    }

    /**
     * Each account saves itself through backgroundPersist.
     */
    public void persistAccounts() {
        if (_accounts != null) {
            for (MasterAccount account : _accounts) {
                account.backgroundPersist();
            }
        }
    }
}
