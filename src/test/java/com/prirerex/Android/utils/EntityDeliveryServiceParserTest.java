/*
 * Feeds JSON documents to EntityDeliveryServiceParser and checks the descriptors it builds for
 * publications, for collections with their elements, for articles and for layouts. It also covers
 * the parser's errors and its token time conversion. Documents are written with single quotes and
 * turned into JSON by the json helper. The tests cover how links map into descriptor fields, when
 * a descriptor built from a link is a shell, and that unknown fields and element types are passed
 * over.
 */
package com.prirerex.Android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.core.JsonFactory;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.LayoutDescriptor;
import com.prirerex.Android.model.vo.PublicationDescriptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntityDeliveryServiceParserTest {

    private final EntityDeliveryServiceParser _parser = new EntityDeliveryServiceParser();

    {
        // Set directly because nothing else supplies the factory under this Config.
        _parser._jsonFactory = new JsonFactory();
    }

    private static InputStream json(String text) {
        // Every single quote becomes a double quote, so test text cannot contain a literal
        // apostrophe.
        return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void publicationGivesLinksAndTopLevelShell() throws Exception {
        // The unknown field holding a nested array must be skipped without error.
        PublicationDescriptor desc = _parser.parsePublication(json("{'entityType': 'publication', 'entityId': 'urn:pub',"
                + " 'entityName': 'pub', 'version': '3', 'title': 'The Pub', 'searchEnabled': true,"
                + " 'published': '2024-05-01T10:00:00Z', 'unknown': {'a': [1, 2]},"
                + " '_links': {'self': {'href': '/publication/pub'},"
                + " 'getEntity': {'href': '/publication/pub/{entityType}/{entityName}'},"
                + " 'topLevelContent': {'href': '/publication/pub/view/home;version=1', 'entityId': 'urn:pub:view:home', 'entityName': 'home'}}}"));

        assertEquals("urn:pub", desc.entityId);
        assertEquals("pub", desc.name);
        assertEquals("The Pub", desc.title);
        assertEquals(Boolean.TRUE, desc.searchEnabled);
        // The published string is read as UTC and stored as epoch milliseconds.
        assertEquals(1714557600000L, desc.published.getTime());
        assertEquals("/publication/pub", desc.selfHref);
        // With no latestVersion link in the document, the parser fills it from the self link.
        assertEquals("/publication/pub", desc.links.get("latestVersion").href);
        assertEquals("/publication/pub/{entityType}/{entityName}", desc.links.get("getEntity").href);
        assertFalse(desc.isShell);

        // The topLevelContent link becomes a collection descriptor under the same key; built from
        // a link alone, it is a shell.
        CollectionDescriptor home = desc.topLevelContent.get("topLevelContent");
        assertEquals("/publication/pub/view/home;version=1", home.selfHref);
        assertEquals("urn:pub:view:home", home.entityId);
        assertEquals("home", home.name);
        assertTrue(home.isShell);
    }

    @Test
    public void collectionWithElementsGivesTypedElementsAndLinks() throws Exception {
        CollectionDescriptor desc = _parser.parseCollection(json("{'entityType': 'view', 'entityName': 'home',"
                + " 'openTo': 'browsePage', 'restrictedCollectionMap': {'k': 'v'},"
                + " '_links': {'self': {'href': '/v/home'}, 'layout': {'href': '/l/grid', 'entityId': 'urn:pub:layout:grid', 'entityName': 'grid'},"
                + "   'background': {'href': '/bg.png', 'downSamples': [{'width': 256, 'href': '/bg-256.png'}]}},"
                + " 'elements': {'totalNumberOfItems': 3, '_links': {'next': {'href': '/v/home/elements?page=2'}}, 'elements': ["
                + "   {'entityType': 'article', 'entityName': 'a1', 'title': 'First', 'accessState': 'protected',"
                + "    'productIds': ['p1'], 'modified': '2024-05-01T10:00:00.250Z',"
                + "    '_links': {'self': {'href': '/a/a1'}, 'cardTemplate': {'href': '/c/tall', 'entityName': 'tall'}, 'articleFolio': {'href': '/a/a1/manifest.xml'}}},"
                + "   {'entityType': 'collection', 'href': '/v/more', 'entityName': 'more',"
                + "    '_links': {'cardTemplate': {'href': '/c/wide', 'entityName': 'wide'}}},"
                + "   {'entityType': 'somethingNew', 'entityName': 'x'}]}}"));

        assertEquals("browsePage", desc.openTo);
        assertEquals("v", desc.restrictedCollectionMap.get("k"));
        // Down-sampled image links are kept in a map keyed by width, so width 256 gives its href.
        assertEquals("/bg-256.png", desc.links.get("background").downSamplesDescriptor.downSamples.get(256));
        // totalNumberOfItems keeps the server's count of 3 even though only two elements are
        // parsed.
        assertEquals(Integer.valueOf(3), desc.elements.totalNumberOfItems);
        assertEquals("/v/home/elements?page=2", desc.elements.links.get("next").href);
        // The element of unknown type somethingNew is dropped, leaving the article and the
        // collection.
        assertEquals(2, desc.elements.elements.size());

        ArticleDescriptor article = (ArticleDescriptor) desc.elements.elements.get(0);
        assertEquals("First", article.title);
        assertEquals("protected", article.accessState);
        assertEquals(Arrays.asList("p1"), article.productIds);
        assertEquals("/a/a1", article.selfHref);
        // Link fields other than href, such as entityName, go into the link's otherData map.
        assertEquals("tall", article.links.get("cardTemplate").otherData.get("entityName"));
        assertEquals("/a/a1/manifest.xml", article.links.get("articleFolio").href);
        // An element carrying its own self link is a full descriptor, not a shell.
        assertFalse(article.isShell);

        CollectionDescriptor more = (CollectionDescriptor) desc.elements.elements.get(1);
        // The collection element has no self link, so its top-level href becomes both the self
        // link and the latestVersion link, and it stays a shell.
        assertEquals("/v/more", more.selfHref);
        assertEquals("/v/more", more.links.get("latestVersion").href);
        assertTrue(more.isShell);

        // A layout descriptor built from a link is a shell carrying the link's href and entityId.
        LayoutDescriptor layout = _parser.linkToLayoutDescriptor(desc.links.get("layout"));
        assertEquals("/l/grid", layout.selfHref);
        assertEquals("urn:pub:layout:grid", layout.entityId);
        assertTrue(layout.isShell);
    }

    @Test
    public void articleDocumentGivesItsDescriptor() throws Exception {
        ArticleDescriptor desc = _parser.parseArticle(json("{'entityType': 'article', 'entityId': 'urn:pub:article:a1',"
                + " 'entityName': 'a1', 'version': '7', 'abstract': 'Long', 'keywords': ['k1', 'k2'], 'isAd': false,"
                + " 'hideFromBrowsePage': true, 'isTrustedContent': true,"
                + " '_links': {'self': {'href': '/a/a1;version=7'}, 'latestVersion': {'href': '/a/a1'},"
                + "   'contentUrl': {'href': '/a/a1/contents/'}, 'thumbnail': {'href': '/a/a1/thumb.png'}}}"));

        assertEquals("urn:pub:article:a1", desc.entityId);
        assertEquals("7", desc.version);
        // The document's abstract field fills longAbstract.
        assertEquals("Long", desc.longAbstract);
        assertEquals(Arrays.asList("k1", "k2"), desc.keywords);
        assertEquals(Boolean.FALSE, desc.isAd);
        assertEquals(Boolean.TRUE, desc.hideFromBrowsePage);
        assertEquals(Boolean.TRUE, desc.isTrustedContent);
        assertEquals("/a/a1;version=7", desc.selfHref);
        assertEquals("/a/a1", desc.links.get("latestVersion").href);
        assertEquals("/a/a1/contents/", desc.links.get("contentUrl").href);
        assertFalse(desc.isParsed);
    }

    @Test
    public void layoutCardTemplatesLinkGivesTemplateShells() throws Exception {
        LayoutDescriptor desc = _parser.parseLayout(json("{'entityType': 'layout', 'entityName': 'grid', 'cellsPerLine': 4,"
                + " 'backgroundColor': '#FF0000', 'backgroundOpacity': 0.5,"
                + " '_links': {'self': {'href': '/l/grid'}, 'cardTemplates': ["
                + "   {'href': '/c/tall', 'entityId': 'urn:pub:cardtemplate:tall', 'entityName': 'tall'}]}}"));

        assertEquals(Integer.valueOf(4), desc.cellsPerLine);
        // Colour and opacity are packed into one ARGB value: 0.5 times 255 is 127.5, which is cut
        // to 0x7F and placed above the red FF0000.
        assertEquals(Integer.valueOf(0x7FFF0000), desc.backgroundColor);
        @SuppressWarnings("unchecked")
        List<CardTemplateDescriptor> templates =
                (List<CardTemplateDescriptor>) desc.links.get("cardTemplates").otherData.get("cardTemplates");
        assertEquals(1, templates.size());
        assertEquals("tall", templates.get(0).name);
        assertEquals("/c/tall", templates.get(0).selfHref);
        assertTrue(templates.get(0).isShell);
    }

    @Test
    public void malformedDocumentsThrow() {
        // A top-level array, an elements field that is a number, an unclosed object, and an
        // unparseable modified date.
        String[] documents = { "[1, 2]", "{'elements': 3}", "{'entityName': 'x'", "{'elements': [], 'modified': 'yesterday'}" };
        for (String document : documents) {
            try {
                // Each must throw EntityDeliveryServiceParserException; any other exception
                // escapes and fails the test, and a successful parse fails through fail.
                _parser.parseElements(json(document));
                fail("Parsed " + document);
            } catch (EntityDeliveryServiceParserException expected) {
            }
        }
    }

    @Test
    public void tokenExpirationIsMeasuredOnTheServerClock() {
        ArticleDescriptor desc = new ArticleDescriptor();
        // The expiration is in seconds, as the expected results show.
        desc.edgeAuthTokenExpiration = 10_000L;
        // The device clock is 1000 s ahead of the server's.
        _parser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, 9_000_000L, 8_000_000L);
        // The second argument, 9 000 000 ms on the device clock, becomes the timestamp in seconds,
        // 9 000. The duration is the expiration less the third, server-clock argument in seconds:
        // 10 000 − 8 000 = 2 000.
        assertEquals(Long.valueOf(9_000L), desc.edgeAuthTokenTimestamp);
        assertEquals(Long.valueOf(2_000L), desc.edgeAuthTokenDuration);
    }
}
