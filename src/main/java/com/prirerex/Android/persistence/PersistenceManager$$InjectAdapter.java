/*
 * Lets Dagger build PersistenceManager and fill its two injected fields. attach resolves the
 * ModelObjectCache and ApplicationOpenHelper bindings by their class-name keys, and
 * getDependencies reports them to the graph. get and injectMembers then pull an instance from each
 * binding into the target's fields. attach must run first, because until then both binding fields
 * are null.
 */
package com.prirerex.Android.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PersistenceManager>} implementation which satisfies 
 * Dagger's infrastructure requirements including:
 * 
 * <ul>
 * <li>Curried type parameter for the type being injected</li>
 * <li>Membership injection</li>
 * </ul>
 */
public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager>
        implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
    private Binding<ModelObjectCache> _modelObjectCache;
    private Binding<ApplicationOpenHelper> _helper;

    /**
     * Constructs a new {@code PersistenceManager$$InjectAdapter}.
     */
    public PersistenceManager$$InjectAdapter() {
        // The true flag makes the binding a singleton, so the graph keeps one PersistenceManager.
        // The last argument names the class that requires the binding.
        super("com.prirerex.Android.persistence.PersistenceManager", 
        		"members/com.prirerex.Android.persistence.PersistenceManager", 
        		true,
                PersistenceManager.class);
    }
    
    @Override
    public void attach(Linker linker) {
        _modelObjectCache = (Binding<ModelObjectCache>)linker.requestBinding(
                "com.prirerex.Android.persistence.ModelObjectCache",
                PersistenceManager.class,
                getClass().getClassLoader());

        _helper = (Binding<ApplicationOpenHelper>)linker.requestBinding(
                "com.prirerex.Android.persistence.ApplicationOpenHelper",
                PersistenceManager.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(
            Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        // Both go into the members-injection set rather than getBindings, because they are written
        // into fields after construction, not passed to the constructor.
        injectMembersBindings.add(_modelObjectCache);
        injectMembersBindings.add(_helper);
    }
    
    @Override
    public PersistenceManager get() {
        PersistenceManager result = new PersistenceManager();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PersistenceManager object) {
        object._modelObjectCache = _modelObjectCache.get();
        object._helper = _helper.get();
    }
}
