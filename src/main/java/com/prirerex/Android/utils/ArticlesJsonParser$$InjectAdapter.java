package com.prirerex.Android.utils;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ArticlesJsonParser}.
 */
public final class ArticlesJsonParser$$InjectAdapter extends Binding<ArticlesJsonParser>
        implements MembersInjector<ArticlesJsonParser>, Provider<ArticlesJsonParser> {
    /**
     * Set in attach and null until the linker runs, so injectMembers must not be called before
     * attach.
     */
    private Binding<com.fasterxml.jackson.core.JsonFactory> _jsonFactory;

    public ArticlesJsonParser$$InjectAdapter() {
        // The true argument marks this binding as a singleton, matching @Singleton on the class.
        super("com.prirerex.Android.utils.ArticlesJsonParser", "members/com.prirerex.Android.utils.ArticlesJsonParser", true, com.prirerex.Android.utils.ArticlesJsonParser.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _jsonFactory = (Binding<com.fasterxml.jackson.core.JsonFactory>) linker.requestBinding("com.fasterxml.jackson.core.JsonFactory", com.prirerex.Android.utils.ArticlesJsonParser.class, getClass().getClassLoader());
    }

    /**
     * Used internally to gather dependencies at run time.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as a members dependency rather than a get dependency because the factory is set
        // on the field after construction.
        injectMembersBindings.add(_jsonFactory);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@link Provider#get()}.
     */
    @Override
    public com.prirerex.Android.utils.ArticlesJsonParser get() {
        com.prirerex.Android.utils.ArticlesJsonParser result = new com.prirerex.Android.utils.ArticlesJsonParser();
        // The no-arg constructor leaves _jsonFactory null, and parse cannot work until this has
        // run.
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * satisfying the contract for {@code Provider<T>}.
     */
    @Override
    public void injectMembers(com.prirerex.Android.utils.ArticlesJsonParser object) {
        object._jsonFactory = _jsonFactory.get();
    }
}
