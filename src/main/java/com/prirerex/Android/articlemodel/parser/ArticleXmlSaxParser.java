/*
 * Parses an article XML stream into an ArticleDescriptor. parseArticleXmlToInternalModel builds a
 * SAX parser, feeds the stream to ArticleXmlHandler and returns the descriptor that handler
 * filled. Parser-configuration, SAX and I/O failures are turned into ArticleReaderException, and
 * the stream is closed in a finally block. The handler is a state machine that accepts article,
 * then content, then page elements, and each page holds rendition elements. Other children of
 * article and content are skipped through BaseHandler's depth counter, and each page becomes a
 * ContentStackAsset appended to the descriptor's assets.
 */
package com.prirerex.Android.articlemodel.parser;

import android.net.Uri;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.LayoutType;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class ArticleXmlSaxParser
        extends AbstractXmlSaxParser
{
    /**
     * Convenience method to instantiate the parser object we need to get rolling.
     */
    private static SAXParser instantiateParser()
            throws ParserConfigurationException, SAXException
    {
        // A new factory is made on every call, so no parser state is shared between parses.
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();

        // Forces the parser factory to enable namespace awareness.
        try
        {
            // Namespace processing matters because BaseHandler passes SAX's localName to
            // onBeginElement, and SAX only fills the local name when namespace processing is on; a
            // factory that rejects the feature with a SAXException keeps its defaults.
            parserFactory.setFeature( "http://xml.org/sax/features/namespaces", true );
        }
        catch( SAXException e )
        {
            // Feature not supported; keep the parser defaults
        }

        // Do not resolve external entities.
        try
        {
            // Both external entity kinds are turned off so the parser does not read content
            // referenced from outside the stream; a factory that does not support a feature simply
            // keeps its default.
            parserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        }
        catch( SAXException e )
        {
        }
        try
        {
            parserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        }
        catch( SAXException e )
        {
        }

        return parserFactory.newSAXParser();
    }

    /**
     * Performs the actual XML processsing work.
     */
    static ArticleDescriptor parseArticleXmlToInternalModel(InputStream inArticleXml, Uri rootUri, ArticleDescriptor ad)
            throws ArticleReaderException
    {
        try
        {
            // Each call gets its own handler, so the state machine and the asset under
            // construction always start fresh.
            SAXParser parser = instantiateParser();

            ArticleXmlHandler articleXmlhandler = new ArticleXmlHandler(rootUri, ad);
            // parse runs synchronously through startDocument, the element callbacks and
            // endDocument, so the descriptor is complete when it returns.
            parser.parse( inArticleXml, articleXmlhandler );
            // This is the caller's ad when it was non-null, filled in place; otherwise it is a new
            // descriptor.
            return articleXmlhandler._articleDescriptor;
        }
        catch( ParserConfigurationException e )
        {
            throw new ArticleReaderException( e );
        }
        catch( SAXException e )
        {
            // SAXException covers both malformed XML and the handler's own checks, such as a
            // missing article tag, a missing href or a page without content.
            throw new ArticleReaderException( e );
        }
        catch( IOException e )
        {
            throw new ArticleReaderException( e );
        }
        finally
        {
            // The stream is closed whether parsing succeeded or failed, so callers must not reuse
            // it; close swallows any error from closing.
            close( inArticleXml );
        }
    }

    /**
     * Parses fundamental attributes of the ArticleXml and fills in the
     * ArticleDescriptor.
     */
    private static final class ArticleXmlHandler
            extends AbstractXmlSaxParser.BaseHandler
    {
        /**
         * Local implementation detail for the tag parsing state machine; defines the valid states.
         */
        private enum State
        {
            /**
             * For <article><content><page><rendition/></page></content></article> the states go
             * WANT_ARTICLE_TAG, INSIDE_ARTICLE_TAG, INSIDE_CONTENT_TAG, INSIDE_PAGE_TAG,
             * INSIDE_RENDITION_TAG and then unwind in reverse order, one step per end tag.
             */
            WANT_ARTICLE_TAG,
            INSIDE_ARTICLE_TAG,
            INSIDE_CONTENT_TAG,
            INSIDE_PAGE_TAG,
            INSIDE_RENDITION_TAG,
        }

        /**
         * Starts out expecting the root element and returns here after </article>.
         */
        private State _state = State.WANT_ARTICLE_TAG;
        private Uri _rootUri = null;
        private ArticleDescriptor _articleDescriptor = new ArticleDescriptor();

        /**
         * The page being built: it is set when <page> begins and cleared once it is appended at
         * </page>.
         */
        private ContentStackAsset _asset;

        ArticleXmlHandler(Uri rootUri, ArticleDescriptor ad) {
            _rootUri = rootUri;
            // A caller-supplied descriptor keeps any fields the article does not set, and if it
            // already has an assets list, pages are appended to that list.
            _articleDescriptor = ad != null ? ad : new ArticleDescriptor();
        }


        /**
         * Parses the <article> tag's properties.
         */
        private static void parseArticleAttributes(Attributes attributes, ArticleDescriptor ad)
                throws SAXException
        {
            ad.formatVersion = Version.fromString( attributes.getValue( "version" ) );
            // Articles whose format version is older than
            // MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION abort the whole parse.
            if (ad.formatVersion.compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
                throw new SAXException( "Manifest version is no longer supported." );
            // Only the exact text "true" turns smooth scrolling on; an absent attribute or any
            // other value gives false.
            ad.isSmoothscrolling = convertToBoolean( attributes.getValue( "smoothScrolling" ) );

            String layout = attributes.getValue( "layout" );
            // The layout policy is only replaced when the attribute is present; otherwise the
            // descriptor's current value stays.
            if (layout != null)
                ad.layoutPolicy = LayoutType.fromString(layout);

            // A missing width or height becomes 0, so width="1024" with no height gives 1024 by 0;
            // an empty attribute value makes convertToInt throw NumberFormatException.
            ad.dimensions = new Dimension(convertToInt(attributes.getValue("width")), convertToInt(attributes.getValue("height")));
        }

        /**
         * Parses the <rendition> tag's properties.
         */
        private void parseRenditionAttributes( Attributes attributes )
                throws SAXException
        {
            if (_asset == null)
                throw new UnsupportedOperationException( "Cannot parse <assetRendition> attributes without current asset" );

            AssetRendition ar = new AssetRendition();
            // The type is matched without regard to case, so "PDF" and "pdf" both give PDF and
            // "web" gives HTML; an unknown value throws IllegalArgumentException.
            ar.type = AssetType.fromString( attributes.getValue( "type" ) );
            ar.source = attributes.getValue( "href" );
            if (ar.source == null)
                throw new SAXException( "Missing href attribute for asset rendition" );
            // The href is kept as written in source and is also resolved against the article's
            // root URI.
            ar.uri = resolveAssetUri( _rootUri, ar.source );
            ar.includesOverlays = convertToBoolean( attributes.getValue( "includesOverlays" ) );
            ar.size = new Dimension( convertToInt( attributes.getValue( "width" ) ),
                    convertToInt( attributes.getValue( "height" ) ) );

            String role = attributes.getValue( "role" );

            // A missing role counts as content, and each role can be filled only once per page; a
            // role other than these three leaves the rendition unattached.
            if ( role == null  || role.equals( "content" ))
            {
                if (_asset.content != null)
                    throw new SAXException( "Duplicate content rendition in asset tag" );
                _asset.content = ar;
            }
            else if( role.equals( "scrubber" ) )
            {
                if (_asset.scrubber != null)
                    throw new SAXException( "Duplicate scrubber rendition in asset tag" );
                _asset.scrubber = ar;
            }
            else if( role.equals( "thumbnail" ) )
            {
                if (_asset.thumbnail != null)
                    throw new SAXException( "Duplicate thumbnail rendition in asset tag" );
                _asset.thumbnail = ar;
            }
        }

        @Override
        protected void onBeginElement( String name, Attributes attributes )
                throws SAXException
        {
            switch( _state )
            {
                case WANT_ARTICLE_TAG:
                    // The first element that is not skipped must be article; anything else ends
                    // the parse.
                    if( !name.equals( "article" ) )
                        throw new SAXException( "Expected article tag" );
                    parseArticleAttributes( attributes, _articleDescriptor );
                    _state = State.INSIDE_ARTICLE_TAG;
                    break;

                case INSIDE_ARTICLE_TAG:
                    // Only content is entered. Any other child is skipped with all its
                    // descendants, because BaseHandler counts the depth and withholds both
                    // callbacks until the matching end tag.
                    if ( name.equals( "content" ) )
                        _state = State.INSIDE_CONTENT_TAG;
                    else
                        skipTag( name ); // Still unsupported or irrelevant tags
                    break;

                case INSIDE_CONTENT_TAG:
                    // Each page starts a new asset, which its rendition children then fill.
                    if ( name.equals( "page" ) ){
                        _asset = new ContentStackAsset();
                        _state = State.INSIDE_PAGE_TAG;
                    } else
                        skipTag( name );
                    break;

                case INSIDE_PAGE_TAG:
                    // Pages are strict: any child other than rendition aborts the parse.
                    if ( name.equals( "rendition" ) )
                    {
                        parseRenditionAttributes( attributes );
                        _state = State.INSIDE_RENDITION_TAG;
                    }
                    else
                        throw new SAXException("Expected rendition tag");
                    break;

                // Elements nested inside a rendition trigger no work here.
                case INSIDE_RENDITION_TAG:
                    break;
            }
        }

        @Override
        protected void onEndElement( String name, CharSequence charData )
                throws SAXException
        {
            switch( _state )
            {
                case WANT_ARTICLE_TAG:
                    break;

                case INSIDE_ARTICLE_TAG:
                    // Skipped elements never reach this switch, so the only end tag seen in this
                    // state is </article>.
                    _state = State.WANT_ARTICLE_TAG;
                    break;

                // Only </content> reaches this case, because skipped children never call
                // onEndElement and pages return to INSIDE_CONTENT_TAG on their own end tag.
                case INSIDE_CONTENT_TAG:
                    // No further processing
                    _state = State.INSIDE_ARTICLE_TAG;
                    break;

                case INSIDE_PAGE_TAG:
                    if ( name.equals( "page" ) ){
                        // A page is complete only with a content rendition; thumbnail and scrubber
                        // are optional.
                        if (_asset == null || _asset.content == null)
                            throw new SAXException( "Missing content asset rendition in asset");

                        // The list is created on the first page, and assets are appended in
                        // document order, so the first page ends up at index 0.
                        if( _articleDescriptor.assets == null )
                            _articleDescriptor.assets = new ArrayList<>();
                        _articleDescriptor.assets.add( _asset );
                        _asset = null;
                        _state = State.INSIDE_CONTENT_TAG;
                    }
                    break;

                // A rendition's end tag returns to the page state so that more renditions can
                // follow in the same page.
                case INSIDE_RENDITION_TAG:
                    // Nothing to do here...
                    _state = State.INSIDE_PAGE_TAG;
                    break;
            }
        }
    }
}
