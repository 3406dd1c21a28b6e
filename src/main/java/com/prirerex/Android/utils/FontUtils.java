/*
 * Resolves font names to Typeface objects loaded from the app's assets. On first use, getFontFace
 * reads a JSON manifest into a lowercase map from name to asset path. It then loads the file
 * through getTypefaceFromCache, whose static cache is keyed by asset path and shared by all
 * instances. Null or unknown names fall back to the sans-serif default.
 */
package com.prirerex.Android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FontUtils {
    private static Hashtable<String, Typeface> _fontCache =  new Hashtable<>();
    private static String FONT_MANIFEST_PATH = "fonts/font-manifest.json";
    private static String FONT_FOLDER = "fonts/";
    private static String FILE_NAME_KEY = "fileName";
    private static String FONTS_KEY = "fonts";

    private static Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;
    private boolean _initialized = false;
    private Map<String, String> _fontMapping;

    @Inject
    public FontUtils() {
        _initialized = false;
        _fontMapping = new HashMap<>();
    }

    /**
     * A failed asset load returns null and is not cached, so the next call for the same file tries
     * again.
     */
    public static Typeface getTypefaceFromCache(String fontFileName, Context context) {
        Typeface tf = _fontCache.get(fontFileName);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), fontFileName);
            } catch (Exception e) {
                return null;
            }

            _fontCache.put(fontFileName, tf);
        }

        return tf;
    }

    public Typeface getFontFace(String name) {
        Typeface tf;

        if (name == null)
        {
            tf = DEFAULT_TYPEFACE;
        } else {
            // The flag is set even when reading the manifest failed, so a bad manifest leaves this
            // instance's map empty or partial and is never reread.
            if (!_initialized) {
                buildFontMap();
                _initialized = true;
            }

            // Lowercasing here and in buildFontMap makes lookups case-insensitive, e.g. "BODY" and
            // "body" find the same entry.
            String fileName = _fontMapping.get(name.toLowerCase());
            if (fileName == null) {
                tf = DEFAULT_TYPEFACE;
            } else {
                tf = getTypefaceFromCache(fileName, MainApplication.getAppContext());
            }
        }

        return tf;
    }

    private void buildFontMap() {
        try {
            AssetManager assetManager = MainApplication.getAppContext().getAssets();
            InputStream input = assetManager.open(FONT_MANIFEST_PATH);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(input);

            String fileName;

            String fontKey;
            JsonNode fontNode;
            // Expects an object under "fonts" whose keys are font names, e.g.
            // {"fonts":{"Body":{"fileName":"body.ttf"}}} maps "body" to "fonts/body.ttf".
            node = node.get(FONTS_KEY);
            Iterator<Map.Entry<String, JsonNode>> it = node.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> entry = it.next();
                fontKey = entry.getKey();
                fontNode = entry.getValue();

                fileName = FONT_FOLDER + fontNode.path(FILE_NAME_KEY).textValue();

                _fontMapping.put(fontKey.toLowerCase(), fileName);
            }
        } catch (IOException ioe) {
            DpsLog.i(DpsLogCategory.SETTINGS, "Something went wrong when reading the fontManifest file: %s", ioe.getStackTrace());
        }
    }
}
