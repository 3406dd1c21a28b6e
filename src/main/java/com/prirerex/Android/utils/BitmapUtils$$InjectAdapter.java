package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link BitmapUtils}.
 */
public final class BitmapUtils$$InjectAdapter extends Binding<BitmapUtils>
        implements Provider<BitmapUtils> {
    public BitmapUtils$$InjectAdapter() {
        super("com.prirerex.Android.utils.BitmapUtils", "members/com.prirerex.Android.utils.BitmapUtils", true, com.prirerex.Android.utils.BitmapUtils.class);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@link Provider#get()}.
     */
    @Override
    public com.prirerex.Android.utils.BitmapUtils get() {
        // Builds a new instance on every call. Reuse comes from the singleton flag passed to the
        // base constructor.
        com.prirerex.Android.utils.BitmapUtils result = new com.prirerex.Android.utils.BitmapUtils();
        return result;
    }
}
