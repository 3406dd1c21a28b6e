/*
 * Turns the theme manifest JSON into a ChromeThemeDescriptor using Jackson's tree model.
 * parseThemeFile reads the whole stream into a tree, then fills styles, the view-to-style maps,
 * the visibility strings, the HUD map and the pinch zoom setting, each through its own helper.
 * Values of the wrong JSON type become null instead of errors, so inheritance in
 * ChromeCustomization can fill them; only unreadable or malformed JSON throws.
 */
package com.prirerex.Android.chrome;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ChromeParser {
    /**
     * Accepts "#" with six or three hex digits in either case; there is no alpha form, so eight
     * digits are rejected.
     */
    private static final Pattern _colorPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");

    private ObjectMapper _objectMapper = new ObjectMapper();

    @Inject
    public ChromeParser() {
    }

    public ChromeThemeDescriptor parseThemeFile(InputStream in) throws IOException {
        ChromeThemeDescriptor themeDescriptor = new ChromeThemeDescriptor();

        JsonNode rootNode = _objectMapper.readTree(in);
        // path returns a MissingNode for an absent key, and textValue is null for any non-text
        // node, so a missing or numeric name is stored as null.
        themeDescriptor.name = rootNode.path("name").textValue();

        JsonNode stylesNode = rootNode.path("styles");
        if (stylesNode != null && !(stylesNode instanceof MissingNode)) {
            // Every entry is kept, because parseChromeStyleDescriptor never returns null; a
            // "styles" value that is not an object has no fields and gives an empty map.
            themeDescriptor.styles = new HashMap<String, ChromeStyleDescriptor>();

            Iterator<Map.Entry<String, JsonNode>> fields = stylesNode.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> styleNode = fields.next();
                ChromeStyleDescriptor descriptor = parseChromeStyleDescriptor(styleNode.getValue());
                if (descriptor != null) {
                    themeDescriptor.styles.put(styleNode.getKey(), descriptor);
                }
            }
        }

        JsonNode viewsNode = rootNode.path("views");
        if (viewsNode != null && !(viewsNode instanceof MissingNode)) {
            themeDescriptor.views = new HashMap<>();

            Iterator<Map.Entry<String, JsonNode>> fields = viewsNode.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> target = fields.next();
                // Each key, such as defaultStyles, maps to the view-to-style pairs of its array.
                themeDescriptor.views.put(target.getKey(), parseViewStyleArray(target.getValue()));
            }
        }

        themeDescriptor.menuVisibility = rootNode.path("menuVisibility").textValue();
        themeDescriptor.signInVisibility = rootNode.path("signInVisibility").textValue();

        JsonNode hudVisibilityNode = rootNode.path("hudVisibility");
        // An absent hudVisibility arrives as a MissingNode with no fields, so the helper returns
        // null and getHudVisibility falls back to DEFAULT.
        themeDescriptor.hudVisiblity = parseHudVisibility(hudVisibilityNode);

        JsonNode pinchZoomNode = rootNode.path("pinchZoom");
        // An absent pinchZoom arrives as a MissingNode, which is not textual, so it becomes an
        // empty map and zoom stays on for every article type.
        themeDescriptor.pinchZoom = parsePinchZoom(pinchZoomNode);

        return themeDescriptor;
    }

    /**
     * Reads each known key on its own; absent or mistyped keys leave the field null for
     * inheritance to fill.
     */
    private ChromeStyleDescriptor parseChromeStyleDescriptor(JsonNode styleNode) {
        ChromeStyleDescriptor descriptor = new ChromeStyleDescriptor();

        descriptor.backgroundColor = parseColor(styleNode.path("background-color"));
        descriptor.backgroundOpacity = parseFloat(styleNode.path("background-opacity"));

        descriptor.primaryColor = parseColor(styleNode.path("primary-color"));
        descriptor.primaryOpacity = parseFloat(styleNode.path("primary-opacity"));

        descriptor.secondaryColor = parseColor(styleNode.path("secondary-color"));
        descriptor.secondaryOpacity = parseFloat(styleNode.path("secondary-opacity"));

        descriptor.fontFace = styleNode.path("font-face").textValue();
        descriptor.fontColor = parseColor(styleNode.path("font-color"));
        descriptor.fontOpacity = parseFloat(styleNode.path("font-opacity"));
        descriptor.fontSize = parseInt(styleNode.path("font-size"));

        descriptor.fontColorHighlighted = parseColor(styleNode.path("font-color-highlighted"));
        descriptor.fontFaceHighlighted = styleNode.path("font-face-highlighted").textValue();
        descriptor.fontOpacityHighlighted = parseFloat(styleNode.path("font-opacity-highlighted"));

        descriptor.selectionColor = parseColor(styleNode.path("selection-color"));
        descriptor.selectionOpacity = parseFloat(styleNode.path("selection-opacity"));

        descriptor.barStyle = parseInt(styleNode.path("bar-style"));

        descriptor.hyperlinkFontColor = parseColor(styleNode.path("hyperlink-font-color"));
        descriptor.hyperlinkFontFace = styleNode.path("hyperlink-font-face").textValue();
        descriptor.hyperlinkFontOpacity = parseFloat(styleNode.path("hyperlink-font-opacity"));

        return descriptor;
    }

    /**
     * Builds a view-to-style map from an array of {"view", "style"} objects. A non-array gives an
     * empty map, entries lacking either text are skipped, and a repeated view keeps its last
     * style.
     */
    private Map<String, String> parseViewStyleArray(JsonNode viewStyleArrayNode) {
        HashMap<String, String> viewStyleHashMap = new HashMap();

        if (viewStyleArrayNode.isArray()) {
            for (int i = 0; i < viewStyleArrayNode.size(); i++) {
                JsonNode viewStyleNode = viewStyleArrayNode.get(i);
                String viewValue = viewStyleNode.path("view").textValue();
                String styleValue = viewStyleNode.path("style").textValue();

                if (viewValue != null && styleValue != null) {
                    viewStyleHashMap.put(viewValue, styleValue);
                }
            }
        }

        return viewStyleHashMap;
    }

    /**
     * Keeps each field whose value is non-empty text and logs the rest; an object with no such
     * field, or a node that has no fields, yields null instead of an empty map.
     */
    private Map<String,String> parseHudVisibility(JsonNode node) {
        HashMap<String,String> hudVisibility = null;

        if(node != null) {
            hudVisibility = new HashMap<>();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> child = fields.next();
                String hudValue = child.getValue().textValue();
                if (!Strings.isNullOrEmpty(hudValue)) {
                    hudVisibility.put(child.getKey(), hudValue);
                } else {
                    DpsLog.d(DpsLogCategory.CHROME_CUSTOMIZATION, "Invalid hud visibility value.");
                }
            }

            if(hudVisibility.isEmpty()) {
                hudVisibility = null;
            }
        }


        return hudVisibility;
    }

    private Object parsePinchZoom( JsonNode node ) {
        Object pinchZoom = null;

        if(node != null) {
            //Should Be String
            if( node.isTextual() ) {
                pinchZoom = node.textValue();
            } else {
                // Non-text nodes become a map of their non-empty text fields; a number or
                // MissingNode has no fields and yields an empty map, while a text node is kept
                // even when empty.
                pinchZoom = new HashMap<>();
                Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
                while (fields.hasNext()) {
                    Map.Entry<String, JsonNode> child = fields.next();
                    String pinchValue = child.getValue().textValue();
                    if (!Strings.isNullOrEmpty(pinchValue)) {
                        ((HashMap<String, String>)pinchZoom).put(child.getKey(), pinchValue);
                    } else {
                        DpsLog.d(DpsLogCategory.CHROME_CUSTOMIZATION, "Invalid pinch zoom value.");
                    }
                }
            }
        }

        return pinchZoom;
    }

    private Integer parseColor(JsonNode colorValueNode) {
        String colorValue = colorValueNode.textValue();
        if (colorValue != null && _colorPattern.matcher(colorValue).matches()) {
            // Expands the short form by doubling each digit, so "#f0a" becomes "#ff00aa", before
            // Color.parseColor turns it into an opaque ARGB int.
            if (colorValue.length() == 4) {
                char r = colorValue.charAt(1), g = colorValue.charAt(2), b = colorValue.charAt(3);
                colorValue = new String(new char[] {'#', r, r, g, g, b, b});
            }
            return Color.parseColor(colorValue);
        }

        // Absent, non-text or malformed colors give null, so a parent style's color can be
        // inherited.
        return null;
    }

    private Float parseFloat(JsonNode node) {
        // Any JSON number counts, so 1 becomes 1.0f, while a quoted "0.5" is text and gives null.
        return (node == null || !node.isNumber()) ? null : node.floatValue();
    }

    private Integer parseInt(JsonNode node) {
        // Only int-valued nodes count, so 12.0 or "12" gives null.
        return (node == null || !node.isInt()) ? null : node.intValue();
    }
}
