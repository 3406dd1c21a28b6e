package com.prirerex.Android.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton helper that maps content URIs onto shared resource folders and decides whether shared
 * resources are installed and current.
 */
@Singleton
public class SharedResourceUtils {

    private final SettingsService _settingsService;

    @Inject
    public SharedResourceUtils(SettingsService settingsService) {
        _settingsService = settingsService;
    }

    /**
     * Converts the given uri to the location of the shared resource it's contained in, if any
     *
     * @param dynamicContent      the dynamicContent to which the uri may belong
     * @param sharedResources Map of shared resource objects found keyed by the entity id of the shared resource
     * @param uri             to convert
     * @return the original uri, or the converted uri if it can be converted
     */
    public Uri convertSharedResourceUri(DynamicContent dynamicContent, Map<String, SharedResource> sharedResources, Uri uri) {
        // Only file URIs can point into a shared resource link, so any other scheme is returned
        // unchanged.
        if (UriUtils.isFileUri(uri)) {

            List<DynamicContentSharedResource> dynamicContentSharedResources = dynamicContent.getSharedResources();
            // If the content has no references or the map is empty, there is nothing to match
            // against and the uri is returned as given.
            if (dynamicContentSharedResources != null && !dynamicContentSharedResources.isEmpty() &&
                    sharedResources != null && !sharedResources.isEmpty()) {
                DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "convertSharedResourceUri uri=%s", uri);
                String uriString = uri.toString();

                for (final DynamicContentSharedResource contentSharedResource : dynamicContentSharedResources) {

                    Uri symbolicLinkFrom = Uri.fromFile(contentSharedResource.getSymbolicLinkFrom());

                    String sharedResourceEntityId = contentSharedResource.getSharedResource().getEntityId();

                    // A reference whose entity id is missing from the map is logged and skipped,
                    // and the remaining references are still tried.
                    SharedResource matchedSharedResource = sharedResources.get(sharedResourceEntityId);
                    if (matchedSharedResource == null) {
                        DpsLog.e(DpsLogCategory.SHARED_RESOURCE, "Failed to find a shared resource matching entity id \"%s\" for dynamicContent \"%s\"", sharedResourceEntityId, dynamicContent.getEntityId());
                    } else {
                        Uri symbolicLinkTo = Uri.fromFile(matchedSharedResource.getSymbolicLinkTo());

                        // The trailing slash makes the prefix match whole path segments only. A
                        // link at .../res matches .../res/a.png but not .../res2/a.png.
                        if (uriString.startsWith(symbolicLinkFrom.toString() + "/")) {
                            uri = Uri.parse(uriString.replace(symbolicLinkFrom.toString(), symbolicLinkTo.toString()));
                            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Converted shared resource uri to %s", uri);
                            // The first reference whose link prefix matches wins, and later ones
                            // are not checked.
                            return uri;
                        }
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Returns null when the url has no extension or the extension has no known MIME type.
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    //the symbolic link of a resource lives in getExternalFilesDir and is named after
    //the last path segment of the resource's delivery url
    //this method returns the full symlink path as File or null

    public File createSymbolicLinkFrom(Resource resource) {

        // Stays null when no delivery url can be built for the resource.
        File symbolicFileFrom = null;
        try {
            Uri uri = Uri.parse(_settingsService.createDeliveryUrl(resource.href));
            String symbolicLink = uri.getLastPathSegment();
            File dir = MainApplication.getAppContext().getExternalFilesDir(null);
            symbolicFileFrom = new File(dir, symbolicLink);
        } catch (IOException e) {
            // no delivery url, no symbolic link
        }

        return symbolicFileFrom;
    }

    /**
     * Should we update the manifest json for a dynamic content.
     *
     * @param dynamicContent The dynamic content whose manifest status should be checked.
     * @return true if we should update the manifest json.
     */
    public boolean shouldUpdateManifestJson(DynamicContent dynamicContent) {
        // An update is forced if either piece is missing: shared resource objects not downloaded,
        // or no manifest descriptor.
        boolean sharedResourceOk = dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
        ManifestJsonDescriptor manifestJsonDescriptor = dynamicContent.getManifestJson();
        boolean manifestJsonDescriptorMissing = manifestJsonDescriptor == null;
        boolean shouldUpdate;
        if (sharedResourceOk && !manifestJsonDescriptorMissing) {
            // With both present, an update is needed only if some referenced shared resource wants
            // an auto update.
            shouldUpdate = shouldTrySharedResourceUpdate(dynamicContent);
        } else {
            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource manifest needs updating. downloaded=%b, descriptorNull=%b, %s", sharedResourceOk, manifestJsonDescriptorMissing, dynamicContent.getName());
            shouldUpdate = true;
        }
        return shouldUpdate;
    }

    /**
     * Requires a non-null manifest descriptor, which shouldUpdateManifestJson checks before
     * calling. An empty map gives false.
     */
    public boolean shouldTrySharedResourceUpdate(DynamicContent dynamicContent) {
        for (DynamicContentSharedResource dynamicContentSharedResource : dynamicContent.getManifestJson().sharedResourcesMap.values()) {
            if (dynamicContentSharedResource.getSharedResource().shouldTryAutoUpdate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find all the SharedResources required by this collection and its child collections.
     *
     * @param collection the collection to search
     * @return the references to the shared resources found
     */
    public Set<UnversionedReference<SharedResource>> getSharedResourcesInCollection(Collection collection) {
        return getSharedResourcesInCollection(collection, true);
    }

    /**
     * Find the SharedResources required by this collection.
     *
     * @param collection the collection to search
     * @param includeDynamicBannerSharedResourcesInChildCollections - true takes the dynamic content of
     *                                                              this collection and descends into its
     *                                                              child collections, false takes only
     *                                                              the dynamic banners of this collection
     * @return the references to the shared resources found
     */
    private Set<UnversionedReference<SharedResource>> getSharedResourcesInCollection(Collection collection, boolean includeDynamicBannerSharedResourcesInChildCollections) {
        // This is a set, so a resource referenced from several elements appears once.
        final Set<UnversionedReference<SharedResource>> sharedResources = new HashSet<>();
        final List<ISignalingPagedChunk> chunks = collection.getChunks().getChunks();
        for (ISignalingPagedChunk chunk : chunks) {
            // Iterates a clone of the chunk's elements rather than the live list.
            List<CollectionElement> collectionElements = chunk.getElementsClone();
            for (CollectionElement collectionElement : collectionElements) {
                ContentElement contentElement = collectionElement.getContentElement();
                // The top-level pass (flag true) collects from every DynamicContent, and the
                // nested pass (flag false) collects only from DynamicBanners. The cast relies on
                // DynamicBanner being a DynamicContent.
                if ((!includeDynamicBannerSharedResourcesInChildCollections && contentElement instanceof DynamicBanner)
                        || (includeDynamicBannerSharedResourcesInChildCollections && contentElement instanceof DynamicContent)) {
                    DynamicContent dynamicContent = (DynamicContent) contentElement;
                    List<DynamicContentSharedResource> sharedResourceReferences = dynamicContent.getSharedResources();
                    if (sharedResourceReferences != null) {
                        for (DynamicContentSharedResource dynamicContentSharedResource : sharedResourceReferences) {
                            UnversionedReference<SharedResource> sharedResourceReference = dynamicContentSharedResource.getSharedResource();
                            sharedResources.add(sharedResourceReference);
                        }
                    }
                }
                if (includeDynamicBannerSharedResourcesInChildCollections && contentElement instanceof Collection) {
                    Collection childCollection = (Collection) contentElement;
                    // The nested call passes false, so it never enters its own child collections
                    // and the search goes exactly one level deep.
                    Set<UnversionedReference<SharedResource>> childSharedResources = getSharedResourcesInCollection(childCollection, false);
                    for (UnversionedReference<SharedResource> reference : childSharedResources) {
                        sharedResources.add(reference);
                    }
                }
            }
        }

        return sharedResources;
    }

    /**
     * @param manifestJsonDescriptor the manifest descriptor for a given content
     * @return the list of shared resources being referenced and should be showing in the UI,
     * NULL if any of them should try updating or is not installed yet
     */
    public List<SharedResource> getInstalledSharedResources(ManifestJsonDescriptor manifestJsonDescriptor, Object purgeBlockerScope, boolean useLatestIfAvailable, PurgeManager purgeManager) {
        // An empty descriptor map yields an empty, non-null list.
        ArrayList<SharedResource> result = new ArrayList<SharedResource>();

        if (manifestJsonDescriptor != null) {
            boolean allInstalled = true;
            for (DynamicContentSharedResource dynamicContentSharedResource : manifestJsonDescriptor.sharedResourcesMap.values()) {
                UnversionedReference<SharedResource> sharedResourceUnversionedReference = dynamicContentSharedResource.getSharedResource();
                // When the caller wants the latest version and one resource still may auto update,
                // the whole result is abandoned.
                if (useLatestIfAvailable && sharedResourceUnversionedReference.shouldTryAutoUpdate()) {
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource should try updating. Returning null list of shared resources.");
                    allInstalled = false;
                    break;
                }

                SharedResource associatedSharedResource = sharedResourceUnversionedReference.getLatest();
                // Without useLatestIfAvailable, an uninstalled latest version falls back to the
                // current version if that one is installed.
                if (!useLatestIfAvailable && !associatedSharedResource.isInstalled() && sharedResourceUnversionedReference.getCurrent().isInstalled()) {
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Latest shared resource version is not installed. Using current version instead");
                    associatedSharedResource = sharedResourceUnversionedReference.getCurrent();
                }
                // The blocker is registered and the resource added before the install check, so
                // the release loop below also releases the one that failed.
                purgeManager.registerPurgeBlocker(associatedSharedResource, purgeBlockerScope, false);
                result.add(associatedSharedResource);
                if (!associatedSharedResource.isInstalled()) {
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource is not installed. Returning null list of shared resources.");
                    allInstalled = false;
                    break;
                }
            }

            // On success the blockers stay registered under purgeBlockerScope for every returned
            // resource.
            if (!allInstalled) {
                // release the purge blockers registered so far
                for (SharedResource sharedResource : result) {
                    purgeManager.unregisterPurgeBlocker(sharedResource, purgeBlockerScope, false, false);
                }
                result = null;
            }
        } else {
            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Manifest json is null. Returning null list of shared resources.");
            result = null;
        }
        return result;
    }

    /**
     * @param latestVersion             latest version of the content
     * @param latestSharedResources     list of latest shared resources
     * @param currentVersion            current version of the content
     * @param currentSharedResources    list of current shared resources
     * @return true if all of the currently installed shared resources are the latest version, false otherwise
     */
    public boolean isUpToDate(DynamicContent latestVersion, List<SharedResource> latestSharedResources, DynamicContent currentVersion, List<SharedResource> currentSharedResources) {
        boolean allSharedResourcesUpToDate = true;
        // This is an identity comparison, so the two contents count as the same version only if
        // they are the same object.
        if (latestVersion != currentVersion) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Content is not up to date because current and latest version do not match.");
            allSharedResourcesUpToDate = false;
        } else if (currentSharedResources.size() != latestSharedResources.size()) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Content is not up to date because the current shared resource size is %d and the latest size is %d.", currentSharedResources.size(), latestSharedResources.size());
            allSharedResourcesUpToDate = false;
        } else {
            // Equal sizes plus every latest resource being found in the current list (by equals)
            // means the content is up to date.
            for (SharedResource latestSharedResource : latestSharedResources) {
                boolean contained = currentSharedResources.contains(latestSharedResource);
                if (!contained) {
                    DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Content is not up to date because the current shared resource list does not contain the latest version of \"%s\"", latestSharedResource.getEntityId());
                    allSharedResourcesUpToDate = false;
                    break;
                }
            }
        }
        return allSharedResourcesUpToDate;
    }
}
