package com.prirerex.Android.articlemodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.HtmlAsset;
import com.prirerex.Android.articlemodel.LayoutType;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.articlemodel.RasterAsset;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.vo.ArticleDescriptor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads an article's ArticleXml through ArticleXmlSaxParser and turns its content stacks (one per
 * page) into tiles laid out one after the other along the article's layout axis; the Overlays XML
 * beside it goes through OverlaysXmlSaxParser.
 */
@Singleton
public class ArticleXmlReader {
    /**
     * A PDF page is named by a 1-based page number after the file name, e.g. "article.pdf#2".
     */
    private static final Pattern PDF_PAGE = Pattern.compile("#([0-9]+)$");

    @Inject public ArticleXmlReader() {
        super();
    }

    /**
     * @param article the article the documents belong to (named in the log)
     * @param inArticleXml the ArticleXml document; it is closed here
     * @param inOverlaysXml the Overlays XML document, or null; it is closed here
     * @param root the directory the article's hrefs are relative to
     * @param logTiles whether each tile read is logged
     */
    public ArticleDescriptor readArticleXml(Article article, InputStream inArticleXml, InputStream inOverlaysXml,
            File root, boolean logTiles) throws ArticleReaderException
    {
        final ArticleDescriptor descriptor;

        // Same error handling as DynamicContentManifestXmlReader: reader exceptions pass through,
        // anything else is wrapped, and both streams are closed either way.
        try
        {
            final Uri rootUri = Uri.fromFile(root);
            descriptor = ArticleXmlSaxParser.parseArticleXmlToInternalModel(inArticleXml, rootUri, null);
            descriptor.tiles = createTiles(descriptor);
            // The overlays are read onto the tiles they lie on.
            if (inOverlaysXml != null)
            {
                OverlaysXmlSaxParser.parseOverlaysXmlToInternalModel(inOverlaysXml, rootUri, descriptor);
            }
            else
            {
                descriptor.overlays = new ArrayList<>();
            }
        }
        catch ( ArticleReaderException e )
        {
            DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Failed to read article xml of %s", article == null ? null : article.getId());
            throw e;
        }
        catch ( Exception e )
        {
            DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Failed to read article xml of %s", article == null ? null : article.getId());
            throw new ArticleReaderException( e );
        }
        finally
        {
            AbstractXmlSaxParser.close(inArticleXml);
            AbstractXmlSaxParser.close(inOverlaysXml);
        }

        if (logTiles)
        {
            for (Tile tile : descriptor.tiles)
            {
                DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Tile %d: %s at %s", tile.index, tile.content.uri, tile.bounds);
            }
        }

        return descriptor;
    }

    /**
     * Vertical articles stack their pages top to bottom, horizontal ones left to right; each
     * tile's bounds have the size of its content rendition.
     */
    static List<Tile> createTiles(ArticleDescriptor descriptor)
    {
        final List<Tile> tiles = new ArrayList<>();
        final boolean horizontal = descriptor.layoutPolicy == LayoutType.HORIZONTAL;
        int offset = 0;

        if (descriptor.assets != null)
        {
            for (ContentStackAsset stack : descriptor.assets)
            {
                final Asset content = createAsset(stack.content);
                final int width = stack.content.size.width;
                final int height = stack.content.size.height;
                final Rect bounds = horizontal ? new Rect(offset, 0, offset + width, height)
                        : new Rect(0, offset, width, offset + height);
                offset += horizontal ? width : height;

                tiles.add(new Tile(tiles.size(), content, stack.content.size, bounds,
                        createAsset(stack.thumbnail), createAsset(stack.scrubber)));
            }
        }

        return tiles;
    }

    private static Asset createAsset(AssetRendition rendition)
    {
        if (rendition == null)
        {
            return null;
        }

        switch (rendition.type)
        {
            case PDF:
                final Matcher page = PDF_PAGE.matcher(rendition.source);
                final int pageIndex = page.find() ? Math.max(0, Integer.parseInt(page.group(1)) - 1) : 0;
                return new PdfAsset(rendition.uri, rendition.source, pageIndex, rendition.size);
            case HTML:
                return new HtmlAsset(rendition.uri, rendition.source, rendition.size);
            default:
                return new RasterAsset(rendition.uri, rendition.source, rendition.size);
        }
    }
}
