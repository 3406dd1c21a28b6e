/*
 * Builds one pinning step per dynamic banner found in a collection, so pinning also brings each
 * banner and its shared resources up to date. getItems walks every chunk of the collection and its
 * elements in order, and wraps each DynamicBanner in an OperationListItem. When an item is asked,
 * it checks whether the banner, its manifest or any shared resource still needs work. When
 * submitted, it starts the factory's update-and-download operation for that banner and returns it.
 * The two services are injected into the package-private fields after construction, and only the
 * items read them.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionDynamicBannersOperationList extends OperationList
{
    @Inject
    OperationFactory _operationFactory;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    /**
     * Collection whose chunks are scanned; its id also serves as the thread description.
     */
    private final Collection _collection;

    public PinCollectionDynamicBannersOperationList(Collection collection)
    {
        _collection = collection;
    }

    @Override
    protected OperationListItem[] getItems()
    {
        final List<OperationListItem> operationListItems = new ArrayList<OperationListItem>();

        for (ISignalingPagedChunk chunk : _collection.getChunks().getChunks())
        {
            for (final CollectionElement collectionElement : chunk.getElementsClone())
            {
                ContentElement contentElement = collectionElement.getContentElement();

                // Elements whose content is not a DynamicBanner get no item, so a collection
                // without banners yields an empty array.
                if (contentElement instanceof DynamicBanner)
                {
                    final DynamicBanner banner = (DynamicBanner) contentElement;

                    operationListItems.add(new OperationListItem()
                    {
                        @Override
                        public boolean needsToPerformOperation()
                        {
                            // The short-circuit order matters: shared resources are read from the
                            // manifest only once the banner is installed and its manifest needs no
                            // update. Example: a banner is installed with a current manifest and
                            // two shared resources, and the second one's latest version is not
                            // installed; the loop then returns true on the second resource.
                            if (!banner.isInstalled() || _sharedResourceUtils.shouldUpdateManifestJson(banner))
                            {
                                return true;
                            }

                            for (DynamicContentSharedResource dcsr : banner.getManifestJson().sharedResourcesMap.values())
                            {
                                UnversionedReference<SharedResource> unversionedSharedResource = dcsr.getSharedResource();
                                SharedResource versionedSharedResource = unversionedSharedResource.getLatest();

                                if (!versionedSharedResource.isInstalled()) return true;
                            }

                            return false;
                        }

                        @Override
                        public Operation<OperationProgress> submitOperation() throws Exception
                        {
                            // The operation is started here and returned; besides the banner, it
                            // receives the whole collection and the element that holds the banner.
                            Operation<OperationProgress> operation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, collectionElement, banner, false);
                            operation.start();
                            return operation;
                        }
                    });
                }
            }
        }

        OperationListItem[] result = new OperationListItem[operationListItems.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = operationListItems.get(i);
        }

        return result;
    }

    @Override
    public String getThreadDescription()
    {
        return _collection.getId();
    }
}
