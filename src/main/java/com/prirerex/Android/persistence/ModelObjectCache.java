/*
 * Caches OrmLite entities and, when a new instance is stored, injects Persistent ones from the
 * application graph and runs their postConstruct; silentPut stores without that step.
 */
package com.prirerex.Android.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

    @Inject
    ObjectGraph applicationGraph;


    @Inject
    public ModelObjectCache() {
        super(true);
    }

    @Override
    public <T, ID> void put(final Class<T> clazz, final ID id, final T data) {
        T obj = get(clazz, id);
        // Re-putting the same instance is skipped, so injection and postConstruct are not repeated
        // for it.
        if (obj != data) {
            super.put(clazz, id, data);
            if (data instanceof Persistent) {
                if(((Persistent) data).shouldPostConstruct()) {
                    // Injecting before postConstruct lets it use the injected fields.
                    applicationGraph.inject(data);
                    ((Persistent)data).postConstruct();
                }
            }
        }
    }

    public <T, ID> void silentPut(final Class<T> clazz, final ID id, final T data) {
        T obj = get(clazz, id);
        if (obj != data) {
            super.put(clazz, id, data);

        }
    }
}
