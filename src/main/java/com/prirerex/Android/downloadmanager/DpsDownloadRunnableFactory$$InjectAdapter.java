/*
 * Dagger 1 binding that supplies DpsDownloadRunnableFactory as a singleton. The factory has no
 * injected fields, so get only calls the empty constructor, and no attach or dependency steps are
 * needed.
 */
package com.prirerex.Android.downloadmanager;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link DpsDownloadRunnableFactory}.
 */
public final class DpsDownloadRunnableFactory$$InjectAdapter extends
        Binding<DpsDownloadRunnableFactory> implements
        Provider<DpsDownloadRunnableFactory> {

    public DpsDownloadRunnableFactory$$InjectAdapter() {
        super(
                "com.prirerex.Android.downloadmanager.DpsDownloadRunnableFactory",
                "members/com.prirerex.Android.downloadmanager.DpsDownloadRunnableFactory",
                true,
                DpsDownloadRunnableFactory.class);
    }

    @Override
    public DpsDownloadRunnableFactory get() {
        DpsDownloadRunnableFactory result = new DpsDownloadRunnableFactory();
        return result;
    }
}
