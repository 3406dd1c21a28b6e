package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link BackdoorUtils}.
 */
public final class BackdoorUtils$$InjectAdapter extends Binding<BackdoorUtils>
        implements Provider<BackdoorUtils> {
    public BackdoorUtils$$InjectAdapter() {
        super("com.prirerex.Android.utils.BackdoorUtils", "members/com.prirerex.Android.utils.BackdoorUtils", true, com.prirerex.Android.utils.BackdoorUtils.class);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@link Provider#get()}.
     */
    @Override
    public com.prirerex.Android.utils.BackdoorUtils get() {
        // There are no dependencies, so no attach step is needed. The singleton flag given to
        // super provides reuse across the graph.
        com.prirerex.Android.utils.BackdoorUtils result = new com.prirerex.Android.utils.BackdoorUtils();
        return result;
    }
}
