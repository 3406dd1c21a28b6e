package com.prirerex.Android.collectionview.pinning;

/**
 * Download states of a pinned collection, from none to complete.
 */
public enum PinProgressState {
    NONE,               // No operation in progress
    DOWNLOAD_PAUSED,    // Download was paused
    DOWNLOAD_ACTIVE,    // Download is active
    DOWNLOAD_COMPLETE,  // Download is completed
}
