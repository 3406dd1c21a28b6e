package com.prirerex.Android.collectionview.controller;

import android.graphics.Rect;
import android.net.Uri;

import com.prirerex.Android.articlemodel.HtmlAsset;
import com.prirerex.Android.articlemodel.LayoutType;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ArticleScrollPosition;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.enums.AccessState;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.vo.DynamicContentManifestDescriptor;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleViewUtils {

    public enum DirectoryType {ARTICLE_COLLECTION, FOLIO_ARTICLE, JUPITER_ARTICLE, NONE};

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    public ArticleViewUtils() {
    }

    /**
     * Determines if given ContentElement is an html-rendered type of Article.
     * @param contentElement
     * @return boolean indicating if this is an html-rendered Article
     */
    public boolean isHtmlArticle(ContentElement<?> contentElement) {
        return isJupiterHtmlArticle(contentElement) || isLegacyHtmlArticle(contentElement);
    }

    public boolean isJupiterHtmlArticle(ContentElement<?> contentElement){
        boolean result = false;
        if(contentElement instanceof Article){
            Article article = (Article) contentElement;
            // PhoneGap-served articles count as HTML whatever their manifest says. A null manifest
            // means false.
            if(article.isServedFromPhoneGap()){
                result = true;
            }
            else{
                DynamicContentManifestDescriptor manifest = article.getManifest();
                if(manifest != null && manifest.isHtmlIndexType())
                    result = true;
            }
        }
        return result;
    }

    /**
     * Determines if given ContentElement is an Article made of a single html tile.
     * @param contentElement
     * @return boolean indicating if this is a legacy html-rendered Article
     */
    public boolean isLegacyHtmlArticle(ContentElement<?> contentElement) {
        boolean result = false;
        if(contentElement instanceof Article) {
            List<Tile> tiles = ((Article) contentElement).getTiles();
            // Exactly one tile, and that tile must be an HtmlAsset; zero or several tiles give
            // false.
            result = tiles.size() == 1 && (tiles.get(0).content instanceof HtmlAsset);
        }

        return result;
    }

    public Uri getDynamicContentHtmlUri(DynamicContent dynamicContent) {
        Uri fileUri = null;
        // Resolution order: the PhoneGap content href, then a text/html manifest index under the
        // content root, then a single HtmlAsset tile's source. Otherwise null.
        if (dynamicContent instanceof  Article && ((Article)dynamicContent).isServedFromPhoneGap()) {
            fileUri = Uri.parse(dynamicContent.getContentHref());
        } else {
            DynamicContentManifestDescriptor manifest = dynamicContent.getManifest();
            if (manifest != null && "text/html".equals(manifest.indexType)) {
                File indexFile = new File(dynamicContent.getRoot(), manifest.indexHRef);
                fileUri = Uri.fromFile(indexFile);
            } else if (dynamicContent instanceof  Article){
                List<Tile> tiles = ((Article) dynamicContent).getTiles();
                if (tiles.size() == 1 && (tiles.get(0).content instanceof HtmlAsset)) {
                    File indexFile = new File(dynamicContent.getRoot(), tiles.get(0).content.source);
                    fileUri = Uri.fromFile(indexFile);
                }
            }
        }
        return fileUri;
    }


    /*
     * Checks whether the given sideloaded content is an Article or Article Collection, or otherwise.
     * Also checks whether a Folio Article is included.
     */
    public DirectoryType getSideloadedDirectoryType(File root) {
        boolean bHasJupiterArticleManifest = false;
        boolean bHasFolioArticleManifest = false;
        boolean bHasSubFolioArticleManifest = false;
        boolean bHasSubJupiterArticleManifest = false;

        // listFiles gives null when root is not a readable directory; with no flags set the result
        // is then NONE.
        File[] filesList = root.listFiles();

        if (filesList != null) {
            for (File nextFile : filesList) {
                if (nextFile != null) {
                    // Names match case-insensitively, so "MANIFEST.XML" also counts.
                    if ("manifest.xml".compareToIgnoreCase(nextFile.getName()) == 0) {
                        bHasJupiterArticleManifest = true;
                    }
                    else if ("Folio.xml".compareToIgnoreCase(nextFile.getName()) == 0) {
                        bHasFolioArticleManifest = true;
                    }
                    else if (nextFile.isDirectory()) {

                        // Only check the second level directories, e.g. /root/some/folder, /root/another/folder, not any deeper
                        File[] subFilesList = nextFile.listFiles();

                        if (subFilesList != null) {
                            for (File nextSubFile : subFilesList) {
                                if (nextSubFile != null) {
                                    if (!bHasSubFolioArticleManifest && "Folio.xml".compareToIgnoreCase(nextSubFile.getName()) == 0) {
                                        bHasSubFolioArticleManifest = true;
                                    }
                                    else if (!bHasSubJupiterArticleManifest && "manifest.xml".compareToIgnoreCase(nextSubFile.getName()) == 0) {
                                        bHasSubJupiterArticleManifest = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A root-level manifest.xml decides the type before any Folio.xml is considered.
        if (bHasJupiterArticleManifest) { // If there's a Jupiter article (Package) manifest ...
            return DirectoryType.JUPITER_ARTICLE;
        }
        else {
            // A root Folio.xml counts as a single article only when no subfolder also holds one.
            // Otherwise the folder is treated as a collection.
            if (bHasFolioArticleManifest && !bHasSubFolioArticleManifest) { // If there's a Folio article manifest ...
                return DirectoryType.FOLIO_ARTICLE;
            }
            else if (bHasSubJupiterArticleManifest || (bHasFolioArticleManifest && bHasSubFolioArticleManifest)) { // If there are Jupiter (Package) manifests under subfolders, or Folio articles ...
                return DirectoryType.ARTICLE_COLLECTION; // ... interpret as sideloaded directories of articles, i.e. a collection.
            }
            else {
                return DirectoryType.NONE;
            }
        }
    }

    public boolean needsUpdateOperation(Article article, Collection parent) {
        // Because of short-circuiting, the entitlement check (and any background refresh it
        // starts) runs only when no plain refresh is needed.
        return needsRefresh(article) || (needsSynchronousEntitlementRefresh(parent, article) && needsEntitlementRefresh(article));
    }

    public boolean needsRefresh(ContentElement contentElement){
        return (contentElement.isShell() && !contentElement.isSideloaded()); //We will only refresh Articles that are shells and not sideloaded
    }

    public boolean needsEntitlementRefresh(ContentElement contentElement){
        if(contentElement instanceof Collection){
            // The argument is true when offline, so entitlement is judged without the network
            // then.
            return !contentElement.isEntitled(!_networkUtils.isOnline());
        }
        else if(contentElement instanceof Article){
            return !contentElement.isSideloaded() &&
                    ((Article) contentElement).getAccessState() != AccessState.FREE &&
                    !contentElement.isEntitled(!_networkUtils.isOnline());
        }
        // Only Collection and Article are supported; any other element, null included, ends in
        // this exception.
        throw new IllegalArgumentException("Unexpected ContentElement " + contentElement);
    }

    /**
     * Returns true only when the parent lacks entitlement and the article is not free. For a free
     * article it starts a background refresh of the parent's entitlements and returns false, so
     * the caller is not blocked.
     */
    public boolean needsSynchronousEntitlementRefresh(final Collection parent, Article article) {
        if(!parent.hasEntitlement()) {
            if (article.getAccessState() == AccessState.FREE) {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Asynchronously updating collection entitlements for %s", parent.getId());
                _executor.execute(new Runnable() {
                    @Override public void run() {
                        parent.refreshEntitlements();
                    }
                });
            }
            else {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates a pixel offset for the ScrollView within an Article. This value will either be
     * calculated from a fractional offset or from an exact pixel value, whichever is stored in the
     * CollectionElement's ArticlePosition.
     *
     * @param collectionElement The article's collection element and position
     * @param article The article that the collection element is parented in
     * @param unscaledPageDividerHeight The unscaled page divider -- drawn in between pages in a
     *                                      vertical layout
     */
    public int calculateArticleOffset(CollectionElement collectionElement, Article article, final int unscaledPageDividerHeight) {
        // Null inputs, a missing scroll position or an article with no tiles all give offset 0.
        if (collectionElement == null || article == null) {
            return 0;
        }

        ArticleScrollPosition scrollPosition = (ArticleScrollPosition) collectionElement.getScrollPosition();
        List<Tile> tiles = article.getTiles();

        if (scrollPosition == null || tiles.isEmpty()) {
            return 0;
        }

        // Only this scroll-position option takes the recalculating branch below; any other option
        // returns the stored pixel offset unchanged.
        boolean isHorizontalArticle = article.getLayoutPolicy() == LayoutType.HORIZONTAL;

        // If the ScrollPosition has its pixelOffset set to a forced recalculation, we need to
        // calculate it from either the fractional (percentage) offset or the focus index.
        if (scrollPosition.getOptions() == ArticleScrollPosition.ScrollPositionOptions.FORCE_RECALCULATE_PIXELOFFSET) {
            int position;
            double temp = scrollPosition.getFractionOffset();

            // For a percentage we convert the fractional offset into a pixel offset, then compare
            // that sequentially to the tile bounds for the article to find the tile and the
            // fraction within it.
            if (scrollPosition.isPercentage()) {
                int totalPixelCount = 0;
                position = 0;

                for (Tile tile : tiles) {
                    totalPixelCount += isHorizontalArticle ? tile.bounds.width() : tile.bounds.height();
                }

                // The fraction offset is a percentage of the summed tile sizes along the scroll
                // axis. For example, vertical tiles 1000 and 500 high at 80 give 1200 px, which
                // the next loop maps to position 1 and temp 0.4 (200 of 500).
                double pixelCount = temp / 100.0 * totalPixelCount;

                for (Tile tile : tiles) {
                    int count = isHorizontalArticle ? tile.bounds.width() : tile.bounds.height();
                    double differential = pixelCount - count;

                    // The loop breaks at the first tile that holds the remaining pixels. If it
                    // never breaks, as above 100 percent, position ends at tiles.size() and the
                    // clamp below moves it to the last tile.
                    if (differential <= 0) {
                        temp = pixelCount / count;
                        break;
                    }
                    else {
                        pixelCount = differential;
                    }

                    position++;
                }
            }

            // Otherwise, we'll use the focus index.
            else {
                // In this path temp keeps the raw fraction offset and is used unchanged as the
                // multiplier of the chosen tile's size.
                position = scrollPosition.getFocusIndex();
            }

            // Clamp the position to the tile range, resetting the offset when it was out of range.
            if (position == -1 || position >= tiles.size()) {
                position = tiles.size() - 1;
                temp = 0;
            }
            else if (position < 0){
                position = 0;
                temp = 0;
            }

            Rect tileBounds = tiles.get(position).bounds;

            if (isHorizontalArticle) {
                return tileBounds.left + (int) Math.round(tileBounds.width() * temp);
            }
            else
            {
                // Vertical layouts add one page divider per preceding tile. For example, position 3
                // with a divider of 10 adds 30.
                return tileBounds.top + (int) Math.round(tileBounds.height() * temp ) + (position * (unscaledPageDividerHeight));
            }
        }

        // If we currently have a pixel offset, just use it.
        else {
            return scrollPosition.getPixelOffset();
        }
    }
}
