package com.prirerex.Android.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ModelObjectCache} to enable
 * field injection.
 */
public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache>
        implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {

    private Binding<ObjectGraph> applicationGraph;
    private Binding<ReferenceObjectCache> supertype;

    /**
     * Constructs a new instance for {@link ModelObjectCache}.
     */
    public ModelObjectCache$$InjectAdapter() {
        // Provider key, members key, and true for a singleton, so the graph builds a single cache.
        super("com.prirerex.Android.persistence.ModelObjectCache",
                "members/com.prirerex.Android.persistence.ModelObjectCache", true,
                ModelObjectCache.class);
    }

    /**
     * Links to the {@link javax.inject.Inject} annotated constructor and fields or
     * the super {@link dagger.internal.Binding}'s.
     *
     * @param linker  the linker
     */
    @Override
    public void attach(final Linker linker) {
        // put() uses this graph to inject Persistent objects as they enter the cache.
        this.applicationGraph =
                (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph",
                        ModelObjectCache.class, this.getClass().getClassLoader());
        // This is a members-only binding for the ORMLite superclass, which is not required to
        // declare injectable members.
        this.supertype =
                (Binding<ReferenceObjectCache>) linker.requestBinding
                        ("members/com.j256.ormlite.dao.ReferenceObjectCache",
                                ModelObjectCache.class, this.getClass().getClassLoader(), false,
                                true);
    }

    /**
     * Return all of the injectable dependencies for this binding.
     * This bindings extends {@link Binding<ModelObjectCache>},
     * which implements {@link MembersInjector  MembersInjector<ModelObjectCache>} and {@link javax.inject.Provider  Provider<ModelObjectCache>}.
     *
     * @param getBindings  the set of bindings for the constructor parameters
     * @param injectMembersBindings  the set of binding for all the fields and super types
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings,
                                final Set<Binding<?>> injectMembersBindings) {
        // The constructor takes no arguments, so getBindings stays empty. Both bindings are needed
        // only for member injection.
        injectMembersBindings.add(this.applicationGraph);
        injectMembersBindings.add(this.supertype);
    }

    /**
     * Returns a new instance for {@link ModelObjectCache}
     * with all injectable fields injected.
     */
    @Override
    public ModelObjectCache get() {
        // applicationGraph is null until injectMembers returns, so put() must not be called from
        // the constructor.
        ModelObjectCache result = new ModelObjectCache();
        this.injectMembers(result);
        return result;
    }

    /**
     * Sets all injectable fields on {@code modelObjectCache}.
     *
     * @param modelObjectCache the instance to inject
     */
    @Override
    public void injectMembers(final ModelObjectCache modelObjectCache) {
        modelObjectCache.applicationGraph = this.applicationGraph.get();
        this.supertype.injectMembers(modelObjectCache);
    }
}
