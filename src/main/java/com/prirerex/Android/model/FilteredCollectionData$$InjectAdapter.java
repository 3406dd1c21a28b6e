package com.prirerex.Android.model;

import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<FilteredCollectionData>} implementation which uses Dagger to inject
 * instances of FilteredCollectionData. A collection of bindings like this one comprise
 * a {@link dagger.ObjectGraph} which collaborate to exercise dependency injection on a class
 * hierarchy.
 * <p/>
 * Note that complementary types are generated for injectable classes and modules.
 * These complementary types are typically not referenced except by dagger generated code.
 */
public final class FilteredCollectionData$$InjectAdapter extends Binding<FilteredCollectionData> implements Provider<FilteredCollectionData>, MembersInjector<FilteredCollectionData> {
    /**
     * Resolved in attach and read by injectMembers. attach must run before either is used.
     */
    private Binding<SignalFactory> _signalFactory;
    private Binding<BackgroundExecutor> _executor;

    public FilteredCollectionData$$InjectAdapter() {
        // NOT_SINGLETON means every get builds a new instance.
        super("com.prirerex.Android.model.FilteredCollectionData", "members/com.prirerex.Android.model.FilteredCollectionData", NOT_SINGLETON, FilteredCollectionData.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override public void attach(Linker linker) {
        // Bindings are requested by fully qualified type name, with FilteredCollectionData as the
        // type that requires them.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", FilteredCollectionData.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", FilteredCollectionData.class, getClass().getClassLoader());
    }

    /**
     * Used internally retrieve a list of all static and member injections
     * required by this binding and any linked bindings. For each
     * ClassInjection in the result, ObjectGraph will inject its members
     * with objects provided by the ObjectGraph.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are field injections, so they go only into injectMembersBindings. The no-arg
        // constructor needs nothing in getBindings.
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_executor);
    }

    /**
     * Returns a fully injected instance of FilteredCollectionData using the injectable
     * constructor and injectable fields and methods of FilteredCollectionData and its
     * supertypes.
     */
    @Override public FilteredCollectionData get() {
        // Uses the package-private no-arg constructor, so the result starts marked persisted.
        // postConstruct is not called here.
        FilteredCollectionData result = new FilteredCollectionData();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the injectable fields and methods of an existing instances of FilteredCollectionData
     * and its supertypes.
     */
    @Override public void injectMembers(FilteredCollectionData object) {
        // Writes the package-private fields directly.
        object._signalFactory = _signalFactory.get();
        object._executor = _executor.get();
    }
}
