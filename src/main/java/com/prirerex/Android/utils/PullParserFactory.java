/*
 * Hands out XmlPullParser instances through a lazily created, synchronized singleton that holds
 * one XmlPullParserFactory. buildParser tries the platform parser first and turns to the held
 * factory only when that attempt yields no parser; factory errors are rethrown unchecked.
 */
package com.prirerex.Android.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory
{
    private static PullParserFactory _instance = null;
    private XmlPullParserFactory _factory = null;

    private PullParserFactory()
    {
        try
        {
            // A failure here surfaces as a RuntimeException from the first getInstance call.
            _factory = XmlPullParserFactory.newInstance();
        }
        catch (XmlPullParserException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static synchronized PullParserFactory getInstance()
    {
        if (null == _instance)
        {
            _instance = new PullParserFactory();
        }

        return _instance;
    }

    public XmlPullParser buildParser()
    {
        XmlPullParser parser = null;

        try
        {
            try
            {
                // The platform parser may fail with an AssertionError; fall back to the factory below.
                parser = Xml.newPullParser();
            }
            catch (AssertionError err)
            {
            }

            // Also reached when Xml.newPullParser threw AssertionError, leaving parser null.
            if (null == parser)
            {
                parser = _factory.newPullParser();
            }
        }
        catch (XmlPullParserException e)
        {
            throw new RuntimeException(e);
        }

        return parser;
    }

}
