package com.prirerex.Android.model;

import com.prirerex.Android.entitlement.EdgeAuthToken;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.pinning.ClearPinFlagsOperation;
import com.prirerex.Android.operation.pinning.PinCollectionPagedChunksOperation;
import com.prirerex.Android.operation.pinning.SetPinInProgressOperation;
import com.prirerex.Android.operation.pinning.SetPinnedOperation;
import com.prirerex.Android.operation.pinning.SetPinnedWithErrorOperation;
import com.prirerex.Android.operation.pinning.UnpinCollectionOperation;
import com.prirerex.Android.operation.refresh.EntityRefreshOperation;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A view of a Collection (the "EDS collection", as delivered) through a content visibility map:
 * its chunks hide the elements the map marks invisible, and its card matrix is laid out from what
 * remains. The view has no table of its own. Its pin state, download flags and storage live in a
 * FilteredCollectionData row under the same id; everything else is read from the EDS collection,
 * whose changes are passed on through this view's changed signal.
 */
public class FilteredCollection extends Collection implements Purgeable {

    public enum PinState {
        /**
         * Masks are distinct powers of two. NONE is 0; the states replace one another.
         */
        NONE(0), PIN_IN_PROGRESS(1), PINNED(2), PINNED_WITH_ERROR(4), PIN_IN_PROGRESS_SILENT(8);

        public final int mask;

        private PinState(int mask) {
            this.mask = mask;
        }
    }

    public enum DownloadPart {
        /**
         * Masks are distinct powers of two so several can be ORed into one int. NOTHING is 0 and
         * cannot be set as a bit.
         */
        NOTHING(0), DOWNLOAD_INITIATED(1), BROWSE_PAGE(2), PURGE_IN_PROGRESS(4);

        public final int mask;

        private DownloadPart(int mask) {
            this.mask = mask;
        }
    }

    /**
     * The id of the view of a collection descriptor: "FilteredCollection::::" + selfHref, followed
     * by "::::" + the visibility hash, or "NO_HASH" when the descriptor has none. The part after the first
     * delimiter is the EDS collection's selfHref, as Collection.getCollectionIdFromFilteredCollectionId
     * expects.
     */
    public static String generateId(CollectionDescriptor descriptor) {
        String hash = descriptor.isFilterable() ? descriptor.contentVisibilityResponse.hash : null;
        return FilteredCollection.class.getSimpleName() + "::::" + descriptor.selfHref + "::::"
            + (hash == null ? "NO_HASH" : hash);
    }

    private final Collection _edsCollection;
    private final FilteredCollectionData _data;

    private final Object _stateChangingOperationLock = new Object();
    private final Object _filteredChunksLock = new Object();
    private IChunkList _filteredChunks = null;

    /**
     * Passes the EDS collection's changes on to this view's listeners.
     */
    private final Signal.Handler<List<PropertyChange<Collection>>> _edsChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> changes) {
            _changedSignal.dispatch(changes);
        }
    };

    public FilteredCollection(Collection edsCollection, FilteredCollectionData data) {
        super();
        _edsCollection = edsCollection;
        _data = data;
        _id = data.getCollectionId();
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        _edsCollection.getChangedSignal().add(_edsChangedHandler);
    }

    @Override
    public String getType() {
        return FilteredCollection.class.getSimpleName();
    }

    /**
     * The unfiltered collection as the delivery service gave it.
     */
    public Collection getEdsCollection() {
        return _edsCollection;
    }

    public FilteredCollectionData getFilteredCollectionData() {
        return _data;
    }

    /**
     * The chunks of the EDS collection, each showing only the elements that the visibility map
     * does not hide.
     */
    @Override
    public IChunkList getChunks() {
        synchronized (_filteredChunksLock) {
            if (_filteredChunks == null) {
                _filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks) _edsCollection.getChunks(),
                        _data.getVisibilityMap(), _signalFactory);
            }
            return _filteredChunks;
        }
    }

    /**
     * The EDS collection takes the new chunks, and this view wraps them on next use.
     */
    @Override
    public void setSideloadedCollectionElements(List<CollectionElement> collectionElements) {
        _edsCollection.setSideloadedCollectionElements(collectionElements);
        synchronized (_filteredChunksLock) {
            _filteredChunks = null;
        }
    }

    /**
     * A refresh updates the EDS collection.
     */
    @Override
    public EntityRefreshOperation refresh() {
        return _edsCollection.refresh();
    }

    /**
     * Writes the EDS collection and this view's data.
     */
    @Override
    public void persist() throws SQLException {
        _edsCollection.persist();
        _data.persist();
    }

    // --------------------------- pin state and downloads ---------------------------

    /**
     * NONE is set only when no other state is; any other state is set when its bit is.
     */
    public boolean isPinStateSet(PinState pinState) {
        int current = _data.getPinState();
        return pinState == PinState.NONE ? current == PinState.NONE.mask : (current & pinState.mask) != 0;
    }

    /**
     * Replaces the pin state, dispatching the change as "pinState".
     */
    public void setPinState(ModificationKey modificationKey, Object source, PinState pinState) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        int oldValue = _data.getPinState();
        if (oldValue != pinState.mask) {
            _data.setPinState(pinState.mask);
            _changedSignal.dispatch(PropertyChange.<Collection>createList(this, "pinState", oldValue, pinState.mask, source));
        }
    }

    /**
     * Every listed part must be present. NOTHING returns true at once when the mask is 0 and is
     * skipped otherwise.
     */
    public boolean isDownloaded(DownloadPart... downloadPart) {
        if (downloadPart.length == 0) throw new IllegalArgumentException("Must specify at least one part");
        int flags = _data.getDownloadFlags();
        for (DownloadPart part : downloadPart) {
            if (part == DownloadPart.NOTHING) {
                if (flags == 0) return true;
            } else if ((flags & part.mask) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parts are applied in order. NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS replace the
     * whole mask, while BROWSE_PAGE adds its bit, dropping a pending purge first.
     */
    public void setDownloaded(ModificationKey modificationKey, DownloadPart... downloadPart) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        synchronized (_data) {
            int flags = _data.getDownloadFlags();
            for (DownloadPart part : downloadPart) {
                if (part == DownloadPart.BROWSE_PAGE) {
                    if ((flags & DownloadPart.PURGE_IN_PROGRESS.mask) != 0) {
                        flags = DownloadPart.NOTHING.mask;
                    }
                    flags |= part.mask;
                } else {
                    flags = part.mask;
                }
            }
            if (flags != _data.getDownloadFlags()) {
                _data.setDownloadFlags(flags);
            }
        }
    }

    @Override
    public File getRoot() {
        return _data.getRoot();
    }

    public File getTempRoot() {
        return _data.getTempRoot();
    }

    @Override
    public String getLocalStorageId() {
        return _data.getLocalStorageId();
    }

    @Override
    public long getLastAccessedTime() {
        return _data.getLastAccessedTime();
    }

    @Override
    public void setLastAccessedTime(ModificationKey modificationKey, long lastAccessedTime) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        if (_data.getLastAccessedTime() != lastAccessedTime) {
            _data.setLastAccessedTime(lastAccessedTime);
        }
    }

    // --------------------------- pinning operations ---------------------------
    // Each reuses the current operation of its kind, or makes a new one that the caller starts.

    public ClearPinFlagsOperation getOrCreateClearPinFlagsOperation() {
        synchronized (_stateChangingOperationLock) {
            Operation<?> operation = getCurrentStateChangingOperation();
            return operation instanceof ClearPinFlagsOperation ? (ClearPinFlagsOperation) operation
                    : _operationFactory.createClearPinFlagsOperation(this);
        }
    }

    public SetPinInProgressOperation getOrCreateSetPinInProgressOperation(boolean isSilent) {
        synchronized (_stateChangingOperationLock) {
            Operation<?> operation = getCurrentStateChangingOperation();
            return operation instanceof SetPinInProgressOperation ? (SetPinInProgressOperation) operation
                    : _operationFactory.createSetCollectionPinInProgressOperation(this, isSilent);
        }
    }

    public SetPinnedOperation getOrCreateSetPinnedOperation() {
        synchronized (_stateChangingOperationLock) {
            Operation<?> operation = getCurrentStateChangingOperation();
            return operation instanceof SetPinnedOperation ? (SetPinnedOperation) operation
                    : _operationFactory.createSetCollectionPinnedOperation(this);
        }
    }

    public SetPinnedWithErrorOperation getOrCreateSetPinnedWithErrorOperation() {
        synchronized (_stateChangingOperationLock) {
            Operation<?> operation = getCurrentStateChangingOperation();
            return operation instanceof SetPinnedWithErrorOperation ? (SetPinnedWithErrorOperation) operation
                    : _operationFactory.createSetCollectionPinnedWithErrorOperation(this);
        }
    }

    public UnpinCollectionOperation getOrCreateUnpinOperation() {
        synchronized (_stateChangingOperationLock) {
            Operation<?> operation = getCurrentStateChangingOperation();
            return operation instanceof UnpinCollectionOperation ? (UnpinCollectionOperation) operation
                    : _operationFactory.createUnpinCollectionOperation(this);
        }
    }

    /**
     * Fetching the chunks does not change state, so a running one is found among the current
     * operations.
     */
    public PinCollectionPagedChunksOperation getOrCreatePinPagedChunksOperation() {
        synchronized (_stateChangingOperationLock) {
            for (Operation<?> operation : getCurrentOperations().values()) {
                if (operation instanceof PinCollectionPagedChunksOperation) {
                    return (PinCollectionPagedChunksOperation) operation;
                }
            }
            return _operationFactory.createPinCollectionPagedChunksOperation(this);
        }
    }

    // --------------------------- read through to the EDS collection ---------------------------

    @Override public String getSelfHref() { return _edsCollection.getSelfHref(); }
    @Override public String getEntityId() { return _edsCollection.getEntityId(); }
    @Override public String getLatestVersionHref() { return _edsCollection.getLatestVersionHref(); }
    @Override public String getName() { return _edsCollection.getName(); }
    @Override public String getVersion() { return _edsCollection.getVersion(); }
    @Override public Date getPublished() { return _edsCollection.getPublished(); }
    @Override public Date getCreated() { return _edsCollection.getCreated(); }
    @Override public Date getModified() { return _edsCollection.getModified(); }
    @Override public void setEdgeAuthToken(EdgeAuthToken edgeAuthToken) { _edsCollection.setEdgeAuthToken(edgeAuthToken); }
    @Override public EdgeAuthToken getEdgeAuthToken() { return _edsCollection.getEdgeAuthToken(); }
    @Override public Boolean isShell() { return _edsCollection.isShell(); }
    @Override public boolean isSideloaded() { return _edsCollection.isSideloaded(); }
    @Override public UnversionedReference<Publication> getPublication() { return _edsCollection.getPublication(); }

    @Override public String getTitle() { return _edsCollection.getTitle(); }
    @Override public String getShortTitle() { return _edsCollection.getShortTitle(); }
    @Override public String getAbstract() { return _edsCollection.getAbstract(); }
    @Override public String getShortAbstract() { return _edsCollection.getShortAbstract(); }
    @Override public String getCategory() { return _edsCollection.getCategory(); }
    @Override public String getDepartment() { return _edsCollection.getDepartment(); }
    @Override public String getAuthor() { return _edsCollection.getAuthor(); }
    @Override public String getAuthorUrl() { return _edsCollection.getAuthorUrl(); }
    @Override public String getAdvertiser() { return _edsCollection.getAdvertiser(); }
    @Override public boolean isAd() { return _edsCollection.isAd(); }
    @Override public DynamicSizedImageHref getDynamicThumbnailHref() { return _edsCollection.getDynamicThumbnailHref(); }
    @Override public String getSocialSharingUrl() { return _edsCollection.getSocialSharingUrl(); }
    @Override public DynamicSizedImageHref getDynamicSocialSharingImageHref() { return _edsCollection.getDynamicSocialSharingImageHref(); }
    @Override public List<String> getKeywords() { return _edsCollection.getKeywords(); }
    @Override public String getUrl() { return _edsCollection.getUrl(); }
    @Override public List<String> getProductIds() { return _edsCollection.getProductIds(); }
    @Override public String getImportance() { return _edsCollection.getImportance(); }
    @Override public Date getAvailabilityDate() { return _edsCollection.getAvailabilityDate(); }

    @Override public OpenTo getOpenTo() { return _edsCollection.getOpenTo(); }
    @Override public boolean isPinnable() { return _edsCollection.isPinnable(); }
    @Override public boolean isHorizontalNavigationEnabled() { return _edsCollection.isHorizontalNavigationEnabled(); }
    @Override public ReadingPosition getReadingPosition() { return _edsCollection.getReadingPosition(); }
    @Override public String getFindElementHref() { return _edsCollection.getFindElementHref(); }
    @Override public DynamicSizedImageHref getDynamicBackgroundHref() { return _edsCollection.getDynamicBackgroundHref(); }
    @Override public String getBackgroundHref() { return _edsCollection.getBackgroundHref(); }
    @Override public Layout getLayout() { return _edsCollection.getLayout(); }
    @Override public boolean isIssue() { return _edsCollection.isIssue(); }
    @Override public boolean isSearch() { return _edsCollection.isSearch(); }
    @Override public String getSearchKeyword() { return _edsCollection.getSearchKeyword(); }
    @Override public HashMap<String, String> getRestrictedContentMetadataMap() { return _edsCollection.getRestrictedContentMetadataMap(); }
    @Override public int incrementViewCount() { return _edsCollection.incrementViewCount(); }
    @Override public boolean hasFilteredCollection(String visibilityHash) { return _edsCollection.hasFilteredCollection(visibilityHash); }
    @Override public FilteredCollection getOrCreateFilteredCollection(String id) { return _edsCollection.getOrCreateFilteredCollection(id); }
    @Override public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor desc) { return _edsCollection.getOrCreateFilteredCollection(desc); }
    @Override public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData data) { return _edsCollection.getOrCreateFilteredCollection(data); }
}
