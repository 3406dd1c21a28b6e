/*
 * Turns an XML configuration response into a map from endpoint names to their text values.
 * parseViewerRoles requires a root element named "result" and skips "apis" and any other
 * unexpected child. It hands each "endpoints" child to parseEndpoints and merges the map that
 * comes back. XML parsing errors are rewrapped as IOException, so callers only handle one
 * exception type.
 */
package com.prirerex.Android.configuration;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the Configuration Service XML response.
 */
@Singleton
class ConfigurationParser extends BaseXmlParser
{
    @Inject
    public ConfigurationParser()
	{
	}

    /**
     * Parse the connection to the configuration service.
     * @param stream the xml stream
     * @return a map of endpoints parsed
     * @throws IOException if reading or parsing the stream fails
     */
    public Map<String, String> parseViewerRoles(InputStream stream) throws IOException
    {
        Map<String, String> endpoints = new HashMap<>();

        try
        {
            XmlPullParser parser = createParser(stream);

            parser.nextTag();
            // If the first element is not "result", this throws XmlPullParserException, which the
            // catch below turns into an IOException.
            parser.require(XmlPullParser.START_TAG, null, "result");

            // The loop stops at the first END_TAG it reads, so it depends on skipTag and
            // parseEndpoints each consuming their child element completely.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                String tagName = parser.getName();
                if (tagName.equals("apis"))
                {
                    skipTag(parser);
                }
                else if (tagName.equals("endpoints"))
                {
                    // If more than one "endpoints" element appears, putAll lets a later one
                    // overwrite same-named keys from an earlier one.
                    endpoints.putAll(parseEndpoints(parser));
                }
                else
                {
                    DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", tagName);
                    skipTag(parser);
                }
            }
        }
        catch (XmlPullParserException e)
        {
            throw new IOException(e);
        }

        return endpoints;
    }

    private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Map<String, String> endpoints = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, null, "endpoints");

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }

            // Each child's tag name becomes the key and its text the value, so
            // <endpoints><foo>x</foo></endpoints> yields foo -> x; a repeated name keeps the last
            // value.
            endpoints.put(parser.getName(), readXmlTextNoFail(parser));
        }

        return endpoints;
    }
}
