package com.prirerex.Android.utils;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.enums.EntityType;
import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Provides common implementation of http related utils
 */
@Singleton
public class HttpUtils {

    /**
     * The shared http client
     */
    @Inject
    OkHttpClient   _httpClient;

    /**
     * Created on the first header build and then reused, so every request from this singleton
     * carries the same session id; only the request id changes per request.
     */
    private String _sessionId = null;

    /**
     * Constructor
     */
    @Inject
    public HttpUtils() {
        // Inject init
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Each builder starts with a new set of common headers, including a fresh request id; callers
     * add the URL, method and any extra headers.
     */
    public Request.Builder createRequestBuilder() {
        return new Request.Builder().headers(getDpsHeaders());
    }

    /**
     * @return The httpClient singleton for the application.
     */
    public OkHttpClient getHttpClient() {
        return _httpClient;
    }

    /**
     * @return The common headers identifying the viewer and current session.
     */
    private Headers getDpsHeaders() {
        // lazy load session id for this client
        if (_sessionId == null) {
            _sessionId = UUID.randomUUID().toString();
        }

        // always create a new requestId for per request
        String requestId = UUID.randomUUID().toString();

        // Headers are appended with add; a later setHeaders call with the same name replaces these
        // values on the request.
        Headers.Builder hb = new Headers.Builder()
                .add("x-dps-client-id", "viewer_android_google")
                .add("x-dps-client-version", MainApplication.getViewerVersion())
                .add("x-dps-client-session-id", _sessionId)
                .add("x-dps-client-request-id", requestId)
                .add("x-dps-edgeauth", "true");
        
        if (MainApplication.isPerformance()) {
            hb.add("Pragma", "akamai-x-cache-on, akamai-x-cache-remote-on, akamai-x-check-cacheable, akamai-x-get-cache-key, akamai-x-get-extracted-values, akamai-x-get-nonces, akamai-x-get-ssl-client-session-id, akamai-x-get-true-cache-key, akamai-x-serial-no");
        }
        
        // The preview header is omitted when setIsPreview was never called, because a null flag
        // reads as false.
        if (getIsPreview()) {
            hb.add("x-dps-preview", "true");
        }

        return hb.build();
    }

    /**
     * Returns a string containing url request parameters that
     * are percent-escaped.
     * 
     * @param params The url parameters to encode
     * @return Percent-escaped string of parameters
     */
    public String encodeUrlParameters(List<NameValuePair> params) {
        // Builds name=value pairs joined by '&' with no leading '?'. For example, [(a, "x y"), (b,
        // null)] gives "a=x+y&b=", and an empty list gives "".
        StringBuilder result = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                String name = URLEncoder.encode(pair.name, "UTF-8");
                String value = pair.value != null ? URLEncoder.encode(pair.value, "UTF-8") : "";
                if (result.length() > 0) {
                    result.append("&");
                }

                result.append(name);
                result.append("=");
                result.append(value);
            }
        } catch (UnsupportedEncodingException ex) {
            // Bad humans!
            DpsLog.wtf(DpsLogCategory.UTILS, ex);
            // UTF-8 is a charset every Java runtime must support, so this branch is not expected;
            // if it runs, the partial result is dropped and "" is returned.
            return "";
        }

        return result.toString();
    }

    /**
     * Check if a response code is successful
     * 
     * @param httpCode The http status code of a response
     * @return true if the http code is successful
     */
    public static boolean isHttpSuccessful(int httpCode) {
        // Only 2xx counts as success; 1xx and 3xx codes return false.
        return (httpCode >= 200) && (httpCode < 300);
    }

    /**
     * Set whether requests should carry the preview header
     * 
     * @param isPreview
     */
    public void setIsPreview(boolean isPreview) {
        _isPreview = isPreview;
    }

    /**
     * Boxed so that "never set" is a distinct state; getIsPreview treats null as false.
     */
    private Boolean _isPreview = null;
    
    /**
     * A null mime leaves the Accept header off. Repeated calls add further Accept values rather
     * than replacing them.
     */
    public void addMimeType(Request.Builder req, String mime) {
        if (mime != null) {
            req.addHeader("Accept", mime);
        }
    }

    /**
     * Validates that the response headers contain an expected content type header value.
     * 
     * @param response The response to inspect
     * @param contentType The content type to expect
     * @return true if the content type header is valid
     */
    public boolean isContentTypeValid(Response response, String contentType) {
        boolean result = true;
        String contentTypeResponse = response.header("Content-Type");
        // Requires a whole-value, case-insensitive match, so "application/json; charset=utf-8"
        // fails against "application/json". A null expected type always fails.
        if (contentType == null || contentTypeResponse == null
                || !contentTypeResponse.equalsIgnoreCase(contentType)) {
            DpsLog.e(DpsLogCategory.NETWORK, "HttpUtils.validateFromResponseHeader failed, expected=%s, actual=%s",
                    contentType, contentTypeResponse != null ? contentTypeResponse : "");
            result = false;
        }
        return result;
    }

    /**
     * Pattern for processing URL templates
     */
    private static final Pattern _templatePattern = Pattern.compile("\\{(.+?)\\}");

    /**
     * Creates a href by expanding template values in params
     * 
     * @param template The url template to expand
     * @param params The template parameters
     * @return A url with expanded template values;
     */
    public String expandTemplates(String template, Map<String, String> params) {
        String result = "";
        // The lazy group stops at the first closing brace, so "{a}/{b}" yields two names. A name
        // missing from params, or mapped to null or empty, expands to "".
        Matcher m = _templatePattern.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String param = params.get(m.group(1));
            try {
                // Values are URL-encoded before appendReplacement, so '$' and '\' arrive as %24
                // and %5C and are not read as group references. For example, {entityName} with "a
                // b" becomes "a+b".
                m.appendReplacement(sb,
                        Strings.isNullOrEmpty(param) ? "" : URLEncoder.encode(param, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                DpsLog.wtf(DpsLogCategory.UTILS, ex);
                return "";
            }
        }

        m.appendTail(sb);
        result = sb.toString();
        return result;
    }

    /**
     * Expands providers getEntityHref template with the type, name, and optional segmentName
     * 
     * @param type The type of entity
     * @param name The name of the entity
     * @param segmentName The selected device segment name
     * @return A formatted entity request url
     */
    public String createGetEntityHref(EntityType type, String name, String segmentName) {
        String result = null;
        // Returns null when type or name is null. The device segment is optional and is left out
        // of params when null.
        if (type != null && name != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("entityType", type.toEdsIdString().toLowerCase());
            params.put("entityName", name);
            if (segmentName != null) {
                params.put("deviceSegment", segmentName);
            }
            // The current publication must be a Publication, or this cast throws
            // ClassCastException.
            String resultUrl = MainApplication.getPublication().getCurrent().getGetEntityHref();
            result = expandTemplates(resultUrl, params);
            //Add embed=all to the result for views and filtered collections
            if(type == EntityType.VIEW || type == EntityType.FILTERED_COLLECTION){
                // Only views and filtered collections get embed=all; other entity types keep the
                // expanded template as is.
                result = includeEmbedAllParam(result);
            }
        }
        return result;
    }

    /**
     * Creates the find element url, or returns null if any argument is null
     * 
     * @param collection The collection to make the request in
     * @param type The type of entity
     * @param name The name of the entity
     * @return A formatted entity request url or null.
     * @throws IllegalArgumentException if the collection provides no findElement href
     */
    public String createFindElementHref(Collection collection, EntityType type, String name) {
        // null in null out
        String result = null;
        if (collection != null && type != null && name != null) {
            // use the collection's findElement href
            String template = collection.getFindElementHref();
            // Checked only after the null-argument test, so null arguments still return null
            // instead of throwing.
            if (template == null) {
                throw new IllegalArgumentException("findElementHref is not provided in Collection " + collection.getId());
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("entityType", type.toEdsIdString().toLowerCase());
            params.put("entityName", name);
            result = expandTemplates(template, params);
        }
        return result;
    }

    /**
     * Creates search query url
     * 
     * @param query The users search term
     * @return The search url
     */
    public String createSearchHref(String query) {
        String template = MainApplication.getPublication().getCurrent().getSearchHref();
        Map<String, String> params = new HashMap<String, String>();
        // A null query expands to "". The embed value is used only if the search template contains
        // an {embed} placeholder.
        params.put("query", query);
        params.put("embed", "all");

        return expandTemplates(template, params);
    }

    /**
     * Creates getArticleProductIds Href template
     * 
     * @param articleName The article name
     * @return The getArticleProductIds href
     */
    public String createGetArticleProductIdsHref(String articleName) {
        String template = MainApplication.getPublication().getCurrent()
                .getGetArticleProductIdsHref();
        String result = null;
        // Returns null when the current publication has no template.
        if (template != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("entityName", articleName);
            result = expandTemplates(template, params);
        }

        return result;
    }

    /**
     * Adds the embed=all parameter to href when it doesn't already exist.
     * 
     * @param href The href to operate on
     * @return The adjusted href
     */

    public String includeEmbedAllParam(String href) {
        String result = href;
        // Puts embed=all right after the '?'. For example, "a?x=1" becomes "a?embed=all&x=1", and
        // "a" becomes "a?embed=all". The existing-parameter check applies only when a query string
        // is present.
        if (href.contains("?")) {
            if (!href.contains("embed=all")) {
                result = href.replace("?", "?embed=all&");
            }
        } else {
            result += "?embed=all";
        }
        return result;
    }

    private boolean getIsPreview() {
        return _isPreview == null ? false : _isPreview;
    }

    /**
     * @param builder
     * @param headers
     */
    public void addHeaders(Request.Builder builder, List<NameValuePair> headers) {
        if (headers != null) {
            for (NameValuePair header : headers) {
                // addHeader keeps existing values, so a repeated name is sent several times.
                builder.addHeader(header.name, header.value);
            }
        }
    }

    /**
     * @param builder
     * @param headers
     */
    public void setHeaders(Request.Builder builder, List<NameValuePair> headers) {
        if (headers != null) {
            for (NameValuePair header : headers) {
                // header replaces every existing value of that name, including the common headers
                // set by createRequestBuilder.
                builder.header(header.name, header.value);
            }
        }
    }
    
    /** Returns the Date header or -1 if the header is not available or unable to be parsed as a Date */
    public long getMillisecondsFromDateHeader(Response response) {
        long ms = -1;
        // getDate returns null when the header is absent or cannot be parsed, which leaves the -1
        // result.
        Date date = response.headers().getDate("Date");
        if (date != null) {
            ms = date.getTime();              
        }
        return ms;
    }

}
