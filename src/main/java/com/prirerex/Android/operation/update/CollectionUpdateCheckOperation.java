/*
 * Refreshes one filtered collection. It fetches the latest descriptor and decides whether cached
 * content visibility can be reused or must be fetched again. It then stores the descriptor's edge
 * auth token on the current backing collection and points the reference at the filtered collection
 * built from that descriptor. Dependencies go through CollectionDependencyHelper only when the
 * entity factory has no filtered collection for the descriptor yet. The reference's visibility
 * expiry timestamp is also written by CollectionVisibilityCheckOperation.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.ContentVisibilityResponse;
import com.prirerex.Android.entitlement.EdgeAuthToken;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.FilteredCollectionData;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/**
 * Operation for updating a filtered collection.
 * 
 */
public class CollectionUpdateCheckOperation extends EntityUpdateCheckOperation {

    @Inject
    CollectionDependencyHelper _helper;
    
    private UnversionedReference<FilteredCollection> _collection;
    private boolean _isTopLevelCollection;
    private boolean _forceVisibilityCheck;
    
    public CollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> reference, boolean isTopLevelCollection, boolean forceVisibilityCheck) {
        super(reference);
        _collection = reference;
        _isTopLevelCollection = isTopLevelCollection;
        _forceVisibilityCheck = forceVisibilityCheck;
    }
    
    @Override
    protected void doWork() throws Throwable {
        final FilteredCollection currentCollection = _collection.getCurrent();
        // Search collections are not refreshed: the operation returns without logging or changing
        // any state.
        if (currentCollection.isSearch()) {
            return;
        }
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(currentCollection));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Requested: %s", DpsLog.getName(currentCollection));

        // The cast requires the inherited getLatestVersion to return a CollectionDescriptor for
        // this entity. A null result is turned into a failure just below.
        CollectionDescriptor desc = (CollectionDescriptor) getLatestVersion();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(currentCollection));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Response: %s", DpsLog.getName(currentCollection));

        if (desc == null) {
            throw new Throwable("Get latest version did not produce a new descriptor.");
        }
        
        // Cached visibility is reused only when all of these hold: no check is forced, the latest
        // backing collection matches the descriptor, the expiry is still in the future, and
        // neither auto-update flag is set. For example, an expiry 1000 ms past now with everything
        // else unchanged keeps the cached map. Any single failing condition causes a fresh check.
        if(!_forceVisibilityCheck && _collection.getLatest().getEdsCollection().isSame(desc) && _collection.getVisibilityExpireTimestamp() > System.currentTimeMillis()
                && !_collection.shouldForceAutoUpdate() && !_collection.shouldTryAutoUpdate()) {
            // Accept previous visibility data and hash.
            FilteredCollectionData previousData = _collection.getLatest().getFilteredCollectionData();
            // If the latest entity has no filtered data, the descriptor keeps whatever visibility
            // response getLatestVersion left on it.
            if(previousData != null) {
                desc.contentVisibilityResponse = new ContentVisibilityResponse();
                desc.contentVisibilityResponse.contentVisibilityMap = previousData.getVisibilityMap();
                desc.contentVisibilityResponse.hash = previousData.getVisibilityHash();
            }
        }
        else {
            // Get restricted content visibility.
            desc.contentVisibilityResponse = _helper.checkRestrictedContentVisibility(desc);
            // The expiry is the response timestamp plus its duration, so a timestamp of 5000 and a
            // duration of 600 give 5600. A null response leaves the previous expiry in place.
            if(desc.contentVisibilityResponse != null) {
                _collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
            }
        }
        
        final Collection edsCollection = currentCollection.getEdsCollection();
        // The token is stored on the current backing collection, not the latest one, and is
        // persisted in the background before the new entity is built.
        edsCollection.setEdgeAuthToken(new EdgeAuthToken(desc.edgeAuthToken, desc.edgeAuthTokenTimestamp,
                desc.edgeAuthTokenDuration, desc.edgeAuthTokenScope));
        // Save new token
        edsCollection.backgroundPersist();
        
        // Only process dependencies when no filtered collection exists yet for this descriptor
        if (!_entityFactory.hasFilteredCollection(desc)) {
            // processDependencies reads desc.contentVisibilityResponse, so the visibility step
            // above has to run first.
            processDependencies(desc);
        }

        // Get the latest collection
        final FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);
        // Save new entity
        latestEntity.persist();
        // The new entity is persisted first. The reference is then pointed at it and marked
        // complete, and the reference itself is saved last.
        _collection.setLatest(latestEntity);
        _collection.setUpdateCompleted();

        _collection.persist();
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(currentCollection));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Done: %s", DpsLog.getName(currentCollection));
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        CollectionDescriptor cd = (CollectionDescriptor) newDesc;
        // The last argument is true when visibility data is missing, meaning there is either no
        // response or a response without a map.
        _helper.updateDependencies((CollectionDescriptor) newDesc, _collection.getCurrent(), _isTopLevelCollection, 
                cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
    }

    @Override
    public String getThreadDescription() {
        return _collection.toString();
    }
}
