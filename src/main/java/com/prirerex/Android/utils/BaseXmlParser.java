/*
 * Static helpers for XML pull parsers: creating a parser, reading an element's text, skipping a
 * subtree, and parsing timestamps through one shared date format.
 */
package com.prirerex.Android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class with shared helpers for XML pull parsers.
 */
public class BaseXmlParser {

    // Accepts ISO 8601 dates with a trailing "Z" or a colon in the zone offset
    private static final DateFormat _dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US) {
        @Override
        public Date parse(String dateString, ParsePosition pos) {
            // "2014-05-01T10:00:00Z" becomes "...10:00:00GMT" and "...10:00:00+02:00" becomes
            // "...+0200", both forms the Z pattern accepts.
            return dateString.endsWith("Z") ?
                    super.parse(dateString.substring(0, dateString.length() - 1) + "GMT", pos) :
                    super.parse(dateString.replaceFirst(":(?=[0-9]{2}$)",""), pos);
        }
    };

    protected static XmlPullParser createParser(final InputStream in) throws XmlPullParserException {
        // Namespace processing is off, and a null encoding lets the parser detect it from the
        // input.
        final XmlPullParser parser = PullParserFactory.getInstance().buildParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        return parser;
    }

    protected static String readXmlText(final XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = null;
        // Expects the parser on a START_TAG; when text follows, it moves on to the end tag,
        // otherwise, as for an empty element, it returns null and leaves the parser on that event.
        if (XmlPullParser.TEXT == parser.next()) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    protected static String readXmlTextNoFail(final XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = readXmlText(parser);
        if (result == null) {
            result = "";
        }

        return result;
    }

    protected static void skipTag(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // Call on a START_TAG; for <a><b/></a> depth goes 1, 2, 1, 0 and stops on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    public static Date parseDateString(final String dateString) throws ParseException {
        Date result = null;
        // Null or empty text gives null; unparseable text throws ParseException.
        if (dateString != null && !dateString.isEmpty()) {
            // The lock is needed because SimpleDateFormat keeps internal state and this one
            // instance is shared by all callers.
            synchronized (_dateParser) {
                result = _dateParser.parse(dateString);
            }
        }
        return result;
    }
}
