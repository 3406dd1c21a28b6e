/*
 * Stores articles through EntityFactory, persisting each, and asks DatabaseUtils for the latest
 * article with a given name. The answer is the stored version with the latest published date among
 * articles of that name only. Shells are included by default and left out when the flag is false.
 */
package com.prirerex.Android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.vo.ArticleDescriptor;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    private final EntityFactory _entityFactory = MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class);
    private final DatabaseUtils _databaseUtils = new DatabaseUtils();

    /**
     * Stores one version of a named article; name and version make up its self link, and published
     * is in epoch milliseconds.
     */
    private Article stored(String name, String version, long published, boolean isShell) throws Exception {
        ArticleDescriptor desc = new ArticleDescriptor();
        desc.selfHref = "/publication/pub/article/" + name + ";version=" + version;
        desc.entityId = "urn:pub:article:" + name;
        desc.name = name;
        desc.version = version;
        desc.published = new Date(published);
        desc.isShell = isShell;
        Article article = _entityFactory.getOrCreateArticle(desc);
        article.persist();
        return article;
    }

    @Test
    public void latestArticleByNameIsTheLastPublishedVersion() throws Exception {
        stored("intro", "1", 1000L, false);
        Article second = stored("intro", "2", 2000L, false);
        // A later article under another name must not win for "intro".
        stored("other", "1", 3000L, false);

        assertEquals(second.getId(), _databaseUtils.getLatestArticleByName("intro").getId());
        // A name with no stored article gives null.
        assertNull(_databaseUtils.getLatestArticleByName("missing"));

        // A newer shell counts only when shells are asked for.
        Article shell = stored("intro", "3", 4000L, true);
        assertEquals(shell.getId(), _databaseUtils.getLatestArticleByName("intro").getId());
        // With shells left out, version 2, published at 2000, is the latest again.
        assertEquals(second.getId(), _databaseUtils.getLatestArticleByName("intro", false).getId());
    }
}
