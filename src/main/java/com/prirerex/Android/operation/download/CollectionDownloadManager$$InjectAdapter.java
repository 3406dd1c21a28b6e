package com.prirerex.Android.operation.download;

import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<CollectionDownloadManager>} implementation which satisfies
 * JSR-330 injection requests for {@code @Inject}-annotated fields
 * in the class {@code CollectionDownloadManager}.
 * This binding also injects any fields and methods declared
 * in the superclass {@code AbstractEntityDownloadManager}.
 */
public final class CollectionDownloadManager$$InjectAdapter extends Binding<CollectionDownloadManager>
    implements MembersInjector<CollectionDownloadManager>
{

    // Field dependencies, each representing a JSR-330 injection

    private Binding<OperationFactory> _operationFactory;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<AbstractEntityDownloadManager> supertypeBinding;
    
    public CollectionDownloadManager$$InjectAdapter()
    {
        // This is a members-only binding keyed by the class name. It injects fields into existing
        // instances and does not construct them.
        super(null, "members/com.prirerex.Android.operation.download.CollectionDownloadManager", false, CollectionDownloadManager.class);
    }
    
    /**
     * Configure this members binding, creating bindings for the members to inject,
     * including the members of the superclass.
     */
    @Override
    public void attach(Linker linker)
    {
        // Binding keys are fully qualified class names, so renaming or moving a type requires
        // matching changes to these strings.
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", CollectionDownloadManager.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", CollectionDownloadManager.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", CollectionDownloadManager.class, getClass().getClassLoader());
        
        // The superclass members binding is requested so that fields declared in
        // AbstractEntityDownloadManager are injected as well.
        supertypeBinding = (Binding<AbstractEntityDownloadManager>) linker.requestBinding("members/com.prirerex.Android.operation.download.AbstractEntityDownloadManager", CollectionDownloadManager.class,	getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All dependencies are listed as members-injection bindings; none are needed for
        // construction.
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(supertypeBinding);
    }
    
    /**
     * Perform field injections on {@code object}.  This involves
     * injecting the fields of this class, and injecting the
     * members of the superclass.
     */
    @Override
    public void injectMembers(CollectionDownloadManager object)
    {
        // These assignments reach package-private fields, so this adapter must stay in the same
        // package as the manager.
        object._operationFactory = _operationFactory.get();
        object._threadUtils = _threadUtils.get();
        object._executor = _executor.get();
        supertypeBinding.injectMembers(object);
    }
}
