/*
 * Refreshes only the content visibility of a filtered collection, without fetching a new version.
 * It builds a minimal descriptor from the current entity's id and self link, then asks
 * EntitlementService for visibility of the current entity's restricted content metadata. After
 * updating the reference's expiry timestamp, it points the reference at the filtered collection
 * the factory returns for that descriptor.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.CollectionDescriptor;

import javax.inject.Inject;

public class CollectionVisibilityCheckOperation extends EntityUpdateCheckOperation {
    
    @Inject
    EntitlementService _entitlementService;
    
    private UnversionedReference<FilteredCollection> _collection;
    
    public CollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> reference) {
        super(reference);
        _collection = reference;
    }
    
    @Override
    protected void doWork() throws Throwable {
        FilteredCollection currentEntity = _collection.getCurrent();
        
        CollectionDescriptor desc = new CollectionDescriptor();
        desc.entityId = currentEntity.getEntityId();
        desc.selfHref = currentEntity.getEdsCollection().getSelfHref();
        // The descriptor is marked as not sideloaded, and its other fields keep their defaults.
        desc.isSideloaded = false;
        
        desc.contentVisibilityResponse = _entitlementService.getContentVisibility(_collection.getCurrent().getRestrictedContentMetadataMap());
        if(desc.contentVisibilityResponse != null) {
            // The same expiry rule as CollectionUpdateCheckOperation applies: response timestamp
            // plus duration. A null response keeps the old expiry.
            _collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
        }
        FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);

        // Save new entity
        latestEntity.persist();
        _collection.setLatest(latestEntity);
        // Unlike CollectionUpdateCheckOperation, this operation neither calls setUpdateCompleted
        // nor stores an auth token.
        _collection.persist();
    }

    @Override
    public String getThreadDescription() {
        return _collection.toString();
    }

}
