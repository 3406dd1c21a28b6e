/*
 * Turns a JSON array of article objects into a list of ArticleDescriptor values with Jackson's
 * streaming parser, one token at a time. parse walks the outer array and hands each element to
 * parseArticle, which reads the top-level fields and the nested metadata object. Helpers turn
 * keyword arrays into string lists and date text into Date values. The JsonFactory is injected
 * into a field after construction, so parse needs that injection done first.
 */
package com.prirerex.Android.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.vo.ArticleDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Streaming JSON parser for a list of article descriptors.
 */
@Singleton
public class ArticlesJsonParser {

    /**
     * Package-private so the inject adapter can assign it; it stays null until members are
     * injected, and parse dereferences it.
     */
    @Inject
    JsonFactory _jsonFactory;

    @Inject
    public ArticlesJsonParser() {
    }

    /**
     * Returns null, not an empty list, when the first token is anything but an array start,
     * including empty input where nextToken gives null; "[]" gives an empty list.
     */
    public ArrayList<ArticleDescriptor> parse(InputStream in) throws IOException {
        ArrayList<ArticleDescriptor> articleDescriptors = new ArrayList<>();
        JsonParser jp = _jsonFactory.createParser(in);
        try {
            if (JsonToken.START_ARRAY != jp.nextToken()) {
                articleDescriptors = null;
            } else {
                // Each call here lands on an element's START_OBJECT; parseArticle consumes tokens
                // up to that object's END_OBJECT, so the next call sees the following element or
                // the closing bracket.
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    final ArticleDescriptor articleDescriptor = parseArticle(jp);
                    articleDescriptors.add(articleDescriptor);
                }
            }
        } finally {
            // Runs even when reading throws, and the exception still reaches the caller.
            jp.close();
        }
        return articleDescriptors;
    }

    /**
     * Expects the parser on the object's START_OBJECT; an IOException is logged and swallowed, so
     * the caller still gets the descriptor with whatever fields were read before it.
     */
    private ArticleDescriptor parseArticle(final JsonParser jp) {
        ArticleDescriptor articleDescriptor = new ArticleDescriptor();
        try {
            while (JsonToken.END_OBJECT != jp.nextToken()) {
                String fieldName = jp.getCurrentName();
                jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

                if ("id".equals(fieldName)) {
                    articleDescriptor.entityId = jp.getText();
                } else if ("type".equals(fieldName)) {
                    // Not used, so skip its value.
                    jp.skipChildren();
                } else if ("rootPath".equals(fieldName)) {
                    articleDescriptor.root = new File(jp.getText());
                } else if ("metadata".equals(fieldName)) {
                    // For each of the fields in the metadata object
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        fieldName = jp.getCurrentName();
                        jp.nextToken();
                        // For a JSON null token getText returns "null", hence the text check
                        // below, which also drops a string "null" in any case; for an array value
                        // the text is "[", so keywords gets past the check.
                        final String value = jp.getText();
                        // Skip null values.
                        if ((value == null) || "null".equalsIgnoreCase(value)) {
                            continue;
                        }
                        if ("entityName".equals(fieldName)) {
                            articleDescriptor.name = value;
                        } else if ("title".equals(fieldName)) {
                            articleDescriptor.title = value;
                        } else if ("socialShareUrl".equals(fieldName)) {
                            articleDescriptor.socialShareUrl = value;
                        } else if ("modified".equals(fieldName)) {
                            // _parseDate reads ISO 8601 too and gives null on other unreadable
                            // text, so one bad date does not end the list.
                            articleDescriptor.modified = _parseDate(value);
                        } else if ("accessState".equals(fieldName)) {
                            articleDescriptor.accessState = value;
                        } else if ("abstract".equals(fieldName)) {
                            articleDescriptor.longAbstract = value;
                        } else if ("hideFromBrowsePage".equals(fieldName)) {
                            // Gives true only for "true" ignoring case; "yes" or "1" gives false.
                            articleDescriptor.hideFromBrowsePage = Boolean.valueOf(value);
                        } else if ("availabilityDate".equals(fieldName)) {
                            articleDescriptor.availabilityDate = _parseDate(value);
                        } else if ("isAd".equals(fieldName)) {
                            articleDescriptor.isAd = Boolean.valueOf(value);
                        } else if ("adType".equals(fieldName)) {
                            articleDescriptor.adType = value;
                        } else if ("shortTitle".equals(fieldName)) {
                            articleDescriptor.shortTitle = value;
                        } else if ("adCategory".equals(fieldName)) {
                            articleDescriptor.adCategory = value;
                        } else if ("category".equals(fieldName)) {
                            articleDescriptor.category = value;
                        } else if ("version".equals(fieldName)) {
                            articleDescriptor.version = value;
                        } else if ("shortAbstract".equals(fieldName)) {
                            articleDescriptor.shortAbstract = value;
                        } else if ("authorUrl".equals(fieldName)) {
                            articleDescriptor.authorUrl = value;
                        } else if ("department".equals(fieldName)) {
                            articleDescriptor.department = value;
                        } else if ("advertiser".equals(fieldName)) {
                            articleDescriptor.advertiser = value;
                        } else if ("articleText".equals(fieldName)) {
                            articleDescriptor.articleText = value;
                        } else if ("importance".equals(fieldName)) {
                            articleDescriptor.importance = value;
                        } else if ("published".equals(fieldName)) {
                            articleDescriptor.published = _parseDate(value);
                        } else if ("author".equals(fieldName)) {
                            articleDescriptor.author = value;
                        } else if ("created".equals(fieldName)) {
                            articleDescriptor.created = _parseDate(value);
                        } else if ("keywords".equals(fieldName)) {
                            // The parser sits on the START_ARRAY here, and the helper reads
                            // through its matching END_ARRAY.
                            articleDescriptor.keywords = _parseStringArray(jp);
                        } else {
                            DpsLog.w(DpsLogCategory.PARSING, "Unrecognized field '%s'!", fieldName);
                            // Jumps past a nested object or array so the loop resumes at the next
                            // metadata field; on a scalar it does nothing.
                            jp.skipChildren();
                        }
                    }
                } else {
                    // Unknown top-level fields are skipped without a log, unlike unknown metadata
                    // fields.
                    jp.skipChildren();
                }
            }
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.PARSING, e, "ArticleJsonParser.parseArticle failed");
        }
        return articleDescriptor;
    }

    /**
     * Adds each element's text as is, so ["a", null] gives [a, null] with the second entry the
     * string "null".
     */
    private static ArrayList<String> _parseStringArray(final JsonParser jp) throws IOException {
        final ArrayList<String> stringList = new ArrayList<String>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            stringList.add(jp.getText());
        }
        return stringList;
    }

    /**
     * The Date(String) parse runs first; only when it throws does the fallback run, and a null
     * from it is logged and returned.
     */
    private static Date _parseDate(final String value) {
        try {
            return new Date(value);
        } catch (IllegalArgumentException e) {
            Date date = EntityDeliveryServiceParser.parseIsoDate(value);
            if (date == null) {
                DpsLog.w(DpsLogCategory.PARSING, "Unreadable date '%s'!", value);
            }
            return date;
        }
    }
}
