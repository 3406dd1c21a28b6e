/*
 * Maps requested URLs to bundled asset paths under www/ for cordova.js, cordova_plugins.js and
 * each plugin file listed in the app's www/cordova_plugins.js. The list of names is static and
 * built once, on the first lookup, by scanning that asset line by line for "file": entries. Later
 * lookups reuse the list without reading the asset again. A URL matches when it ends with one of
 * the names, and the answer is that name prefixed with www/.
 */
package com.prirerex.Android.webview;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsPluginJSInterceptor {

    /**
     * Static, so every instance shares the same names; the list is filled only inside initialize.
     */
    private static List<String> _pluginJSList = new ArrayList<>();
    private static final Pattern filePattern = Pattern.compile("\"file\": ");
    /**
     * A single matcher is reset onto each line instead of being created per line.
     */
    private static final Matcher fileMatcher = filePattern.matcher("");
    private final static AtomicBoolean _initialized = new AtomicBoolean(false);

    @Inject
    public DpsPluginJSInterceptor() {
    }

    public String getPluginJSAssetPath(String url) {
        initialize();
        for (String pluginName : _pluginJSList) {
            if (url.endsWith(pluginName))
                return "www/" + pluginName;
        }

        return null;
    }

    private synchronized void initialize() {
        // getAndSet sets the flag before reading the asset, so a failed read is not retried and
        // the list keeps only what was added before the failure.
        if (!_initialized.getAndSet(true)) {
            InputStream inputStream = null;
            try {
                _pluginJSList.add("cordova.js");
                _pluginJSList.add("cordova_plugins.js");

                inputStream = MainApplication.getAppContext().getAssets().open("www/cordova_plugins.js");
                if (inputStream != null)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    String line;
                    while ((line = br.readLine()) != null) {
                        fileMatcher.reset(line);
                        if (fileMatcher.find())
                        {
                            // Take the quoted path after "file": and drop the closing quote and comma
                            String pluginFile = line.substring(fileMatcher.end() + 1, line.length() - 2);
                            // For an unindented line "file": "plugins/x.js", of length 23, end()
                            // is 8, so substring(9, 21) yields plugins/x.js.
                            _pluginJSList.add(pluginFile);
                        }
                    }
                }
            }
            catch (IOException ex)
            {
                // On a read error the two base names stay in the list, so cordova.js and
                // cordova_plugins.js still map.
                DpsLog.e(DpsLogCategory.PLUGIN, "cordova_plugins.js could not be read");
            }
            finally
            {
                // The stream is closed in finally whether reading succeeded or threw.
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException ex)
                    {
                        DpsLog.e(DpsLogCategory.PLUGIN, ex,"InputStream for cordova_pluins.js could not be closed");
                    }
                }
            }
        }
    }
}
