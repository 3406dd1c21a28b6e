/*
 * Loads the chrome theme once from a bundled JSON asset and answers styling questions from it:
 * which style fits a view type, how the HUD and pinch zoom behave, and whether the menu or sign-in
 * entry is hidden. initStyles hands the asset stream to ChromeParser and initWithTheme stores the
 * result as the one shared theme. Until then, or after a failed read, every query returns null or
 * its default. Style lookups fill a style's unset values from parent styles in place and flag it,
 * so later calls reuse that object.
 */
package com.prirerex.Android.chrome;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.FontUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ChromeCustomization {
    @Inject FontUtils _fontUtils;
    @Inject ChromeParser _chromeParser;

    private ChromeThemeDescriptor _currentThemeDescriptor = null;
    /**
     * Per-device caches of the parsed HUD setting, filled lazily by getHudVisibility and cleared
     * whenever a new theme is installed.
     */
    private HudVisibility _currentPhoneHudVisibility = null;
    private HudVisibility _currentTabletHudVisibility = null;

    @Inject
    public ChromeCustomization() {
    }

    public void initStyles() {
        // Jackson's parse errors are IOExceptions too, so a malformed manifest lands in the same
        // catch as a missing file and leaves the current theme unchanged.
        try {
            initWithTheme(_chromeParser.parseThemeFile(MainApplication.getApplication().getAppContext().getAssets().open("appTheme-manifest.json")));
        } catch (IOException e) {
            DpsLog.i(DpsLogCategory.CHROME_CUSTOMIZATION, "Could not read %s from disk, app will not be customized", "appTheme-manifest.json");
        }
    }

    void initWithTheme(ChromeThemeDescriptor theme) {
        _currentThemeDescriptor = theme;
        _currentPhoneHudVisibility = null;
        _currentTabletHudVisibility = null;
    }

    /**
     * Maps a view type to a style name through views["defaultStyles"], then to a descriptor in
     * styles. Returns null when the theme, its styles, its views or that map is absent. The
     * returned object is the one stored in the theme, changed in place and shared by callers.
     */
    public ChromeStyleDescriptor getStyleDescriptorFor(ChromeViewType view) {
        ChromeStyleDescriptor result = null;

        if (_currentThemeDescriptor == null || _currentThemeDescriptor.styles == null || _currentThemeDescriptor.views == null) { return result; }

        Map<String, ChromeStyleDescriptor> styles = _currentThemeDescriptor.styles;
        Map<String, String> defaultViewStyle = _currentThemeDescriptor.views.get("defaultStyles");
        if (defaultViewStyle == null) { return result; }
        String viewStyle = defaultViewStyle.get(view.toString());

        //Catching null or empty viewStyle string before we resolve inheritance
        if (Strings.isNullOrEmpty(viewStyle) || view == ChromeViewType.APP_STYLE) {
            // The app style is returned as stored, neither resolved nor marked, since it has no
            // parent to inherit from.
            return styles.get(defaultViewStyle.get(ChromeViewType.APP_STYLE.toString()));
        }

        result = styles.get(viewStyle);

        if (result == null) {
            //Reference made to non-existent or null style so return app-style inherited style
            return styles.get(defaultViewStyle.get(ChromeViewType.APP_STYLE.toString()));
        } else if (result.isResolved) {
            // Already filled by an earlier call, so the inheritance pass is skipped.
            return result;
        }

        //Resolve inheritance
        if (view == ChromeViewType.SEARCH) {
            // Parents are applied nearest first, and resolveStyle only fills fields that are still
            // null. Example: search sets only fontSize, the nav bar sets a red background, and the
            // app sets a white background and black font; the result has search's fontSize, a red
            // background and a black font.
            ChromeStyleDescriptor navBarStyle = styles.get(defaultViewStyle.get(ChromeViewType.NAVIGATION_BAR_STYLE.toString()));
            resolveStyle(navBarStyle, result);
        } else if (view == ChromeViewType.SIGN_IN) {
            // Sign-in inherits from the settings style before the app style, in the same
            // nearest-first order.
            ChromeStyleDescriptor settingsStyle = styles.get(defaultViewStyle.get(ChromeViewType.SETTINGS.toString()));
            resolveStyle(settingsStyle, result);
        }

        ChromeStyleDescriptor appStyle = styles.get(defaultViewStyle.get(ChromeViewType.APP_STYLE.toString()));
        resolveStyle(appStyle, result);

        // Once marked, later calls for any view type mapped to this style name return it directly.
        result.isResolved = true;

        return result;
    }

    public void registerViews(ChromeViewType chromeViewType, ChromeView... views) {
        ChromeStyleDescriptor style = getStyleDescriptorFor(chromeViewType);

        if (style == null) {
            return;
        }

        for (ChromeView view : views) {
            view.setCustomStyle(style, _fontUtils);
        }
    }

    /**
     * Only background color and opacity are applied; the opacity becomes each view's alpha, so a
     * container's children fade with it.
     */
    public void registerGenericView(ChromeViewType chromeViewType, View... views) {
        ChromeStyleDescriptor style = getStyleDescriptorFor(chromeViewType);

        if (style == null) {
            return;
        }

        for (View view : views) {
            if (style.backgroundColor != null) {
                view.setBackgroundColor(style.backgroundColor);
            }

            if (style.backgroundOpacity != null) {
                view.setAlpha(style.backgroundOpacity);
            }
        }
    }

    /**
     * Returns null when no style applies. Otherwise it loads the drawable and tints it with the
     * background or the primary color and opacity, chosen by useBackground; SRC_IN keeps the
     * drawable's shape and replaces its color.
     */
    public Drawable getCustomDrawable(ChromeViewType chromeViewType, int resId, boolean useBackground) {
        ChromeStyleDescriptor style = getStyleDescriptorFor(chromeViewType);
        Drawable result = null;

        if (style != null) {
            Context context = MainApplication.getAppContext();
            result = ContextCompat.getDrawable(context, resId);

            if (useBackground) {
                if (style.backgroundColor != null) {
                    // mutate gives this drawable its own state, so the tint does not spread to
                    // other drawables loaded from the same resource.
                    result.mutate().setColorFilter(style.backgroundColor, PorterDuff.Mode.SRC_IN);
                }

                if (style.backgroundOpacity != null) {
                    // An opacity of 0 to 1 becomes a 0 to 255 alpha, truncated: 0.5 gives (int)
                    // 127.5 = 127.
                    result.setAlpha((int) (255.0f * style.backgroundOpacity));
                }
            } else {
                if (style.primaryColor != null) {
                    result.mutate().setColorFilter(style.primaryColor, PorterDuff.Mode.SRC_IN);
                }

                if (style.primaryOpacity != null) {
                    result.setAlpha((int) (255.0f * style.primaryOpacity));
                }
            }
        }

        return result;
    }

    public FontUtils getFontUtils() {
        return _fontUtils;
    }

    /**
     * Reads the tablet or phone entry of the hudVisibility map, falling back to "base" when that
     * entry is missing or empty. The parsed value is cached per device class until initWithTheme
     * runs again. With no theme or no map it returns DEFAULT without caching.
     */
    public HudVisibility getHudVisibility() {
        HudVisibility result;

        if (_currentThemeDescriptor == null || _currentThemeDescriptor.hudVisiblity == null) {
            result = HudVisibility.DEFAULT;
        } else if (MainApplication.isTablet()) {
            if (_currentTabletHudVisibility == null) {
                String hudVisibilityString = _currentThemeDescriptor.hudVisiblity.get("tablet");
                if (Strings.isNullOrEmpty(hudVisibilityString)) {
                    hudVisibilityString = _currentThemeDescriptor.hudVisiblity.get("base");
                }
                // If neither entry exists, parse gets null, logs it and returns DEFAULT, which is
                // cached like any other value.
                _currentTabletHudVisibility = HudVisibility.parse(hudVisibilityString);
            }

            result = _currentTabletHudVisibility;
        } else {
            if (_currentPhoneHudVisibility == null) {
                String hudVisibilityString = _currentThemeDescriptor.hudVisiblity.get("phone");
                if (Strings.isNullOrEmpty(hudVisibilityString)) {
                    hudVisibilityString = _currentThemeDescriptor.hudVisiblity.get("base");
                }
                _currentPhoneHudVisibility = HudVisibility.parse(hudVisibilityString);
            }

            result = _currentPhoneHudVisibility;
        }

        return result;
    }

    /**
     * Zoom stays on unless the theme says "off", either as one string for all article types or in
     * a map keyed by the type's parseValue. Example: {"pdf": "off"} turns off PDF but not HTML; a
     * type missing from the map, or a null type, gets true.
     */
    public boolean shouldEnablePinchZoom(PinchZoomArticleType articleType) {
        boolean result = true;

        if (_currentThemeDescriptor != null && _currentThemeDescriptor.pinchZoom != null && articleType != null) {
            if (_currentThemeDescriptor.pinchZoom instanceof String) {
                if (((String) _currentThemeDescriptor.pinchZoom).equals("off")) {
                    result = false;
                }
            } else if (_currentThemeDescriptor.pinchZoom instanceof Map) {
                Map<String, String> pinchZoomHashMap = (Map<String, String>) _currentThemeDescriptor.pinchZoom;
                String value = pinchZoomHashMap.get(articleType.parseValue);
                if (Objects.equals(value, "off")) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Copies each listed field from the parent only where the child's field is null, so values set
     * by the child or an earlier parent are kept. fontOpacity, selectionOpacity and barStyle are
     * not copied; a null parent changes nothing.
     */
    static void resolveStyle(ChromeStyleDescriptor applicationStyle, ChromeStyleDescriptor styleToResolve) {
        if (applicationStyle == null) {
            return;
        }

        if (styleToResolve.backgroundColor == null) {
            styleToResolve.backgroundColor = applicationStyle.backgroundColor;
        }

        if (styleToResolve.primaryColor == null) {
            styleToResolve.primaryColor = applicationStyle.primaryColor;
        }

        if (styleToResolve.secondaryColor == null) {
            styleToResolve.secondaryColor = applicationStyle.secondaryColor;
        }

        if (styleToResolve.fontColor == null) {
            styleToResolve.fontColor = applicationStyle.fontColor;
        }

        if (styleToResolve.fontColorHighlighted == null) {
            styleToResolve.fontColorHighlighted = applicationStyle.fontColorHighlighted;
        }

        if (styleToResolve.hyperlinkFontColor == null) {
            styleToResolve.hyperlinkFontColor = applicationStyle.hyperlinkFontColor;
        }

        if (styleToResolve.fontFace == null) {
            styleToResolve.fontFace = applicationStyle.fontFace;
        }

        if (styleToResolve.fontFaceHighlighted == null) {
            styleToResolve.fontFaceHighlighted = applicationStyle.fontFaceHighlighted;
        }

        if (styleToResolve.hyperlinkFontFace == null) {
            styleToResolve.hyperlinkFontFace = applicationStyle.hyperlinkFontFace;
        }

        if (styleToResolve.selectionColor == null) {
            styleToResolve.selectionColor = applicationStyle.selectionColor;
        }

        if (styleToResolve.backgroundOpacity == null) {
            styleToResolve.backgroundOpacity = applicationStyle.backgroundOpacity;
        }

        if (styleToResolve.fontOpacityHighlighted == null) {
            styleToResolve.fontOpacityHighlighted = applicationStyle.fontOpacityHighlighted;
        }

        if (styleToResolve.hyperlinkFontOpacity == null) {
            styleToResolve.hyperlinkFontOpacity = applicationStyle.hyperlinkFontOpacity;
        }

        if (styleToResolve.primaryOpacity == null) {
            styleToResolve.primaryOpacity = applicationStyle.primaryOpacity;
        }

        if (styleToResolve.secondaryOpacity == null) {
            styleToResolve.secondaryOpacity = applicationStyle.secondaryOpacity;
        }

        if (styleToResolve.fontSize == null) {
            styleToResolve.fontSize = applicationStyle.fontSize;
        }
    }

    public boolean shouldHideAuthenticationFromDrawer() {
        // True only for the exact, case-sensitive text "hidden"; shouldHideDrawer applies the same
        // rule to menuVisibility.
        return _currentThemeDescriptor != null && _currentThemeDescriptor.signInVisibility != null && _currentThemeDescriptor.signInVisibility.equals("hidden");
    }

    public boolean shouldHideDrawer() {
        return _currentThemeDescriptor != null && _currentThemeDescriptor.menuVisibility != null && _currentThemeDescriptor.menuVisibility.equals("hidden");
    }


    //region ---- Enums ----
    public enum HudVisibility {
        ALWAYS_ON("always-on"),
        ALWAYS_OFF("always-off"),
        STATUS_BAR_ONLY("status-bar-only"),
        DEFAULT("default");

        public final String parseValue;

        HudVisibility(String parseValue) {
            this.parseValue = parseValue;
        }

        /**
         * Compares the text exactly and case-sensitively with each constant's parseValue; unknown
         * text or null is logged and becomes DEFAULT, so the result is never null.
         */
        public static HudVisibility parse(String parseValue) {
            for (HudVisibility hudVisibility : values()) {
                if (hudVisibility.parseValue.equals(parseValue)) {
                    return hudVisibility;
                }
            }

            DpsLog.d(DpsLogCategory.PARSING, "Found invalid HudVisibility value: %s", parseValue);
            return HudVisibility.DEFAULT;
        }

        @Override
        public String toString() {
            return parseValue;
        }
    }

    public enum PinchZoomArticleType {
        RASTER("raster"),
        PDF("pdf"),
        HTML("html"),
        UNKNOWN("unknown");

        public final String parseValue;

        PinchZoomArticleType(String parseValue) {
            this.parseValue = parseValue;
        }

        @Override
        public String toString() {
            return parseValue;
        }
    }
    //endregion
}
