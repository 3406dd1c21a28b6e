package com.prirerex.Android.model;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.enums.AccessState;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.model.vo.DynamicContentDescriptor;
import com.prirerex.Android.model.vo.DynamicContentManifestDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.download.ManifestJsonParseOperation;
import com.prirerex.Android.signal.ChangeSignalMessage;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.PrimitiveUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the content that is downloaded as a folder of files described by a manifest: Article and
 * DynamicBanner. Like SharedResource, it keeps a local storage id naming its root and temp root,
 * and its download progress as a bitmask of DownloadPart values. The parsed manifest xml and
 * manifest json are kept in memory only and are parsed again from the root after a restart.
 * <p/>
 * It is not a table itself; each subclass has its own. ORMLite builds the foreign
 * DynamicContent of the shared resource joins from it, so it has a no-arg constructor.
 */
public class DynamicContent<T extends DynamicContent> extends ContentElement<T> implements Purgeable {

    public enum DownloadPart {
        /**
         * Masks are distinct powers of two so several can be ORed into one int. NOTHING is 0 and
         * cannot be set as a bit.
         */
        NOTHING(0), DOWNLOAD_INITIATED(1), MANIFEST_XML(2), ARTICLE_AND_OVERLAYS_XML(4), PRE_DOWNLOADED_ASSETS(8),
        SHARED_RESOURCE_OBJECTS(16), PURGE_IN_PROGRESS(32);

        public final int mask;

        private DownloadPart(int mask) {
            this.mask = mask;
        }
    }

    /**
     * Everything that sideloaded content has on the device when it is created.
     */
    private static final int SIDELOADED_FLAGS = DownloadPart.MANIFEST_XML.mask | DownloadPart.ARTICLE_AND_OVERLAYS_XML.mask
            | DownloadPart.PRE_DOWNLOADED_ASSETS.mask | DownloadPart.SHARED_RESOURCE_OBJECTS.mask;

    @DatabaseField(columnName = "lastAccessedTime")
    protected long _lastAccessedTime;
    @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
    protected File _tempRoot = null;
    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
    protected File _root = null;
    @DatabaseField(columnName = "downloadFlags")
    protected int _downloadFlags = DownloadPart.NOTHING.mask;
    @DatabaseField(columnName = "localStorageId")
    protected String _localStorageId;
    /**
     * The href of the manifest xml; the relative hrefs of the manifest's resources resolve
     * against it.
     */
    @DatabaseField(columnName = "manifestHref")
    protected String _manifestHref;
    /**
     * The href of the folder that holds the manifest json.
     */
    @DatabaseField(columnName = "contentHref")
    protected String _contentHref;
    @DatabaseField(columnName = "accessState")
    protected AccessState _accessState;
    @DatabaseField(columnName = "isTrustedContent")
    protected boolean _isTrustedContent = false;
    @DatabaseField(columnName = "adType")
    private String _adType;
    @DatabaseField(columnName = "adCategory")
    private String _adCategory;

    private DynamicContentManifestDescriptor _manifest = null;
    private ManifestJsonDescriptor _manifestJson = null;
    private String _namedAnchor = null;
    private SignalFactory.SignalImpl<ChangeSignalMessage<String>> _namedAnchorChangedSignal;

    /**
     * The joins to the shared resources, loaded from the database by the subclass on first use.
     */
    protected final AtomicBoolean _haveLoadedSharedResources = new AtomicBoolean(false);
    protected final List<DynamicContentSharedResource> _sharedResources = new ArrayList<DynamicContentSharedResource>();

    private final Object _stateChangingOperationLock = new Object();

    DynamicContent() {
    }

    /**
     * Each new item gets a random UUID as its storage id: root = <external files dir>/<uuid> and
     * tempRoot = <cache dir>/<uuid>. Sideloaded content keeps the root it was found in, and counts
     * as downloaded.
     */
    protected DynamicContent(DynamicContentDescriptor descriptor) {
        super(descriptor);

        _localStorageId = UUID.randomUUID().toString();
        _root = descriptor.root != null ? descriptor.root
                : new File(MainApplication.getFilesRoot(), _localStorageId);
        File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
        if (cacheDir == null) {
            DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
            cacheDir = MainApplication.getAppContext().getCacheDir();
        }
        _tempRoot = new File(cacheDir, _localStorageId);

        if (descriptor.isSideloaded) {
            _downloadFlags = SIDELOADED_FLAGS;
        }
        if (descriptor.links != null && descriptor.links.containsKey("contentUrl")) {
            _contentHref = descriptor.links.get("contentUrl").href;
        }
        _isTrustedContent = PrimitiveUtils.safeAssign(descriptor.isTrustedContent);
        _adType = descriptor.adType;
        _adCategory = descriptor.adCategory;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        _namedAnchorChangedSignal = _signalFactory.createSignal();
    }

    /**
     * Applies the content fields of a DynamicContentDescriptor on top of the ContentElement ones.
     * Fields that the descriptor leaves null are kept.
     */
    @Override
    public List<PropertyChange<T>> updateWith(ModificationKey key, Object source, EntityDescriptor descriptor, boolean suppressChangeSignal) {
        if (!(descriptor instanceof DynamicContentDescriptor)) {
            throw new IllegalArgumentException("You must provide a DynamicContentDescriptor to update a DynamicContent");
        }
        final DynamicContentDescriptor desc = (DynamicContentDescriptor) descriptor;

        final List<PropertyChange<T>> changes = new ArrayList<>();
        _writeLock.lock();
        try {
            changes.addAll(super.updateWith(key, source, descriptor, true));
            final Queue<Object> previousComputedProperties = getCalculatedPropertyValues();

            if (desc.links != null && desc.links.containsKey("contentUrl")) {
                _contentHref = desc.links.get("contentUrl").href;
            }
            if (desc.isTrustedContent != null) {
                _isTrustedContent = desc.isTrustedContent;
            }
            changes.addAll(getCalculatedChanges(previousComputedProperties, source));

            if (desc.adType != null && !desc.adType.equals(_adType)) {
                changes.add(new PropertyChange<T>((T) this, "adType", _adType, desc.adType, source));
                _adType = desc.adType;
            }
            if (desc.adCategory != null && !desc.adCategory.equals(_adCategory)) {
                changes.add(new PropertyChange<T>((T) this, "adCategory", _adCategory, desc.adCategory, source));
                _adCategory = desc.adCategory;
            }

            if (!changes.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
            if (!changes.isEmpty() && !suppressChangeSignal) {
                _changedSignal.dispatch(changes);
            }
        }
        return changes;
    }

    /**
     * The values of the properties whose changes are found by comparing them before and after an
     * update, rather than field by field: contentHref, then isTrusted. Taken before an update and
     * handed to getCalculatedChanges after it.
     */
    protected Queue<Object> getCalculatedPropertyValues() {
        Queue<Object> values = new LinkedList<Object>();
        values.add(getContentHref());
        values.add(isTrusted());
        return values;
    }

    /**
     * Compares the values taken by getCalculatedPropertyValues with the current ones and returns a
     * change for each that differs.
     */
    protected List<PropertyChange<T>> getCalculatedChanges(Queue<Object> previousValues, Object source) {
        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
        Queue<Object> currentValues = getCalculatedPropertyValues();
        for (String name : new String[] {"contentHref", "isTrusted"}) {
            Object previous = previousValues.poll();
            Object current = currentValues.poll();
            if (previous == null ? current != null : !previous.equals(current)) {
                changes.add(new PropertyChange<T>((T) this, name, previous, current, source));
            }
        }
        return changes;
    }

    public AccessState getAccessState() {
        _readLock.lock();
        try {
            return _accessState;
        } finally {
            _readLock.unlock();
        }
    }

    public String getAdType() {
        _readLock.lock();
        try {
            return _adType;
        } finally {
            _readLock.unlock();
        }
    }

    public String getAdCategory() {
        _readLock.lock();
        try {
            return _adCategory;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Whether the content's own code may use the extensibility plugins.
     */
    public boolean isTrusted() {
        _readLock.lock();
        try {
            return _isTrustedContent;
        } finally {
            _readLock.unlock();
        }
    }

    public String getManifestHref() {
        _readLock.lock();
        try {
            return _manifestHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getContentHref() {
        _readLock.lock();
        try {
            return _contentHref;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public File getRoot() {
        _readLock.lock();
        try {
            return _root;
        } finally {
            _readLock.unlock();
        }
    }

    public File getTempRoot() {
        _readLock.lock();
        try {
            return _tempRoot;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public String getLocalStorageId() {
        _readLock.lock();
        try {
            return _localStorageId;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public long getLastAccessedTime() {
        _readLock.lock();
        try {
            return _lastAccessedTime;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void setLastAccessedTime(ModificationKey modificationKey, long lastAccessedTime) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try {
            if (_lastAccessedTime != lastAccessedTime) {
                _lastAccessedTime = lastAccessedTime;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * True once all the files of the manifest are downloaded.
     */
    public boolean isInstalled() {
        _readLock.lock();
        try {
            return (_downloadFlags & DownloadPart.PRE_DOWNLOADED_ASSETS.mask) != 0;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * True once the content can be shown from its root. Here that is once the manifest xml is
     * parsed; Article also needs its article and overlays xml parsed.
     */
    public boolean isParsed() {
        return getManifest() != null;
    }

    /**
     * Every listed part must be present. NOTHING returns true at once when the mask is 0 and is
     * skipped otherwise.
     */
    public boolean isDownloaded(DownloadPart... downloadPart) {
        _readLock.lock();
        try {
            if (downloadPart.length == 0) throw new IllegalArgumentException("Must specify at least one part");
            for (DownloadPart part : downloadPart) {
                if (part == DownloadPart.NOTHING) {
                    if (_downloadFlags == 0) return true;
                } else if ((_downloadFlags & part.mask) == 0) {
                    return false;
                }
            }
            return true;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Parts are applied in order. NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS replace the
     * whole mask, while the other parts add a bit, dropping a pending purge first. A change of the
     * mask is dispatched as "downloadFlags".
     */
    public void setDownloaded(ModificationKey modificationKey, Object source, DownloadPart... downloadPart) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
        _writeLock.lock();
        try {
            int preUpdate = _downloadFlags;
            for (DownloadPart part : downloadPart) {
                switch (part) {
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case PURGE_IN_PROGRESS:
                        _downloadFlags = part.mask;
                        break;
                    default:
                        if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) != 0) {
                            _downloadFlags = DownloadPart.NOTHING.mask;
                        }
                        _downloadFlags |= part.mask;
                        break;
                }
            }
            if (preUpdate != _downloadFlags) {
                _persisted.set(false);
                changes.add(new PropertyChange<T>((T) this, "downloadFlags", preUpdate, _downloadFlags, source));
            }
        } finally {
            _writeLock.unlock();
        }
        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * The parsed manifest xml, or null while it is not parsed.
     */
    public DynamicContentManifestDescriptor getManifest() {
        _readLock.lock();
        try {
            return _manifest;
        } finally {
            _readLock.unlock();
        }
    }

    public void setManifest(ModificationKey modificationKey, Object source, DynamicContentManifestDescriptor manifest) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
        _writeLock.lock();
        try {
            if (manifest != _manifest) {
                changes.add(new PropertyChange<T>((T) this, "manifest", _manifest, manifest, source));
                _manifest = manifest;
            }
        } finally {
            _writeLock.unlock();
        }
        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * The parsed manifest json, or null while it is not parsed.
     */
    public ManifestJsonDescriptor getManifestJson() {
        _readLock.lock();
        try {
            return _manifestJson;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Set by the manifest json parse, which is not a state changing operation and so holds no key;
     * no stored field changes.
     */
    public void setManifestJson(ManifestJsonDescriptor manifestJson) {
        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
        _writeLock.lock();
        try {
            if (manifestJson != _manifestJson) {
                changes.add(new PropertyChange<T>((T) this, "manifestJson", _manifestJson, manifestJson, null));
                _manifestJson = manifestJson;
            }
        } finally {
            _writeLock.unlock();
        }
        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * The joins to the shared resources this content uses. Subclasses load them from their join
     * table on first use.
     */
    public List<DynamicContentSharedResource> getSharedResources() {
        _readLock.lock();
        try {
            return new ArrayList<DynamicContentSharedResource>(_sharedResources);
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Replaces the joins to the shared resources; the join rows themselves are persisted by whoever
     * made them.
     */
    public void setSharedResources(ModificationKey modificationKey, List<DynamicContentSharedResource> sharedResources) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        synchronized (_haveLoadedSharedResources) {
            _haveLoadedSharedResources.set(true);
            _writeLock.lock();
            try {
                _sharedResources.clear();
                _sharedResources.addAll(sharedResources);
            } finally {
                _writeLock.unlock();
            }
        }
    }

    /**
     * Asks the shown content to go to a named anchor; the content view reads it with
     * getAndResetNamedAnchor when it hears the signal.
     */
    public void setNamedAnchor(String namedAnchor) {
        String oldValue;
        _writeLock.lock();
        try {
            oldValue = _namedAnchor;
            _namedAnchor = namedAnchor;
        } finally {
            _writeLock.unlock();
        }
        _namedAnchorChangedSignal.dispatch(new ChangeSignalMessage<String>(oldValue, namedAnchor, this));
    }

    /**
     * @return the pending named anchor, or null; it is cleared so it is followed once
     */
    public String getAndResetNamedAnchor() {
        _writeLock.lock();
        try {
            String namedAnchor = _namedAnchor;
            _namedAnchor = null;
            return namedAnchor;
        } finally {
            _writeLock.unlock();
        }
    }

    public Signal<ChangeSignalMessage<String>> getNamedAnchorChangedSignal() {
        return _namedAnchorChangedSignal;
    }

    /**
     * Holding _stateChangingOperationLock keeps two callers from both creating an operation. The
     * parse does not change state, so a running one is found among the current operations.
     */
    public ManifestJsonParseOperation getOrCreateManifestJsonParseOperation(CollectionElement collectionElement) {
        synchronized (_stateChangingOperationLock) {
            for (Operation<?> operation : getCurrentOperations().values()) {
                if (operation instanceof ManifestJsonParseOperation) {
                    return (ManifestJsonParseOperation) operation;
                }
            }
            return _operationFactory.createManifestJsonParseOperation(collectionElement, this);
        }
    }
}
