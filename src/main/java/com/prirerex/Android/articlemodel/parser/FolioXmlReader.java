/*
 * Parses a Folio.xml stream with a namespace-aware SAX parser and lays its pages out as tiles
 * using ArticleXmlReader.createTiles. FolioXmlHandler fills the descriptor in place while parsing.
 * The folio element sets the version, layout, scrolling and dimensions. Each asset element opens a
 * ContentStackAsset, its assetRendition elements fill it by role, and the asset's end tag appends
 * it to descriptor.assets. The input stream is closed whether or not parsing succeeds.
 */
package com.prirerex.Android.articlemodel.parser;

import android.net.Uri;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.LayoutType;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.vo.ArticleDescriptor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the Folio.xml of a legacy (sideloaded) article into an ArticleDescriptor with its tiles.
 * The document is a folio element (version, width, height, layout, smoothScrolling) holding asset
 * elements, wherever they are nested, each with its assetRendition elements (role, type, source,
 * width, height, paginated) like the renditions of an ArticleXml page.
 */
@Singleton
public class FolioXmlReader {
    @Inject public FolioXmlReader() {
        super();
    }

    /**
     * @param inFolioXml the Folio.xml document; it is closed here
     * @param root the directory the sources are relative to
     * @param logTiles whether each tile read is logged
     */
    public ArticleDescriptor readArticleFolioXml(InputStream inFolioXml, File root, boolean logTiles)
            throws ArticleReaderException
    {
        // The handler writes into this descriptor during parse. Tiles are built only after parse
        // returns, because createTiles reads the finished assets list and layoutPolicy.
        final ArticleDescriptor descriptor = new ArticleDescriptor();

        try
        {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(inFolioXml, new FolioXmlHandler(Uri.fromFile(root), descriptor));
            descriptor.tiles = ArticleXmlReader.createTiles(descriptor);
            // No overlays are read for this format, so a successful read always leaves an empty
            // list here instead of null.
            descriptor.overlays = new ArrayList<>();
        }
        catch ( Exception e )
        {
            // Any failure, including the SAXExceptions the handler throws for a missing source or
            // a missing content rendition, is logged and rethrown as ArticleReaderException.
            DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Failed to read Folio.xml");
            throw new ArticleReaderException( e );
        }
        finally
        {
            AbstractXmlSaxParser.close(inFolioXml);
        }

        // tile.content cannot be null here, because the handler rejects any asset that has no
        // content rendition.
        if (logTiles)
        {
            for (Tile tile : descriptor.tiles)
            {
                DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Folio tile %d: %s at %s", tile.index, tile.content.uri, tile.bounds);
            }
        }

        return descriptor;
    }

    private static final class FolioXmlHandler extends AbstractXmlSaxParser.BaseHandler
    {
        private final Uri _rootUri;
        private final ArticleDescriptor _descriptor;
        /**
         * The asset whose element is currently open, or null outside one. assetRendition elements
         * that appear outside an asset are skipped because of this null check.
         */
        private ContentStackAsset _asset = null;

        FolioXmlHandler(Uri rootUri, ArticleDescriptor descriptor)
        {
            _rootUri = rootUri;
            _descriptor = descriptor;
        }

        @Override
        protected void onBeginElement(String name, Attributes attributes) throws SAXException
        {
            if ("folio".equals(name))
            {
                _descriptor.formatVersion = safeParseVersion(attributes.getValue("version"), null);
                // layoutPolicy is only overwritten when the attribute is present; otherwise the
                // descriptor keeps whatever it had.
                final String layout = attributes.getValue("layout");
                if (layout != null)
                    _descriptor.layoutPolicy = LayoutType.fromString(layout);
                _descriptor.isSmoothscrolling = convertToBoolean(attributes.getValue("smoothScrolling"));
                _descriptor.dimensions = new Dimension(convertToInt(attributes.getValue("width")), convertToInt(attributes.getValue("height")));
            }
            else if ("asset".equals(name))
            {
                // An asset start inside another asset replaces the one being built. For example,
                // with asset A holding asset B, B is added at its end tag, and A's end tag then
                // finds _asset null and adds nothing.
                _asset = new ContentStackAsset();
            }
            else if ("assetRendition".equals(name) && _asset != null)
            {
                final AssetRendition rendition = new AssetRendition();
                rendition.type = AssetType.fromString(attributes.getValue("type"));
                rendition.source = attributes.getValue("source");
                if (rendition.source == null)
                    throw new SAXException("Missing source attribute for asset rendition");
                rendition.uri = resolveAssetUri(_rootUri, rendition.source);
                rendition.paginated = convertToBoolean(attributes.getValue("paginated"));
                rendition.size = new Dimension(convertToInt(attributes.getValue("width")), convertToInt(attributes.getValue("height")));

                // Any role other than thumbnail or scrubber, including a missing role, makes this
                // the content rendition. A second such rendition in the same asset replaces the
                // first.
                final String role = attributes.getValue("role");
                if ("thumbnail".equals(role))
                    _asset.thumbnail = rendition;
                else if ("scrubber".equals(role))
                    _asset.scrubber = rendition;
                else
                    _asset.content = rendition;
            }
        }

        @Override
        protected void onEndElement(String name, CharSequence charData) throws SAXException
        {
            // Assets are appended in the order they close, which becomes the tile order. The list
            // is created only when the first asset closes, so a folio without assets leaves it
            // null and createTiles returns no tiles.
            if ("asset".equals(name) && _asset != null)
            {
                if (_asset.content == null)
                    throw new SAXException("Missing content asset rendition in asset");
                if (_descriptor.assets == null)
                    _descriptor.assets = new ArrayList<>();
                _descriptor.assets.add(_asset);
                _asset = null;
            }
        }
    }
}
