/*
 * Builds a flat settings map from the bundled raw resource application_settings. getSettings opens
 * the resource and hands it to the nested parser, which walks the root's children and descends
 * only into "Android". Inside "Android", the names of nested elements are joined with "/" into
 * keys, and the trimmed element text is stored as the value. Rendition attributes are collected
 * into a list of Dimension under "SupportedRenditions", PublicationIdChoice Name/Value attributes
 * into a list of Pair, and marketplace children are recorded under "Marketplace". Read and parse
 * failures are logged, and whatever was collected up to that point is returned.
 */
package com.prirerex.Android.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.prirerex.Android.R;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.BaseXmlParser;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads local XML settings to retrieve configuration.
 * This may include things such as supported renditions and marketplace.
 */
@Singleton
class LocalSettingsReader
{
    /**
     * Used only to reach the application's raw resources.
     */
    private Context _context;
	
	@Inject
	public LocalSettingsReader(Context context)
	{
        _context = context;
	}
	
	public Map<String, Object> getSettings()
	{
        // Parsing writes straight into this map, so entries read before a failure are still
        // returned.
        Map<String, Object> settings = new HashMap<>();
		try
		{
			InputStream appSettingsStream = _context.getResources().openRawResource(R.raw.application_settings);
			AppSettingsXmlParser.parseAppSettingsXml(appSettingsStream, settings);
		}
		catch (Resources.NotFoundException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
		}
		catch (XmlPullParserException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}
		
		return settings;
	}
	
	private static class AppSettingsXmlParser extends BaseXmlParser
	{
		public static void parseAppSettingsXml(InputStream appSettingsStream, Map<String, Object> outputSettings) throws XmlPullParserException, IOException
		{
			XmlPullParser parser = createParser(appSettingsStream);
			
			parser.nextTag();
			
			try
			{
				// The first event examined is the root start tag. "Settings" is neither skipped
				// nor consumed, so the loop goes on into its children.
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType = parser.next())
				{
					if (parser.getEventType() != XmlPullParser.START_TAG)
					{
						continue;
					}
					
					String tagName = parser.getName();
					if ("Settings".equals(tagName))
					{
						// do nothing
					}
					else if ("Android".equals(tagName))
					{
						processAndroidTag(parser, outputSettings);
					}
					else
					{
						skipTag(parser);
					}
				}
			}
			finally
			{
				// The stream is closed here even when parsing throws; a failure to close is
				// ignored, so it cannot replace the parse exception.
				if (appSettingsStream != null)
				{
					try
					{
						appSettingsStream.close();
					}
					catch (Exception ignore) {}
				}
			}
		}
		
		private static void processAndroidTag(XmlPullParser parser, Map<String, Object> outputSettings) throws XmlPullParserException, IOException
		{
			// Without this step, processSubTag would see the Android start tag itself and treat it
			// as its own first child.
			parser.next(); // Advance the parser off the 'Android' start tag.
            processSubTag(parser, outputSettings, "");
        }

        private static void processSubTag(XmlPullParser parser, Map<String, Object> outputSettings, String setting)  throws XmlPullParserException, IOException
        {
            // The loop begins at the current event rather than the next one, so the caller must
            // leave the parser on the first event inside the parent; the loop ends at the first
            // END_TAG it reads.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType = parser.next())
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                String tagName = parser.getName();
                // setting is the slash-joined path of enclosing elements below Android, such as
                // "SupportedRenditions/"; startsWith lets deeper levels under that path match too.
                if (setting.startsWith("SupportedRenditions") && tagName.equals("Rendition"))
                {
                    processRenditionTag(parser, outputSettings);
                }
                else if (setting.startsWith("Backdoor/PublicationIdChoices") && tagName.equals("PublicationIdChoice"))
                {
                    // Pair entries always go under the fixed key "Backdoor/PublicationIdChoices",
                    // whatever the nesting depth below that path.
                    processPairChoiceTag(parser, outputSettings, "Backdoor/PublicationIdChoices");
                }

                // Rendition and PublicationIdChoice tags also reach this point, so any text they
                // have is stored as well; the two processing calls above only read attributes.
                String settingValue = readXmlTextNoFail(parser).trim();
                if (setting.startsWith("Marketplace") && (tagName.equals("GooglePlay") || tagName.equals("Amazon") || tagName.equals("Samsung")))
                {
                    // The tag name, not its text, is stored as the value, so a GooglePlay, Amazon
                    // or Samsung element found below Marketplace sets "Marketplace" to that name.
                    outputSettings.put("Marketplace", tagName); // The last marketplace entry wins.
                }

                // Non-empty text makes a leaf: tag Bar reached with path "Foo/" and text " x " is
                // stored as "Foo/Bar" -> "x".
                if (!Strings.isNullOrEmpty(settingValue))
                {
                    outputSettings.put(setting.concat(tagName), settingValue);
                }
                else
                {
                    // Empty text is treated as a container, and the recursion continues with the
                    // path extended by the tag name and "/".
                    processSubTag(parser, outputSettings,  setting.concat(tagName + "/"));
                }
            }
        }

		@SuppressWarnings("unchecked")
		private static void processRenditionTag(XmlPullParser parser, Map<String, Object> outputSettings)
		{
			String shortEdgeStr = parser.getAttributeValue(null, "ShortEdge");
			String longEdgeStr = parser.getAttributeValue(null, "LongEdge");
			// An entry with a missing or non-integer edge is skipped without logging.
			if (shortEdgeStr != null && longEdgeStr != null)
			{
				Integer shortEdge = Ints.tryParse(shortEdgeStr);
				Integer longEdge = Ints.tryParse(longEdgeStr);
				if (shortEdge != null && longEdge != null)
				{
					// The list is created on the first valid rendition, so the key is absent when
					// there are none.
					Collection<Dimension> supportedRenditions = (Collection<Dimension>) outputSettings.get("SupportedRenditions");
					if (supportedRenditions == null)
					{
						supportedRenditions = new ArrayList<Dimension>();
						outputSettings.put("SupportedRenditions", supportedRenditions);
					}
					
					try
					{
						// The long edge is passed first: ShortEdge="768" and LongEdge="1024" add
						// Dimension(1024, 768). An IllegalArgumentException from the constructor
						// is logged and that rendition is dropped.
						supportedRenditions.add(new Dimension(longEdge, shortEdge));
					}
					catch (IllegalArgumentException e)
					{
						DpsLog.e(DpsLogCategory.SETTINGS, e);
					}
				}
			}
		}

        @SuppressWarnings("unchecked")
        private static void processPairChoiceTag(XmlPullParser parser, Map<String, Object> outputSettings, String setting)
        {
            String settingKey =  parser.getAttributeValue(null, "Name");
            String settingValue =  parser.getAttributeValue(null, "Value");
            // Entries missing either the Name or the Value attribute are skipped; the others are
            // appended in document order.
            if (settingKey != null && settingValue != null)
            {
                Collection<Pair<String, String>> settingsPairs = (Collection<Pair<String, String>>) outputSettings.get(setting);
                if (settingsPairs == null)
                {
                    settingsPairs = new ArrayList<Pair<String, String>>();
                    outputSettings.put(setting, settingsPairs);
                }

                try
                {
                    settingsPairs.add(new Pair<>(settingKey, settingValue));
                }
                catch (IllegalArgumentException e)
                {
                    DpsLog.e(DpsLogCategory.SETTINGS, e);
                }
            }
        }
	}
}
