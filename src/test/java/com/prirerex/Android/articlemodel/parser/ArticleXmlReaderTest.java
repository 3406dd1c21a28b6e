/*
 * Reads article XML with ArticleXmlReader into an ArticleDescriptor and checks its layout policy,
 * dimensions and page tiles. The cases are the sample vertical PDF article from the stubs folder,
 * an inline horizontal raster article, and a page with no content rendition, which must be refused
 * with ArticleReaderException.
 */
package com.prirerex.Android.articlemodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;

import com.prirerex.Android.articlemodel.LayoutType;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.articlemodel.RasterAsset;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.vo.ArticleDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArticleXmlReaderTest {
    /**
     * The sample publication's two-page PDF article, as the server stand-in serves it.
     */
    private static final File REPORT = new File("stubs/com/prirerex/stubserver/data/article/report/contents");

    @Test
    public void readsTheTwoPagePdfArticleIntoStackedTiles() throws Exception {
        // The article's folder is passed so that relative hrefs resolve against it.
        ArticleDescriptor descriptor = new ArticleXmlReader().readArticleXml(null,
                new FileInputStream(new File(REPORT, "article.xml")), null, REPORT, false);

        assertEquals(LayoutType.VERTICAL, descriptor.layoutPolicy);
        assertEquals(612, descriptor.dimensions.width);
        assertEquals(792, descriptor.dimensions.height);
        assertEquals(2, descriptor.tiles.size());

        // Each page is a tile of its own page of the one PDF, below the one before it.
        for (int i = 0; i < 2; i++) {
            Tile tile = descriptor.tiles.get(i);
            assertEquals(i, tile.index);
            // Vertical stacking: tile i spans y from 396·i to 396·(i+1). So tile 0 covers 0–396
            // and tile 1 covers 396–792, together filling the 792-high article at its full width
            // of 612.
            assertEquals(new Rect(0, 396 * i, 612, 396 * (i + 1)), tile.bounds);
            assertEquals(396, tile.dimensions.height);
            PdfAsset page = (PdfAsset) tile.content;
            // Both tiles refer to the same PDF and differ only by page index.
            assertEquals(i, page.pageIndex);
            assertEquals("article.pdf", page.source);
            // The relative href is resolved to an absolute path inside REPORT.
            assertEquals(new File(REPORT, "article.pdf").getAbsolutePath(), page.uri.getPath());
            assertTrue(tile.browseThumbnail instanceof RasterAsset);
        }
    }

    @Test
    public void placesHorizontalPagesSideBySide() throws Exception {
        // Horizontal layout puts tile i at x = 300·i, so tile 0 covers 0–300 and tile 1 covers
        // 300–600, each the full 200 high.
        ArticleDescriptor descriptor = read("<article version=\"3.0.0\" layout=\"horizontal\" width=\"300\" height=\"200\"><content>"
                + "<page><rendition type=\"raster\" href=\"a.png\" width=\"300\" height=\"200\"/></page>"
                + "<page><rendition type=\"raster\" href=\"b.png\" width=\"300\" height=\"200\"/></page>"
                + "</content></article>");

        assertEquals(new Rect(0, 0, 300, 200), descriptor.tiles.get(0).bounds);
        assertEquals(new Rect(300, 0, 600, 200), descriptor.tiles.get(1).bounds);
        assertTrue(descriptor.tiles.get(1).content instanceof RasterAsset);
    }

    @Test
    public void refusesAPageWithoutContent() throws Exception {
        try {
            // The page's only rendition has the thumbnail role, so it has no content rendition.
            read("<article version=\"3.0.0\" width=\"300\" height=\"200\"><content>"
                    + "<page><rendition role=\"thumbnail\" type=\"raster\" href=\"t.png\" width=\"3\" height=\"2\"/></page>"
                    + "</content></article>");
            // Reached only if reading wrongly succeeded.
            fail("a page needs a content rendition");
        } catch (ArticleReaderException expected) {
        }
    }

    private static ArticleDescriptor read(String xml) throws ArticleReaderException {
        InputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
        // A fixed base folder; these tests check bounds, types and refusals, not the files
        // themselves.
        return new ArticleXmlReader().readArticleXml(null, in, null, new File("/sdcard/article"), false);
    }
}
