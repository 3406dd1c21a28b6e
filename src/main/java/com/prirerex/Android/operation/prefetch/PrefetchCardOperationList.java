/*
 * Prefetches what a card shows, as three ordered list items: refresh a shell collection, refresh
 * offers, then update or refresh the first visible child. The items share mutable fields. Stage
 * 1's check stores the element name and whether it is a shell, and stage 2's check reads that
 * shell flag. Stage 3's check stores the visible child element, which its submitOperation then
 * dereferences, so each check has to run before its own submit and stage 1 before stage 2. When
 * the list ends in the COMPLETED state, triggerCompletion requests a shared resource update check
 * for the related collection.
 */
package com.prirerex.Android.operation.prefetch;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.OperationTaskType;
import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.operation.update.CollectionSharedResourceUpdateCheckOperationCreator;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

import java.io.FileNotFoundException;

/**
 * When operation starts we have a 3 stage prefetch:
 * 1) refresh shell Collection.
 * 2) refresh any shell Collection offers.
 * 3) refresh first item that should be visible in the Collection.
 * If it's an Article:
 * 3a) refresh the Article.
 * 3b) update/download/etc. shared resources (including services)
 */
public class PrefetchCardOperationList extends OperationList
{
    //region Data members ------------------------------------------------------
    private final int _hashCode;
    /**
     * The card being prefetched; every stage rereads its content element instead of caching it.
     */
    private final Card _card;
    /**
     * Used in stage 3 to build the article update list, and in completion to build the shared
     * resource update check creator.
     */
    private final OperationFactory _operationFactory;
    
    // We're going to be initializing these the first time we enter needsToPerformOperation.  That should
    // be in a non UI thread.
    private boolean _isShellCollection = false;
    /**
     * Null when the card has no visible child, and in that case stage 3's check returns false so
     * its submit never dereferences it.
     */
    private CollectionElement _visibleChildCollectionElement = null;
    /**
     * Stays null until stage 1's check runs, so log lines written before that show a null name.
     */
    private String _cardElementName = null;
    //endregion
    
    //region Constructor -------------------------------------------------------
    public PrefetchCardOperationList(final Card card, final OperationFactory operationFactory)
    {
        _card = card;
        _operationFactory = operationFactory;
        // Computed once so every log line from this list carries the same number, which separates
        // the output of prefetches running side by side.
        _hashCode = hashCode();
    }
    //endregion
    
    //region OperationList overrides -------------------------------------------
    /**
     * @see OperationList#getItems()
     */
    @Override
    protected OperationListItem[] getItems()
    {
        // Stage 1 only does work for a Collection that is still a shell; any other element type
        // logs its class name and is skipped.
        final OperationListItem refreshShellCollection = new OperationListItem()
        {
            
            @Override
            public boolean needsToPerformOperation()
            {
                // False by default, so a non-Collection element never gets refreshed in this
                // stage.
                boolean returnValue = false;
                final ContentElement element = _card.getContentElement();
                // Cached here so that the later stages' log lines can use the name without looking
                // it up again.
                _cardElementName = element.getName();
                if (element instanceof Collection)
                {
                    // Stage 2 reads this flag. For a non-Collection element it keeps its earlier
                    // value, which is initially false.
                    _isShellCollection = element.isShell();
                    if (!_isShellCollection)
                    {
                        DpsLog.v(DpsLogCategory.PREFETCH,
                            "%d(%s) Stage 1: Element is not a shell. Not refreshing.",
                            _hashCode,
                            _cardElementName);
                    }
                    returnValue = _isShellCollection;
                }
                else
                {
                    DpsLog.v(DpsLogCategory.PREFETCH,
                        "%d(%s) Stage 1: Element is not a Collection. Element is a %s. Not refreshing.",
                        _hashCode,
                        _cardElementName,
                        element.getClass().getSimpleName());
                }
                return returnValue;
            }
            
            @Override
            public Operation<OperationProgress> submitOperation()
                throws Operation.DoubleStartException, FileNotFoundException
            {
                DpsLog.v(DpsLogCategory.PREFETCH,
                    "%d(%s) Stage 1: Refreshing shell Collection \"%s\"",
                    _hashCode,
                    _cardElementName,
                    _cardElementName);
                // The refresh operation is returned as created and is not resumed here.
                return _card.getContentElement().refresh();
            }
        };
        
        // Stage 2 refreshes offers for shell collections, or otherwise only for Collections that
        // open to CONTENT_VIEW. For example, a non-shell collection with a different open-to value
        // returns false, and an Article card returns false because the instanceof check fails.
        final OperationListItem refreshCollectionOffers = new OperationListItem()
        {
            
            @Override
            public boolean needsToPerformOperation()
            {
                // True by default, so a shell found in stage 1 always gets its offers refreshed
                // without further checks.
                boolean returnValue = true;
                if (!_isShellCollection)
                {
                    final ContentElement element = _card.getContentElement();
                    returnValue = (element instanceof Collection) &&
                                  (((Collection)element).getOpenTo() == Collection.OpenTo.CONTENT_VIEW);
                    if (!returnValue)
                    {
                        DpsLog.v(DpsLogCategory.PREFETCH,
                            "%d(%s) Stage 2: Not refreshing offers. We only refresh offers on shell Collections or Collections that open to content.",
                            _hashCode,
                            _cardElementName);
                    }
                }
                return returnValue;
            }
            
            @Override
            public Operation<OperationProgress> submitOperation()
                throws Operation.DoubleStartException, FileNotFoundException
            {
                final ContentElement<?> element = _card.getContentElement();
                DpsLog.v(DpsLogCategory.PREFETCH,
                    "%d(%s) Stage 2: Refreshing shell Collection offers \"%s\"",
                    _hashCode,
                    _cardElementName,
                    element.getName());
                // As in stage 1, the operation is handed back to the list without being resumed.
                return element.refreshOffers();
            }
        };
        
        
        // Stage 3 finds the first child the reader would see, and returns true only if that child
        // is an Article that still needs updating or downloading, or is a shell.
        final OperationListItem prefetchVisibleChildElement = new OperationListItem()
        {
            
            @Override
            public boolean needsToPerformOperation()
            {
                final ContentElement cardContentElement = _card.getContentElement();
                if (cardContentElement instanceof Collection)
                {
                    final Collection collection = (Collection)cardContentElement;
                    if (collection.getOpenTo() == Collection.OpenTo.CONTENT_VIEW)
                    {
                        // For a collection that opens to content, the visible child is the first
                        // viewable element of the leading chunk, and a missing or empty chunk
                        // leaves it null.
                        ISignalingPagedChunk chunk = collection.getLeadingChunk();
                        _visibleChildCollectionElement = (chunk != null && !chunk.isEmpty()) ? chunk.getViewableElement(0) : null;
                    }
                    else
                    {
                        // When the collection doesn't open to content, the card's own collection
                        // element is treated as the visible one.
                        _visibleChildCollectionElement = _card.getCollectionElement();
                    }
                }
                else
                {
                    _visibleChildCollectionElement = _card.getCollectionElement();
                }
                
                if (_visibleChildCollectionElement != null)
                {
                    final ContentElement visibleChildContentElement = _visibleChildCollectionElement.getContentElement();
                    if (visibleChildContentElement instanceof Article)
                    {
                        final Article article = (Article)visibleChildContentElement;
                        // An Article needs work if it is still a shell, if its manifest XML isn't
                        // downloaded, or if no parsed manifest is available.
                        if (article.isShell() ||
                            !article.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML) ||
                            article.getManifest() == null)
                        {
                            return true;
                        }
                        
                        // Each shared resource is checked in its latest version, and the first one
                        // missing either its manifest JSON or its downloaded JSON part makes the
                        // stage run.
                        for (final DynamicContentSharedResource manifestServiceWrapper: article.getSharedResources())
                        {
                            final SharedResource sharedResource = manifestServiceWrapper.getSharedResource().getLatest();
                            if (sharedResource.getManifestJson() == null ||
                                !sharedResource.isDownloaded(SharedResource.DownloadPart.JSON))
                            {
                                return true;
                            }
                        }
                        
                        DpsLog.v(DpsLogCategory.PREFETCH,
                            "%d(%s) Stage 3: Article is updated and the manifest(s) are downloaded and parsed. Doing nothing. \"%s\"",
                            _hashCode,
                            _cardElementName,
                            article.getName());
                        // Reached only when the article and all of its shared resources are
                        // already downloaded and parsed.
                        return false;
                    }
                    else if (visibleChildContentElement.isShell())
                    {
                        // A non-Article child, such as a shell Collection, is refreshed only while
                        // it is a shell.
                        return true;
                    }
                    else
                    {
                        DpsLog.v(DpsLogCategory.PREFETCH,
                            "%d(%s) Stage 3: Not downloading anything for initial visible %s \"%s\". We only process Articles or shell Collections in this stage.",
                            _hashCode,
                            _cardElementName,
                            visibleChildContentElement.getClass().getSimpleName(),
                            visibleChildContentElement.getName());
                    }
                }
                else
                {
                    DpsLog.v(DpsLogCategory.PREFETCH,
                        "%d(%s) Stage 3: We do not have a visible collection element. Doing nothing.",
                        _hashCode,
                        _cardElementName);
                }
                // Covers both a child that is neither an Article nor a shell and a missing child.
                return false;
            }
            
            @Override
            public Operation<OperationProgress> submitOperation()
                throws Operation.DoubleStartException, FileNotFoundException
            {
                Operation operation;
                // This relies on the field set by the check just before, which is non-null
                // whenever that check returned true.
                final ContentElement visibleChildContentElement = _visibleChildCollectionElement.getContentElement();
                if (visibleChildContentElement instanceof Article)
                {
                    final Article article = (Article)_visibleChildCollectionElement.getContentElement();
                    DpsLog.v(DpsLogCategory.PREFETCH,
                        "%d(%s) Stage 3: Updating, downloading manifest(s), and/or parsing manifest(s) for article \"%s\"",
                        _hashCode,
                        _cardElementName,
                        article.getName());
                    // An Article gets a combined update and download operation list, built with
                    // the child's own collection and collection element.
                    operation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(
                        _visibleChildCollectionElement.getCollection(),
                        _visibleChildCollectionElement,
                        article,
                        true);
                }
                else
                {
                    DpsLog.v(DpsLogCategory.PREFETCH,
                        "%d(%s) Stage 3: Refreshing first item in the Collection. It is a shell \"%s\".",
                        _hashCode,
                        _cardElementName,
                        visibleChildContentElement.getName());
                    // Only non-Article shells reach this branch, because the check returns true
                    // for nothing else.
                    operation = visibleChildContentElement.refresh();
                }
                // Unlike stages 1 and 2, this operation is resumed here before it is returned.
                operation.resume();
                return operation;
            }
        };
        
        // The array order is the stage order, and it carries the shared-field dependencies
        // described in the class comment.
        final OperationListItem[] listItems = { refreshShellCollection,
                                                refreshCollectionOffers,
                                                prefetchVisibleChildElement };
        return listItems;
    }
    //endregion
    
    //region OperationList overrides -------------------------------------------
    /**
     * If this list completes successfully, schedules a shared resource update check
     * for the {@link Collection} the card opens to content with, or otherwise for the
     * {@link Collection} of the card's {@link CollectionElement}.
     */
    @Override
    protected void triggerCompletion() throws OperationException
    {
        // The base completion runs first, and the state is read only after it.
        super.triggerCompletion();
        
        // If PrefetchCardOperationList finished successfully, check for all shared resources within collection
        if (getState() == OperationState.COMPLETED)
        {
            // The same open-to rule as stage 3 decides the collection, so the update check covers
            // the collection whose content was prefetched.
            Collection collection = null;
            final ContentElement cardContentElement = _card.getContentElement();
            if (cardContentElement instanceof Collection
                && ((Collection)cardContentElement).getOpenTo() == Collection.OpenTo.CONTENT_VIEW)
            {
                collection = (Collection)cardContentElement;
                
            }
            else
            {
                // For a card that doesn't open to content, the collection containing the card's
                // collection element is used.
                collection = _card.getCollectionElement().getCollection();
            }
            // A null collection skips the request without any error.
            if (collection != null)
            {
                // The request is keyed by task type and collection, and the creator builds the
                // check later with the same factory.
                _operationManager.requestOperation(
                    OperationTaskType.COLLECTION_SHARED_RESOURCE_UPDATE_CHECK,
                    collection,
                    new CollectionSharedResourceUpdateCheckOperationCreator(collection, _operationFactory),
                    false);
            }
        }
    }
    //endregion
}
