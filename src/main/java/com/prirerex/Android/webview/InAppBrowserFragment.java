/*
 * Builds one web view per fragment instance and shows it on each onCreateView call, with
 * JavaScript and DOM storage on. Its client comes from the injected factory, fed with the content
 * and the shared resources looked up in the database from the intent extras. onCreate has to
 * inject the factory before onCreateView can build the view. onDestroy destroys the view and drops
 * the reference, so a new instance starts fresh.
 */
package com.prirerex.Android.webview;

import android.annotation.SuppressLint;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Shows the "url" of its activity's intent in a web view. The article or dynamic banner the link
 * came from ("articleId", "dynamicBannerId") and its shared resources ("sharedResourceIds") let
 * the client serve the content's shared files locally.
 */
public class InAppBrowserFragment extends Fragment {
    @Inject
    WebViewClientFactory _webViewClientFactory;

    /**
     * Kept across configuration changes (the activity retains this fragment), so the page stays.
     */
    private WebView _webView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injection has to happen here: onCreateView reads _webViewClientFactory, which stays
        // null until this line has run.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view. A later call reuses it and first detaches it from
        // its old parent, because a view with a parent can't be added to another container.
        if (_webView == null) {
            final Bundle extras = getActivity().getIntent().getExtras();
            // The wrapper's base context is switched to the current activity on every call, so the
            // reused view doesn't keep an activity that is gone.
            _webView = new WebView(new MutableContextWrapper(getActivity()));
            _webView.getSettings().setJavaScriptEnabled(true);
            _webView.getSettings().setDomStorageEnabled(true);
            // The content and resources are looked up only once, when the view is built, so later
            // views keep this client.
            _webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient(findContent(extras), findSharedResources(extras)));
            // With no url, nothing is loaded and the page stays blank.
            if (extras != null && extras.getString("url") != null) {
                _webView.loadUrl(extras.getString("url"));
            }
        } else if (_webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) _webView.getParent()).removeView(_webView);
        }
        ((MutableContextWrapper) _webView.getContext()).setBaseContext(getActivity());
        return _webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment whose view was never created.
        if (_webView != null) {
            _webView.destroy();
            _webView = null;
        }
    }

    private static DynamicContent findContent(Bundle extras) {
        ContentElement<?> content = null;
        try {
            // If both ids are present, articleId wins and the banner id is ignored.
            if (extras != null && extras.getString("articleId") != null) {
                content = ContentElement.queryById(extras.getString("articleId"), "Article");
            } else if (extras != null && extras.getString("dynamicBannerId") != null) {
                content = ContentElement.queryById(extras.getString("dynamicBannerId"), "DynamicBanner");
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Failed to find the content of the in-app browser");
        }
        // The result is null when there is no id, when the query fails, or when the element found
        // isn't DynamicContent.
        return content instanceof DynamicContent ? (DynamicContent) content : null;
    }

    /**
     * Keyed by entity id, as the client looks them up.
     */
    private static Map<String, SharedResource> findSharedResources(Bundle extras) {
        final Map<String, SharedResource> sharedResources = new HashMap<String, SharedResource>();
        // With no extras or no id array, the map stays empty.
        final String[] ids = extras == null ? null : extras.getStringArray("sharedResourceIds");
        if (ids != null) {
            try {
                for (String id : ids) {
                    // Ids with no stored row are skipped, and two resources with the same entity
                    // id keep the later one.
                    final SharedResource sharedResource = SharedResource.getDao().queryForId(id);
                    if (sharedResource != null) {
                        sharedResources.put(sharedResource.getEntityId(), sharedResource);
                    }
                }
            } catch (SQLException e) {
                // A failed query ends the loop, but the resources found before it stay in the map.
                DpsLog.e(DpsLogCategory.WEBVIEW, e, "Failed to find the shared resources of the in-app browser");
            }
        }
        return sharedResources;
    }
}
