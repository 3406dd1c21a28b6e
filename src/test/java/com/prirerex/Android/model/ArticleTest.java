/*
 * Robolectric tests of Article persistence through the application's object graph. EntityFactory
 * turns an ArticleDescriptor into an Article, which is persisted; the Article model cache is then
 * cleared and the article is read back through its DAO so every field can be compared. A second
 * test covers a sideloaded descriptor that carries its own root folder. The descriptor helper
 * returns a fresh object on each call, so changes one test makes never reach another.
 */
package com.prirerex.Android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.model.enums.AccessState;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.persistence.ModelObjectCache;

import java.util.Arrays;
import java.util.HashMap;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An article made by the EntityFactory from a delivered descriptor, stored in its table and read
 * back from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Wraps an href in a LinkDescriptor; only href is set.
     */
    private static LinkDescriptor link(String href) {
        LinkDescriptor link = new LinkDescriptor();
        link.href = href;
        return link;
    }

    private static ArticleDescriptor descriptor() {
        ArticleDescriptor desc = new ArticleDescriptor();
        desc.selfHref = "/publication/pub1/article/intro;version=3";
        desc.entityId = "urn:pub1:article:intro";
        desc.name = "intro";
        desc.version = "3";
        desc.title = "Introduction";
        // Given as the string "metered" and expected back as AccessState.METERED after the reload.
        desc.accessState = "metered";
        desc.hideFromBrowsePage = true;
        desc.articleText = "Once upon a time";
        desc.isTrustedContent = true;
        desc.adType = "static";
        desc.productIds = Arrays.asList("p1", "p2");
        desc.links = new HashMap<>();
        // The folio link becomes the manifest href and the contents link the content href, as the
        // assertions below check.
        desc.links.put("articleFolio", link("/publication/pub1/article/intro;version=3/folio/"));
        desc.links.put("contentUrl", link("/publication/pub1/article/intro;version=3/contents/"));
        return desc;
    }

    @Test
    public void factoryPersistsAnArticleThatReadsBackWithItsFields() throws Exception {
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        EntityFactory factory = graph.get(EntityFactory.class);
        ArticleDescriptor desc = descriptor();

        // hasEntity is checked both before and after persist(), so creating the article alone must
        // not store it.
        assertFalse(factory.hasEntity(desc));
        Article created = factory.getOrCreateArticle(desc);
        // The id is the type name, the separator "::::" and the self href:
        // "Article::::/publication/pub1/article/intro;version=3".
        assertEquals("Article::::" + desc.selfHref, created.getId());
        assertFalse(created.isInstalled());
        created.persist();
        assertTrue(factory.hasEntity(desc));

        // Dropping the cached instance makes the DAO build the article from its row.
        graph.get(ModelObjectCache.class).clear(Article.class);
        Article loaded;
        // The lock is held for the whole query, so it cannot interleave with other code that
        // synchronizes on Article.DATABASE_LOCK.
        synchronized (Article.DATABASE_LOCK) {
            loaded = Article.getDao().queryForId(created.getId());
        }

        assertNotNull(loaded);
        // A different instance proves the values below came from the stored row and not from the
        // cache.
        assertNotSame(created, loaded);
        assertEquals("intro", loaded.getName());
        assertEquals("3", loaded.getVersion());
        assertEquals("urn:pub1:article:intro", loaded.getEntityId());
        assertEquals("Introduction", loaded.getTitle());
        assertEquals(AccessState.METERED, loaded.getAccessState());
        assertTrue(loaded.hideFromBrowsePage());
        assertEquals("Once upon a time", loaded.getArticleText());
        assertTrue(loaded.isTrusted());
        assertEquals("static", loaded.getAdType());
        assertEquals(Arrays.asList("p1", "p2"), loaded.getProductIds());
        assertEquals("/publication/pub1/article/intro;version=3/folio/", loaded.getManifestHref());
        assertEquals("/publication/pub1/article/intro;version=3/contents/", loaded.getContentHref());
        // The storage id and both roots must match the created article's, and the root path must
        // end with the storage id, so the folder is named after that id.
        assertEquals(created.getLocalStorageId(), loaded.getLocalStorageId());
        assertEquals(created.getRoot(), loaded.getRoot());
        assertEquals(created.getTempRoot(), loaded.getTempRoot());
        assertTrue(loaded.getRoot().getPath().endsWith(created.getLocalStorageId()));
        // The article xml is parsed again after loading: nothing of it is stored.
        assertFalse(loaded.isParsed());
        assertTrue(loaded.getTiles().isEmpty());
        assertNull(loaded.getManifest());

        // Asking the factory again gives the stored article, not a new one.
        assertEquals(created.getLocalStorageId(), factory.getOrCreateArticle(desc).getLocalStorageId());
    }

    @Test
    public void sideloadedArticleKeepsItsFolderAndCountsAsDownloaded() {
        EntityFactory factory = MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class);
        ArticleDescriptor desc = descriptor();
        // A sideloaded descriptor brings its own root, and the article must use that folder
        // unchanged.
        desc.isSideloaded = true;
        desc.root = new java.io.File("/sdcard/sideload/intro");

        Article article = factory.getOrCreateArticle(desc);

        assertEquals(desc.root, article.getRoot());
        // Without being persisted, such an article already counts as installed and as downloaded
        // for both the manifest XML and the shared resource parts.
        assertTrue(article.isInstalled());
        assertTrue(article.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML, DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS));
    }
}
