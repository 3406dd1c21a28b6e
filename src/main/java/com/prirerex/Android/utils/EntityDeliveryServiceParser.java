/*
 * Turns delivery service JSON into descriptor objects for publications, collections, articles,
 * banners, dynamic banners, layouts, card templates and element lists. Each public parse method
 * reads the stream with Jackson's streaming parser into nested LinkedHashMaps, lists, strings,
 * numbers and booleans. A read method then copies keys into a new descriptor, sharing the common
 * fields through readEntity, readContent and readDynamicContent. Links become LinkDescriptors, and
 * several paths turn a link into a shell descriptor holding only its href, version, entity id and
 * name. Missing keys leave fields null. Malformed JSON, an array or object where the other is
 * needed, or an unreadable number, colour or date raises EntityDeliveryServiceParserException.
 */
package com.prirerex.Android.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.enums.EntityType;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.model.vo.BannerDescriptor;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.ContentDescriptor;
import com.prirerex.Android.model.vo.DownSamplesLinkDescriptor;
import com.prirerex.Android.model.vo.DynamicBannerDescriptor;
import com.prirerex.Android.model.vo.DynamicContentDescriptor;
import com.prirerex.Android.model.vo.ElementsDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.IslandDescriptor;
import com.prirerex.Android.model.vo.LayoutDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.model.vo.PublicationDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the delivery service's JSON documents into descriptors. The format is written down in the
 * README ("Server stand-in: delivery service JSON").
 */
@Singleton
public class EntityDeliveryServiceParser {

    /**
     * Tried in order by parseIsoDate: first the form with milliseconds, then the form without. The
     * zone letter X reads an ISO 8601 zone, including Z.
     */
    private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX" };
    /**
     * Publication link names. Each one present becomes a collection shell in topLevelContent under
     * the same name.
     */
    private static final String[] TOP_LEVEL_CONTENT_KEYS = { "topLevelContent", "topLevelTabletContent", "topLevelPhoneContent" };

    @Inject
    JsonFactory _jsonFactory;

    @Inject
    public EntityDeliveryServiceParser() {
    }

    public PublicationDescriptor parsePublication(InputStream json) throws EntityDeliveryServiceParserException {
        Map<String, Object> map = readObject(json);
        PublicationDescriptor desc = new PublicationDescriptor();
        // Reads the common fields and links first, so the topLevelContent loop below can look up
        // desc.links.
        readEntity(map, desc);
        desc.title = string(map, "title");
        desc.productIds = strings(map, "productIds");
        desc.socialSharingEnabled = bool(map, "socialSharingEnabled");
        desc.searchEnabled = bool(map, "searchEnabled");
        desc.searchPreflightEnabled = bool(map, "searchPreflightEnabled");
        desc.searchProductionEnabled = bool(map, "searchProductionEnabled");
        for (String key : TOP_LEVEL_CONTENT_KEYS) {
            LinkDescriptor link = desc.links.get(key);
            if (link != null) {
                // A missing link leaves that key out of topLevelContent entirely, rather than
                // storing null.
                desc.topLevelContent.put(key, linkToShell(new CollectionDescriptor(), link));
            }
        }
        return desc;
    }

    /**
     * Each parse method reads one whole top-level object and passes it to the matching read
     * method.
     */
    public CollectionDescriptor parseCollection(InputStream json) throws EntityDeliveryServiceParserException {
        return readCollection(readObject(json));
    }

    public ArticleDescriptor parseArticle(InputStream json) throws EntityDeliveryServiceParserException {
        return readArticle(readObject(json));
    }

    public BannerDescriptor parseBanner(InputStream json) throws EntityDeliveryServiceParserException {
        return readBanner(readObject(json));
    }

    public DynamicBannerDescriptor parseDynamicBanner(InputStream json) throws EntityDeliveryServiceParserException {
        return readDynamicBanner(readObject(json));
    }

    public LayoutDescriptor parseLayout(InputStream json) throws EntityDeliveryServiceParserException {
        return readLayout(readObject(json));
    }

    public CardTemplateDescriptor parseCardTemplate(InputStream json) throws EntityDeliveryServiceParserException {
        return readCardTemplate(readObject(json));
    }

    public ElementsDescriptor parseElements(InputStream json) throws EntityDeliveryServiceParserException {
        return readElements(readObject(json));
    }

    /**
     * Reads {"productIds": [..]}; a document without them gives an empty list.
     */
    public List<String> parseProductIds(InputStream json) throws IOException {
        // Uses readMap directly, so malformed JSON surfaces as IOException. A productIds value
        // that is not an array is wrapped in IOException as well.
        Map<String, Object> map = readMap(json);
        try {
            List<String> productIds = strings(map, "productIds");
            // A missing key becomes an empty list. JSON nulls inside the array stay as null
            // entries.
            return productIds == null ? new ArrayList<String>() : productIds;
        } catch (EntityDeliveryServiceParserException e) {
            throw new IOException(e);
        }
    }

    /**
     * A layout shell for a collection's layout link: the link's href is its self and latest version
     * href, and its otherData gives the entity id and name.
     */
    public LayoutDescriptor linkToLayoutDescriptor(LinkDescriptor link) {
        return linkToShell(new LayoutDescriptor(), link);
    }

    /**
     * Turns the token's absolute expiration (server time, seconds) into a local timestamp and a
     * duration (seconds), so that a wrong device clock doesn't change how long the token lasts.
     * Without the server's Date the request time stands for it.
     */
    public void convertEdgeAuthTokenExpirationToTimestampAndDuration(EntityDescriptor desc, long requestTimestampMillis,
            long serverDateMillis) {
        // Without an expiration there is nothing to convert, and the timestamp and duration keep
        // their values.
        if (desc == null || desc.edgeAuthTokenExpiration == null) {
            return;
        }
        // A negative server date means none was received.
        long serverNow = serverDateMillis < 0 ? requestTimestampMillis : serverDateMillis;
        desc.edgeAuthTokenTimestamp = requestTimestampMillis / 1000;
        // Example: an expiration of 1,000,600 s and a server date of 1,000,000,000 ms (1,000,000
        // s) give a duration of 600. An expiration already in the past gives 0, not a negative
        // number.
        desc.edgeAuthTokenDuration = Math.max(0, desc.edgeAuthTokenExpiration - serverNow / 1000);
    }

    // ---------------------------------------------------------------------------------------- //
    // Descriptors from the maps
    // ---------------------------------------------------------------------------------------- //

    private CollectionDescriptor readCollection(Map<String, Object> map) throws EntityDeliveryServiceParserException {
        // Reads the collection fields on top of readContent. Nested elements, layout and card
        // templates are parsed in place with the same readers as their own documents.
        CollectionDescriptor desc = new CollectionDescriptor();
        readContent(map, desc);
        Boolean isSearch = bool(map, "isSearch");
        // isSearch defaults to false, unlike the other booleans, which stay null when absent.
        desc.isSearch = isSearch != null ? isSearch : false;
        desc.searchKeyword = string(map, "searchKeyword");
        desc.openTo = string(map, "openTo");
        desc.allowDownload = bool(map, "allowDownload");
        desc.isIssue = bool(map, "isIssue");
        desc.maxSize = integer(map, "maxSize");
        desc.horizontalNavigation = bool(map, "horizontalNavigation");
        desc.readingPosition = string(map, "readingPosition");
        Map<String, Object> restricted = object(map, "restrictedCollectionMap");
        if (restricted != null) {
            desc.restrictedCollectionMap = new HashMap<String, String>();
            for (Map.Entry<String, Object> entry : restricted.entrySet()) {
                // Values become strings through toString, so a number 3 becomes "3". Null values
                // stay null.
                desc.restrictedCollectionMap.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        }
        Map<String, Object> elements = object(map, "elements");
        if (elements != null) {
            // Nested elements go through readElements, which throws if the inner map has no
            // elements list.
            desc.elements = readElements(elements);
        }
        Map<String, Object> layout = object(map, "layout");
        if (layout != null) {
            desc.layout = readLayout(layout);
        }
        List<Object> cardTemplates = list(map, "cardTemplates");
        if (cardTemplates != null) {
            desc.cardTemplates = new ArrayList<CardTemplateDescriptor>();
            for (Object template : cardTemplates) {
                // Every template must be a JSON object, or the whole collection fails.
                desc.cardTemplates.add(readCardTemplate(asObject(template)));
            }
        }
        return desc;
    }

    private ArticleDescriptor readArticle(Map<String, Object> map) throws EntityDeliveryServiceParserException {
        ArticleDescriptor desc = new ArticleDescriptor();
        // Shared content fields and isTrustedContent come from readDynamicContent. Only the keys
        // below are article-specific.
        readDynamicContent(map, desc);
        desc.accessState = string(map, "accessState");
        desc.hideFromBrowsePage = bool(map, "hideFromBrowsePage");
        desc.isFitToScreen = bool(map, "isFitToScreen");
        desc.includeInHome = bool(map, "includeInHome");
        desc.articleText = string(map, "articleText");
        return desc;
    }

    private BannerDescriptor readBanner(Map<String, Object> map) throws EntityDeliveryServiceParserException {
        BannerDescriptor desc = new BannerDescriptor();
        readContent(map, desc);
        desc.tapAction = string(map, "tapAction");
        return desc;
    }

    private DynamicBannerDescriptor readDynamicBanner(Map<String, Object> map) throws EntityDeliveryServiceParserException {
        DynamicBannerDescriptor desc = new DynamicBannerDescriptor();
        readDynamicContent(map, desc);
        return desc;
    }

    private LayoutDescriptor readLayout(Map<String, Object> map) throws EntityDeliveryServiceParserException {
        LayoutDescriptor desc = new LayoutDescriptor();
        readEntity(map, desc);
        desc.layoutType = string(map, "layoutType");
        desc.cellsPerLine = integer(map, "cellsPerLine");
        Number ratio = number(map, "cellAspectRatio");
        // Any numeric form becomes a float, and a numeric string such as "1.5" is accepted through
        // number().
        desc.cellAspectRatio = ratio == null ? null : ratio.floatValue();
        desc.lateralMargin = string(map, "lateralMargin");
        desc.topMargin = string(map, "topMargin");
        desc.gutter = string(map, "gutter");
        // Combines the colour with its opacity key. The result is null when backgroundColor is
        // absent.
        desc.backgroundColor = color(map, "backgroundColor", "backgroundOpacity");
        desc.useBackgroundImage = bool(map, "useBackgroundImage");
        List<Object> islands = list(map, "islands");
        if (islands != null) {
            desc.islands = new ArrayList<IslandDescriptor>();
            for (Object item : islands) {
                // Each island must be an object. A missing top, left or cardType stays null.
                Map<String, Object> island = asObject(item);
                IslandDescriptor islandDesc = new IslandDescriptor();
                islandDesc.top = integer(island, "top");
                islandDesc.left = integer(island, "left");
                islandDesc.cardType = string(island, "cardType");
                desc.islands.add(islandDesc);
            }
        }
        return desc;
    }

    /**
     * Most fields are written only when their key is present, so whatever the descriptor already
     * holds for a missing key is kept.
     */
    private CardTemplateDescriptor readCardTemplate(Map<String, Object> map) throws EntityDeliveryServiceParserException {
        CardTemplateDescriptor desc = new CardTemplateDescriptor();
        readEntity(map, desc);
        String layout = string(map, "layout");
        if (layout != null) {
            // The layout string is handed to CardBlueprint.parse and is not otherwise checked
            // here.
            desc.blueprint = CardTemplate.CardBlueprint.parse(layout);
        }
        desc.width = integer(map, "width");
        desc.height = integer(map, "height");
        Integer background = color(map, "backgroundColor", "backgroundOpacity");
        if (background != null) {
            desc.backgroundColor = background;
        }
        // Adds one entry per side that is present in the JSON. Sides absent from the JSON keep
        // their existing entries.
        readSides(object(map, "margins"), desc.margins);
        readSides(object(map, "padding"), desc.padding);
        Map<String, Object> borders = object(map, "borders");
        if (borders != null) {
            // Side keys are the lower-case names of the CardTemplate.Layout constants.
            for (CardTemplate.Layout side : CardTemplate.Layout.values()) {
                Map<String, Object> border = object(borders, sideName(side));
                if (border != null) {
                    // Updates the Border already stored for the side in desc.borders instead of
                    // creating one.
                    CardTemplateDescriptor.Border borderDesc = desc.borders.get(side);
                    String stroke = string(border, "stroke");
                    if (stroke != null) {
                        borderDesc.stroke = stroke;
                    }
                    Integer borderColor = color(border, "color", "opacity");
                    if (borderColor != null) {
                        borderDesc.color = borderColor;
                    }
                }
            }
        }
        Map<String, Object> image = object(map, "image");
        if (image != null) {
            CardTemplateDescriptor.TemplateImage imageDesc = new CardTemplateDescriptor.TemplateImage();
            Number aspectRatio = number(image, "aspectRatio");
            if (aspectRatio != null) {
                // Only a present aspect ratio replaces the TemplateImage's own value.
                imageDesc.aspectRatio = aspectRatio.doubleValue();
            }
            readSides(object(image, "margins"), imageDesc.margins);
            Integer imageBackground = color(image, "backgroundColor", "backgroundOpacity");
            if (imageBackground != null) {
                imageDesc.backgroundColor = imageBackground;
            }
            Integer overlay = color(image, "overlayColor", "overlayOpacity");
            if (overlay != null) {
                imageDesc.overlayColor = overlay;
            }
            imageDesc.source = string(image, "source");
            desc.image = imageDesc;
        }
        Map<String, Object> group = object(map, "metadataGroup");
        if (group != null) {
            CardTemplateDescriptor.MetadataGroup groupDesc = desc.metadataGroup;
            String align = string(group, "align");
            // parse is called twice: once to test the value and once to assign it. An alignment it
            // does not recognise leaves the existing value.
            if (align != null && CardTemplate.GroupAlignment.parse(align) != null) {
                groupDesc.align = CardTemplate.GroupAlignment.parse(align);
            }
            readSides(object(group, "margins"), groupDesc.margins);
            readSides(object(group, "padding"), groupDesc.padding);
            Integer groupBackground = color(group, "backgroundColor", "backgroundOpacity");
            if (groupBackground != null) {
                groupDesc.backgroundColor = groupBackground;
            }
            // A missing field object sets that field to null.
            groupDesc.field1 = readTextField(object(group, "field1"));
            groupDesc.field2 = readTextField(object(group, "field2"));
            groupDesc.field3 = readTextField(object(group, "field3"));
        }
        return desc;
    }

    /**
     * Returns null for a missing field object. Otherwise it builds a new TextField, and each key
     * found replaces that field's initial value.
     */
    private CardTemplateDescriptor.TextField readTextField(Map<String, Object> map) throws EntityDeliveryServiceParserException {
        if (map == null) {
            return null;
        }
        CardTemplateDescriptor.TextField field = new CardTemplateDescriptor.TextField();
        String text = string(map, "text");
        if (text != null) {
            field.text = text;
        }
        String align = string(map, "align");
        if (align != null && CardTemplate.TextAlignment.parse(align) != null) {
            field.align = CardTemplate.TextAlignment.parse(align);
        }
        // fontFace is assigned even when absent, so it becomes null, unlike the neighbouring
        // fields.
        field.fontFace = string(map, "fontFace");
        String fontSize = string(map, "fontSize");
        if (fontSize != null) {
            field.fontSize = fontSize;
        }
        Integer fontColor = color(map, "fontColor", "fontOpacity");
        if (fontColor != null) {
            field.fontColor = fontColor;
        }
        Integer background = color(map, "backgroundColor", "backgroundOpacity");
        if (background != null) {
            field.backgroundColor = background;
        }
        String leading = string(map, "leading");
        if (leading != null) {
            field.leading = leading;
        }
        String letterSpacing = string(map, "letterSpacing");
        if (letterSpacing != null) {
            field.letterSpacing = letterSpacing;
        }
        readSides(object(map, "margins"), field.margins);
        readSides(object(map, "padding"), field.padding);
        return field;
    }

    private ElementsDescriptor readElements(Map<String, Object> map) throws EntityDeliveryServiceParserException {
        ElementsDescriptor desc = new ElementsDescriptor();
        readEntity(map, desc);
        // An absent or non-numeric count is handled by integer(): absent gives null, and
        // unreadable text throws.
        desc.totalNumberOfItems = integer(map, "totalNumberOfItems");
        desc.elements = new ArrayList<ContentDescriptor>();
        List<Object> elements = list(map, "elements");
        // Here elements are required, unlike the optional lists elsewhere, so a document without
        // them is an error.
        if (elements == null) {
            throw new EntityDeliveryServiceParserException("An elements document without elements");
        }
        for (Object item : elements) {
            Map<String, Object> element = asObject(item);
            EntityType type = EntityType.parse(string(element, "entityType"));
            ContentDescriptor elementDesc;
            if (type == EntityType.ARTICLE) {
                elementDesc = readArticle(element);
            } else if (type == EntityType.VIEW || type == EntityType.FILTERED_COLLECTION) {
                elementDesc = readCollection(element);
            } else if (type == EntityType.BANNER) {
                elementDesc = readBanner(element);
            } else if (type == EntityType.DYNAMIC_BANNER) {
                elementDesc = readDynamicBanner(element);
            } else {
                // Elements of other types are logged and skipped, so the list can be shorter than
                // the JSON array.
                DpsLog.w(DpsLogCategory.PARSING, "Skipping an element of unknown type %s", string(element, "entityType"));
                continue;
            }
            // An element that only names its entity is a shell; the entity's own document follows later.
            elementDesc.isShell = !element.containsKey("modified");
            desc.elements.add(elementDesc);
        }
        return desc;
    }

    private void readDynamicContent(Map<String, Object> map, DynamicContentDescriptor desc) throws EntityDeliveryServiceParserException {
        readContent(map, desc);
        // Null when absent, like the other optional booleans.
        desc.isTrustedContent = bool(map, "isTrustedContent");
    }

    private void readContent(Map<String, Object> map, ContentDescriptor desc) throws EntityDeliveryServiceParserException {
        readEntity(map, desc);
        desc.title = string(map, "title");
        desc.shortTitle = string(map, "shortTitle");
        desc.longAbstract = string(map, "abstract");
        desc.shortAbstract = string(map, "shortAbstract");
        List<String> keywords = strings(map, "keywords");
        // Keywords and productIds stay null when absent, not empty.
        desc.keywords = keywords == null ? null : new ArrayList<String>(keywords);
        desc.productIds = strings(map, "productIds");
        desc.department = string(map, "department");
        desc.category = string(map, "category");
        desc.author = string(map, "author");
        desc.authorUrl = string(map, "authorUrl");
        desc.isAd = bool(map, "isAd");
        desc.adType = string(map, "adType");
        desc.adCategory = string(map, "adCategory");
        desc.advertiser = string(map, "advertiser");
        desc.importance = string(map, "importance");
        desc.socialShareUrl = string(map, "socialShareUrl");
        desc.sortValue = string(map, "sortValue");
        // An availabilityDate in neither accepted form fails the whole document.
        desc.availabilityDate = date(map, "availabilityDate");
    }

    private void readEntity(Map<String, Object> map, EntityDescriptor desc) throws EntityDeliveryServiceParserException {
        desc.entityId = string(map, "entityId");
        // The JSON key entityName fills the descriptor's name.
        desc.name = string(map, "entityName");
        desc.version = string(map, "version");
        desc.publicationId = string(map, "publicationId");
        desc.url = string(map, "url");
        desc.published = date(map, "published");
        desc.created = date(map, "created");
        desc.modified = date(map, "modified");
        // A document of its own is complete; elements and links may stand for shells.
        desc.isShell = false;

        desc.links = new HashMap<String, LinkDescriptor>();
        Map<String, Object> links = object(map, "_links");
        if (links != null) {
            for (Map.Entry<String, Object> entry : links.entrySet()) {
                // Each link is read under its own key. A key holding an array becomes a link of
                // card-template shells.
                desc.links.put(entry.getKey(), readLink(entry.getKey(), entry.getValue()));
            }
        }
        LinkDescriptor self = desc.links.get("self");
        // A top-level href is used as self only when _links has no self entry.
        if (self == null && string(map, "href") != null) {
            self = new LinkDescriptor();
            self.name = "self";
            self.href = string(map, "href");
            desc.links.put("self", self);
        }
        if (self != null) {
            desc.selfHref = self.href;
            // latestVersion falls back to self, so an entity without that link counts as its own
            // latest version.
            if (!desc.links.containsKey("latestVersion")) {
                desc.links.put("latestVersion", self);
            }
        }
    }

    private LinkDescriptor readLink(String name, Object value) throws EntityDeliveryServiceParserException {
        LinkDescriptor link = new LinkDescriptor();
        link.name = name;
        // Example: a "cardTemplates" array of link objects gives a link whose otherData maps
        // "cardTemplates" to the list of template shells. That link's own href stays null.
        if (value instanceof List) {
            // A list of links names card templates; they become template shells.
            List<CardTemplateDescriptor> templates = new ArrayList<CardTemplateDescriptor>();
            for (Object item : (List<?>) value) {
                templates.add(linkToShell(new CardTemplateDescriptor(), readLink(name, item)));
            }
            link.otherData = new HashMap<String, Object>();
            link.otherData.put(name, templates);
            return link;
        }
        // A link value that is neither an array nor an object is an error.
        Map<String, Object> map = asObject(value);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if ("href".equals(entry.getKey())) {
                link.href = entry.getValue() == null ? null : entry.getValue().toString();
            } else if ("downSamples".equals(entry.getKey())) {
                link.downSamplesDescriptor = new DownSamplesLinkDescriptor();
                link.downSamplesDescriptor.downSamples = new HashMap<Integer, String>();
                // Maps each width to its href. Entries without a width are dropped, and a repeated
                // width keeps the later href.
                for (Object item : asList(entry.getValue())) {
                    Map<String, Object> downSample = asObject(item);
                    Integer width = integer(downSample, "width");
                    if (width != null) {
                        link.downSamplesDescriptor.downSamples.put(width, string(downSample, "href"));
                    }
                }
            } else {
                if (link.otherData == null) {
                    link.otherData = new HashMap<String, Object>();
                }
                // Any other key, including the entityId and entityName that linkToShell reads, is
                // kept unconverted in otherData.
                link.otherData.put(entry.getKey(), entry.getValue());
            }
        }
        return link;
    }

    /**
     * Captures the text after ";version=" up to the next ?, ;, /, #, & or the end of the href.
     */
    private static final Pattern VERSION_IN_HREF = Pattern.compile(";version=([^?;/#&]+)");

    private static <T extends EntityDescriptor> T linkToShell(T desc, LinkDescriptor link) {
        desc.selfHref = link.href;
        // A versioned href ("…/home;version=3?…") names the version the shell stands for.
        Matcher version = VERSION_IN_HREF.matcher(link.href == null ? "" : link.href);
        // Without a match, the version keeps whatever the descriptor held. A null href is matched
        // as empty text.
        if (version.find()) {
            desc.version = version.group(1);
        }
        if (link.otherData != null) {
            // Taken from the link's extra keys. Absent keys give null.
            desc.entityId = (String) link.otherData.get("entityId");
            desc.name = (String) link.otherData.get("entityName");
        }
        LinkDescriptor self = new LinkDescriptor();
        self.name = "self";
        self.href = link.href;
        desc.links = new HashMap<String, LinkDescriptor>();
        desc.links.put("self", self);
        // The same LinkDescriptor object serves as both self and latestVersion.
        desc.links.put("latestVersion", self);
        desc.isShell = true;
        return desc;
    }

    private static String sideName(CardTemplate.Layout side) {
        // Locale.US keeps the lower-casing the same whatever the device language, for example
        // avoiding the dotless i of Turkish.
        return side.name().toLowerCase(Locale.US);
    }

    /**
     * Writes into the caller's map. A null map leaves it untouched.
     */
    private void readSides(Map<String, Object> map, Map<CardTemplate.Layout, String> sides) throws EntityDeliveryServiceParserException {
        if (map != null) {
            for (CardTemplate.Layout side : CardTemplate.Layout.values()) {
                String value = string(map, sideName(side));
                if (value != null) {
                    sides.put(side, value);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------- //
    // JSON values
    // ---------------------------------------------------------------------------------------- //

    private Map<String, Object> readObject(InputStream json) throws EntityDeliveryServiceParserException {
        try {
            return readMap(json);
        } catch (IOException e) {
            // Wraps read errors so the typed parse methods throw only
            // EntityDeliveryServiceParserException.
            throw new EntityDeliveryServiceParserException(e);
        }
    }

    private Map<String, Object> readMap(InputStream json) throws IOException {
        // The parser is closed in finally on success or failure. Whether that also closes the
        // stream depends on the factory's AUTO_CLOSE_SOURCE setting.
        JsonParser parser = _jsonFactory.createParser(json);
        try {
            // Only an object is accepted at the top. An array, a scalar or an empty stream is
            // rejected.
            if (parser.nextToken() != JsonToken.START_OBJECT) {
                throw new IOException("The document is not a JSON object");
            }
            // Anything after the closing brace is never read.
            return readObjectValue(parser);
        } finally {
            parser.close();
        }
    }

    /**
     * The parser stands on START_OBJECT and is left on its END_OBJECT.
     */
    private static Map<String, Object> readObjectValue(JsonParser parser) throws IOException {
        // LinkedHashMap keeps the JSON key order, which later loops such as the _links copy
        // follow. A repeated key keeps its last value.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // The loop ends on END_OBJECT. Each value is read starting from the token after its name.
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.getCurrentName();
            parser.nextToken();
            map.put(name, readValue(parser));
        }
        return map;
    }

    private static Object readValue(JsonParser parser) throws IOException {
        switch (parser.getCurrentToken()) {
            case START_OBJECT:
                return readObjectValue(parser);
            case START_ARRAY:
                List<Object> list = new ArrayList<Object>();
                // Each element read leaves the parser on that element's last token, so nextToken
                // moves on to the next element or to END_ARRAY.
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(readValue(parser));
                }
                return list;
            case VALUE_STRING:
                return parser.getText();
            case VALUE_NUMBER_INT:
            case VALUE_NUMBER_FLOAT:
                // Jackson picks the Number type from the literal's size and form, for example
                // Integer for small whole numbers and Double for decimals.
                return parser.getNumberValue();
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            case VALUE_NULL:
                return null;
            default:
                // Any other token ends the read.
                throw new IOException("Unexpected JSON token " + parser.getCurrentToken());
        }
    }

    private static Map<String, Object> asObject(Object value) throws EntityDeliveryServiceParserException {
        if (!(value instanceof Map)) {
            // A JSON null also fails here. Callers that allow a value to be absent go through
            // object() or list() instead.
            throw new EntityDeliveryServiceParserException("Expected a JSON object, found " + value);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) value;
        return map;
    }

    private static List<Object> asList(Object value) throws EntityDeliveryServiceParserException {
        if (!(value instanceof List)) {
            throw new EntityDeliveryServiceParserException("Expected a JSON array, found " + value);
        }
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) value;
        return list;
    }

    private static Map<String, Object> object(Map<String, Object> map, String key) throws EntityDeliveryServiceParserException {
        Object value = map.get(key);
        // object() and list() treat a missing key and a JSON null alike, both giving null.
        return value == null ? null : asObject(value);
    }

    private static List<Object> list(Map<String, Object> map, String key) throws EntityDeliveryServiceParserException {
        Object value = map.get(key);
        return value == null ? null : asList(value);
    }

    private static String string(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // Any value is accepted as text: a number 5 gives "5", and a nested object gives its map's
        // toString.
        return value == null ? null : value.toString();
    }

    private static List<String> strings(Map<String, Object> map, String key) throws EntityDeliveryServiceParserException {
        // Each entry is converted with toString, so numbers in the array become strings.
        List<Object> values = map.get(key) == null ? null : asList(map.get(key));
        if (values == null) {
            return null;
        }
        List<String> strings = new ArrayList<String>();
        for (Object value : values) {
            strings.add(value == null ? null : value.toString());
        }
        return strings;
    }

    private static Boolean bool(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            return null;
        }
        // A non-Boolean value goes through Boolean.valueOf, so "true" in any letter case gives
        // true and any other text gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
    }

    private static Number number(Map<String, Object> map, String key) throws EntityDeliveryServiceParserException {
        Object value = map.get(key);
        // A numeric string is accepted as a double: "2" becomes 2.0, and integer() then gives 2.
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        try {
            return Double.valueOf(value.toString());
        } catch (NumberFormatException e) {
            throw new EntityDeliveryServiceParserException(e);
        }
    }

    private static Integer integer(Map<String, Object> map, String key) throws EntityDeliveryServiceParserException {
        Number value = number(map, key);
        // intValue drops any fraction, so 1.9 gives 1.
        return value == null ? null : value.intValue();
    }

    /**
     * "#RRGGBB" with an optional opacity (0 to 1) under its own key; a missing colour gives null.
     */
    private static Integer color(Map<String, Object> map, String key, String opacityKey) throws EntityDeliveryServiceParserException {
        String value = string(map, key);
        if (value == null) {
            return null;
        }
        Number opacity = number(map, opacityKey);
        try {
            // Opacity defaults to 1. An IllegalArgumentException from ColorUtils.parseColor
            // becomes a parser exception.
            return ColorUtils.parseColor(value, opacity == null ? 1.0 : opacity.doubleValue());
        } catch (IllegalArgumentException e) {
            throw new EntityDeliveryServiceParserException(e);
        }
    }

    private static Date date(Map<String, Object> map, String key) throws EntityDeliveryServiceParserException {
        String value = string(map, key);
        if (value == null) {
            return null;
        }
        Date date = parseIsoDate(value);
        if (date == null) {
            // An absent date gives null, but a present one that neither pattern reads fails the
            // whole document.
            throw new EntityDeliveryServiceParserException("Unreadable date " + key + ": " + value);
        }
        return date;
    }

    /**
     * Reads the ISO 8601 forms of DATE_FORMATS; null when the text is in neither.
     */
    static Date parseIsoDate(String value) {
        for (String pattern : DATE_FORMATS) {
            // A new SimpleDateFormat is made on each pass because SimpleDateFormat is not
            // thread-safe, and this parser is a singleton.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // parse(String) can stop before the end of the text, so characters after a matched
                // form are ignored.
                return format.parse(value);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
