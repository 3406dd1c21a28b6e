/*
 * Lifecycle states of a DpsDownloadTask; toString returns the display text, while name() still
 * gives the constant's name.
 */
package com.prirerex.Android.downloadmanager;

public enum DpsDownloadTaskStatus {

    UNKNOWN("Unknown"),
    DOWNLOADING("Downloading"),
    PAUSED("Paused"),
    SUCCEEDED("Succeeded"),
    FAILED("Failed"),
    CANCELLED("Cancelled");

    private final String _text;

    DpsDownloadTaskStatus(String text) {
        this._text = text;
    }

    @Override
    public String toString() {
        return this._text;
    }
}
