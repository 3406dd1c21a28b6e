/*
 * Dagger binding that provides a new DistilledCardTemplate on each get, using the no-argument
 * constructor. It performs no members injection, because the class has only a static injected
 * field.
 */
package com.prirerex.Android.model;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing DistilledCardTemplate.
 */
public final class DistilledCardTemplate$$InjectAdapter extends Binding<DistilledCardTemplate> implements Provider<DistilledCardTemplate> {

    public DistilledCardTemplate$$InjectAdapter() {
        super("com.prirerex.Android.model.DistilledCardTemplate", "members/com.prirerex.Android.model.DistilledCardTemplate", false, DistilledCardTemplate.class);
    }

    @Override
    public DistilledCardTemplate get() {
        // Construction reads the static signal factory, so the static injection must already have
        // run.
        DistilledCardTemplate result = new DistilledCardTemplate();
        return result;
    }
}
