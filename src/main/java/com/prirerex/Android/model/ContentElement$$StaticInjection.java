/*
 * Dagger static injection that fills ContentElement's static model cache. attach must resolve the
 * binding before inject copies its value into the static field.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.persistence.ModelObjectCache;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection for ContentElement's static members.
 */
public final class ContentElement$$StaticInjection extends StaticInjection {
	private Binding<ModelObjectCache> _modelObjectCache;

    @Override
    public void attach(Linker linker) {
        _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("com.prirerex.Android.persistence.ModelObjectCache", ContentElement.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        // Until this runs, the static cache is null, and queryById and queryByIdFromCache fail on
        // their first cache lookup.
        ContentElement._modelObjectCache = _modelObjectCache.get();
    }
}
