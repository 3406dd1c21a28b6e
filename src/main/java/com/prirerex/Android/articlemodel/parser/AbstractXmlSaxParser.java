package com.prirerex.Android.articlemodel.parser;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.Version;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Shared SAX plumbing for the article parsers in this package: stream closing, plus a handler base
 * with element skipping and helpers that turn text into values.
 */
abstract class AbstractXmlSaxParser
{
    /**
     * Utility class to safely close stuff.
     */
    static void close( InputStream in )
    {
        // A null stream is a no-op and any failure from close is swallowed, so this can run in a
        // finally block without replacing an exception already propagating.
        try
        {
            if( in != null )
                in.close();
        }
        catch( Exception e )
        {
        }
    }

    /**
     * Base SAX XML handler class with convenience methods simplify writing XML parser handler classes.
     */
    protected abstract static class BaseHandler
            extends DefaultHandler
    {
        /**
         * Created in startDocument and dropped in endDocument, so callbacks arriving outside a
         * document would hit a null buffer.
         */
        protected CharBuffer _charData;
        /**
         * Zero means elements reach the subclass. Above zero it counts the open elements of a
         * skipped subtree, the skipped element itself included.
         */
        protected int        _skippedTagDepth = 0;

        public BaseHandler()
        {
            super();
        }

        /**
         * Initializes the char data buffer we will use to store character parsing data.
         */
        @Override
        public void startDocument()
        {
            _charData = new CharBuffer();
        }

        /**
         * Handles the start of an XML element; if we are not skipping over the element we begin with adding this
         * element to the char data buffer and call onBeginElement.
         */
        @Override
        public void startElement( String uri, String localName, String qName, Attributes attributes )
                throws SAXException
        {
            // While skipping, nested start tags only deepen the count, so their end tags can
            // unwind it.
            if( _skippedTagDepth > 0 )
                ++_skippedTagDepth;
            else
            {
                // Text is reset only here. onEndElement therefore receives whatever was gathered
                // since the most recent unskipped start tag, including text from child elements.
                _charData.clear();
                onBeginElement( localName, attributes );
            }
        }

        /**
         * Appends all non-whitespace character data we get into the char data buffer.
         */
        @Override
        public void characters( char[] chars, int start, int length )
        {
            // Text inside a skipped subtree is dropped.
            if( length > 0 && _skippedTagDepth == 0 )
            {
                // TODO: This completely ignores meaningful whitespace and needs a better solution.
                for( int i = start, end = start + length; i < end; ++i )
                {
                    // A chunk made only of spaces, tabs and line breaks is dropped. A chunk with
                    // any other character is appended whole, surrounding whitespace included. The
                    // parser may split one text node over several calls, so this rule applies per
                    // chunk.
                    switch( chars[ i ] )
                    {
                        case '\r':
                        case '\n':
                        case '\t':
                        case ' ':
                            break;

                        default:
                            _charData.append( chars, start, length );
                            return;
                    }
                }
            }
        }

        /**
         * Handles the end of an XML element; if we are not skipping over the element we call onEndElement with
         * all total data accumulated for this tag.
         */
        @Override
        public void endElement( String uri, String localName, String qName )
                throws SAXException
        {
            // The skipped element's own end tag brings the count back to zero, so onEndElement is
            // never called for it.
            if( _skippedTagDepth > 0 )
                --_skippedTagDepth;
            else
                onEndElement( localName, _charData.toString() );
        }

        /**
         * Cleans up and releases the char data buffer.
         */
        @Override
        public void endDocument()
        {
            // The next startDocument creates a new buffer.
            _charData.clear();
            _charData = null;
        }

        /**
         * Abstract method called for all XML elements except for those that are skipped by skipTag.
         * @param name The name of the XML element
         * @param attributes The attributes of the XML element, if any
         * @throws SAXException If anything goes wrong.
         */
        protected abstract void onBeginElement( String name, Attributes attributes )
            throws SAXException;

        /**
         * Abstract method called for all XML elements.
         * @param name The name of the XML element
         * @param charData The total character data accumulated by the parser for this tag, if any.
         * @throws SAXException If anything goes wrong.
         */
        protected abstract void onEndElement( String name, CharSequence charData )
            throws SAXException;

        /**
         * Parses a string into a Version to the extent possible.
         * @param version The string to parse
         * @param defaultVersion The value to return if the version argument is null
         * @return Version object that wraps the contents of the given string, if possible, or the default.
         */
        protected static Version safeParseVersion( String version, Version defaultVersion )
        {
            // Only null selects the default; any other string, empty included, goes to
            // Version.fromString as is.
            return version != null ? Version.fromString( version ) : defaultVersion;
        }

        /**
         * Converts a character buffer to a boolean; "true" is the only thing that will map to true.
         */
        protected static boolean convertToBoolean( CharSequence charSeq )
        {
            return convertToBoolean( charSeq, false );
        }

        /**
         * Converts a character buffer to a boolean with a default; "true" is the only thing that will map to true.
         */
        protected static boolean convertToBoolean( CharSequence charSeq, boolean def )
        {
            // Exact, case-sensitive match, so "TRUE" or " true" give false. Only a missing value
            // uses the default.
            return charSeq != null ? "true".contentEquals( charSeq ) : def;
        }

        /**
         * Simple buffer-friendly integer parsing.
         */
        protected static int convertToInt( CharSequence charSeq )
        {
            return convertToInt( charSeq, 0 );
        }

        /**
         * Simple buffer-friendly integer parsing with a default.
         */
        protected static int convertToInt( CharSequence charSeq, int defaultInt )
        {
            // Null returns the default, but an empty value throws NumberFormatException.
            if( charSeq != null )
            {
                int i = 0, n = 0, len = charSeq.length();
                if( len <= 0 )
                    throw new NumberFormatException( "Bad integer" );

                // One leading minus is allowed; a plus sign is not.
                boolean negative = charSeq.charAt( i ) == '-';
                if( negative )
                    ++i;

                // Parsing stops at the first non-digit without error: "12px" gives 12, and "-"
                // alone or "abc" gives 0.
                for( ; i < len; ++i )
                {
                    char c = charSeq.charAt( i );
                    if( c < '0' || c > '9' )
                        break;

                    n *= 10;
                    n += c - '0';
                }

                if( negative )
                    n = -n;
                return n;
            }

            return defaultInt;
        }

        /**
         * Resolves a relative URI against the given base URI.
         */
        protected static Uri resolveAssetUri( Uri baseUri, String uri )
        {
            return UriUtils.resolveUri(baseUri, uri);
        }

        /**
         * Parses {x,y,width,height} rectangle attributes.
         */
        protected static Rect parseRectangleAttributes( Attributes attributes )
        {
            // A missing attribute reads as 0.
            int x = convertToInt( attributes.getValue( "x" ) );
            int y = convertToInt( attributes.getValue( "y" ) );
            int width = convertToInt( attributes.getValue( "width" ) );
            int height = convertToInt( attributes.getValue( "height" ) );

            // Rect takes edges, not a size: x=10 with width=30 gives left 10 and right 40.
            return new Rect( x, y, x + width, y + height );
        }

        /**
         * Converts a hexadecimal-format color string as either "0xRRGGBB" or "RRGGBB" into an ARGB color integer.
         */
        static int convertColor( CharSequence charSeq, int defaultColor )
        {
            if( charSeq != null )
            {
                int color = 0;
                int len = charSeq.length();
                int i = 0;
                // The prefix is stripped only when something follows it. "0x" alone parses the 0,
                // stops at 'x' and gives black.
                if( len > 2 )
                {
                    if( charSeq.charAt( 0 ) == '0' )
                        switch( charSeq.charAt( 1 ) )
                        {
                            case 'x':
                            case 'X':
                                i = 2;
                        }
                }

                // The string sets only red, green and blue; alpha always comes from the default
                // color. "0xFF8000" gives red 255, green 128, blue 0.
                int alpha = Color.alpha( defaultColor );
                // Parsing stops silently at the first non-hex character and keeps the digits read
                // so far.
                for( ; i < len; ++i )
                {
                    char c = charSeq.charAt( i );

                    if( c >= '0' && c <= '9' )
                        color = color * 16 + (c - '0');
                    else if( c >= 'a' && c <= 'f' )
                        color = color * 16 + ((c - 'a') + 10);
                    else if( c >= 'A' && c <= 'F' )
                        color = color * 16 + ((c - 'A') + 10);
                    else
                        break;
                }

                return Color.argb( alpha, Color.red( color ), Color.green( color ), Color.blue( color ) );
            }

            return defaultColor;
        }

        /**
         * Converts a string containing a floating point value between 0 and 1 to an alpha channel,
         * and then applies that as the alpha to the given color.
         */
        static int applyAlphaToColor( CharSequence charSeq, int color )
        {
            if( charSeq != null )
            {
                try
                {
                    float alphaFloat = Float.parseFloat( charSeq.toString() );
                    // The value is scaled by 255, truncated, then clamped: "0.5" gives 127, "1.5"
                    // gives 255, "-1" gives 0.
                    int alpha = Math.min( Math.max( (int)(alphaFloat * 255.0f), 0 ), 255 );
                    return Color.argb( alpha, Color.red( color ), Color.green( color ), Color.blue( color ) );
                }
                catch( NumberFormatException e )
                {
                    // TODO: Log me
                }
            }

            // Null or unparseable text leaves the color unchanged.
            return color;
        }

        protected static float convertToFloat( CharSequence charSeq, float defaultValue )
        {
            // Only null selects the default; unparseable text throws NumberFormatException from
            // Float.parseFloat.
            return charSeq != null ? Float.parseFloat( charSeq.toString() ) : defaultValue;
        }

        protected static float convertToFloat( CharSequence charSeq )
        {
            return convertToFloat( charSeq, 0.0f );
        }

        /**
         * Indicates that we would like to skip this element.
         */
        protected void skipTag( String name )
        {
            // Call from onBeginElement. The element's children, text and end tag then never reach
            // the subclass. The name is not used.
            ++_skippedTagDepth;
        }
    }

    /**
     * Re-usable buffer implementation that allocates as few times as possible.
     */
    protected final static class CharBuffer
            implements CharSequence
    {
        /**
         * Allocated lazily on the first non-empty append.
         */
        private char[] _data;
        private int    _size = 0;

        /**
         * The array is kept for reuse; only the length is reset.
         */
        void clear()
        {
            _size = 0;
        }

        void append( char[] c, int start, int count )
        {
            if( count > 0 )
            {
                // Grows to twice the needed size so that repeated appends rarely reallocate.
                // Appending 10 chars to an empty buffer gives capacity 20. Only the live prefix is
                // copied.
                int neededCapacity = _size + count;
                if( _data == null || _data.length < neededCapacity )
                {
                    char[] oldData = _data;
                    _data = new char[ neededCapacity * 2 ];
                    if( oldData != null && _size > 0 )
                        System.arraycopy( oldData, 0, _data, 0, _size );
                }

                System.arraycopy( c, start, _data, _size, count );
                _size += count;
            }
        }

        @Override
        public String toString()
        {
            return _size == 0 ? "" : new String( _data, 0, _size );
        }

        @Override
        public int length()
        {
            return _size;
        }

        @Override
        public char charAt( int i )
        {
            if( i < 0 || i >= _size )
                throw new IndexOutOfBoundsException();
            return _data[ i ];
        }

        @Override
        public CharSequence subSequence( int start, int end )
        {
            if( start < 0 || end < 0 || start > end || start > _size || end > _size )
                throw new IndexOutOfBoundsException();

            // _data is null only while nothing has been appended, and then the bounds check admits
            // only start and end of 0.
            return _data != null ? new String( _data, start, end - start ) : "";
        }
    }
}
