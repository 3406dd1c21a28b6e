/*
 * Builds the list of conditional refresh steps that OperationList runs for one piece of dynamic
 * content. Each OperationListItem pairs a needsToPerformOperation check, answered by the injected
 * ArticleViewUtils, with a submitOperation call that starts the matching refresh operation.
 * Non-article content gets only a metadata refresh. Articles also get refreshes for collection
 * entitlements, article product ids and article entitlements. The checks call _articleViewUtils,
 * so the adapter must inject members before getItems' items are evaluated.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class DynamicContentUpdateOperationList extends OperationList {

    /**
     * Set by the inject adapter; it stays null until injection, and every item check dereferences
     * it.
     */
    @Inject ArticleViewUtils _articleViewUtils;

    private final DynamicContent _dynamicContent;
    private final Collection _collection;

    /**
     * The content and its owning collection are stored as given, with no null check; getItems and
     * getThreadDescription read them later.
     */
    public DynamicContentUpdateOperationList(DynamicContent dynamicContent,
                                             Collection collection) {
        _collection = collection;
        _dynamicContent = dynamicContent;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem[] items;

        // Submits a metadata refresh only when needsRefresh reports the content is stale; the
        // returned operation is whatever DynamicContent.refresh starts.
        OperationListItem refresh = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _articleViewUtils.needsRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Updating article metadata for %s",
                        _dynamicContent.getId());

                return _dynamicContent.refresh();
            }
        };

        // If it's not an article, no need to check if collection or article entitlements are expired
        if (!(_dynamicContent instanceof Article)) {
            // Non-article content only needs its metadata refreshed.
            items = new OperationListItem[] { refresh };
        } else {
            OperationListItem refreshCollectionEntitlements = new OperationListItem() {

                @Override
                public boolean needsToPerformOperation() {
                    // The cast is safe because this branch runs only when _dynamicContent is an
                    // Article.
                    return _articleViewUtils.needsSynchronousEntitlementRefresh(_collection, (Article)_dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating collection entitlements for %s",
                            _collection.getId());
                    return _collection.refreshEntitlements();
                }

            };

            // This is the only item that overrides isFailureTerminal, returning false, so a failed
            // product-id refresh is reported as non-terminal.
            OperationListItem refreshArticleProductIds = new OperationListItem() {

                @Override
                public boolean needsToPerformOperation() {
                    // Runs only when both the collection and the article need an entitlement
                    // refresh; the article-entitlements item below uses the same condition.
                    return _articleViewUtils.needsEntitlementRefresh(_collection)
                            && _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article product ids for %s",
                            _dynamicContent.getId());
                    return ((Article) _dynamicContent).refreshProductIds();
                }

                @Override
                public boolean isFailureTerminal() {
                    return false;
                }
            };

            OperationListItem refreshArticleEntitlements = new OperationListItem() {

                @Override
                public boolean needsToPerformOperation() {
                    return _articleViewUtils.needsEntitlementRefresh(_collection)
                            && _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article entitlements for %s",
                            _dynamicContent.getId());
                    return _dynamicContent.refreshEntitlements();
                }
            };

            // The metadata refresh comes first, followed by collection entitlements, then product
            // ids, then article entitlements.
            items = new OperationListItem[] {
                    refresh,
                    refreshCollectionEntitlements,
                    refreshArticleProductIds,
                    refreshArticleEntitlements
            };
        }

        return items;
    }

    @Override
    public String getThreadDescription() {
        // The content id labels the thread that runs this list.
        return _dynamicContent.getId();
    }
}
