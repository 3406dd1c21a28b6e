/*
 * Builds StorageLocation instances through their package-private constructors.
 */
package com.prirerex.Android.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory {

    @Inject
    public StorageLocationFactory() {
    }

    StorageLocation createStorageLocation(String volumeId, long totalBytes) {
        return new StorageLocation(volumeId, totalBytes);
    }

    /**
     * Returns null instead of throwing when .volumeid or .nomedia cannot be written, so callers
     * must check for null; a null file still throws NullPointerException.
     */
    StorageLocation createStorageLocation(File file) {
        StorageLocation storageLocation = null;
        try {
            storageLocation = new StorageLocation(file);
        } catch (IOException ex) {
            //ignore
        }
        return storageLocation;
    }
}
