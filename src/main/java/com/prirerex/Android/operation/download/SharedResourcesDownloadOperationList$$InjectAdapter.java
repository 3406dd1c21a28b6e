/*
 * Dagger runtime binding that fills the four package-private injected fields of
 * SharedResourcesDownloadOperationList, then passes the object to the members binding of
 * OperationList. The linker calls attach first to resolve each dependency by key. getDependencies
 * then reports all of them as members-injection dependencies, and injectMembers reads each
 * binding's get() into the matching field. Fields are assigned directly, so their names and types
 * here must match the target class.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.prirerex.Android.operation.download.SharedResourcesDownloadOperationList}.
 */
public final class SharedResourcesDownloadOperationList$$InjectAdapter
    extends Binding<SharedResourcesDownloadOperationList>
    implements MembersInjector<SharedResourcesDownloadOperationList> {

  /**
   * Each field holds the binding for one dependency, not the instance. The instance is fetched
   * again on every injectMembers call.
   */
  private Binding<OperationFactory> _operationFactory;

  private Binding<PurgeManager> _purgeManager;

  private Binding<SharedResourceUtils> _sharedResourceUtils;

  private Binding<NetworkUtils> _networkUtils;

  /**
   * Binding for the superclass's own injected members, which are applied after this class's
   * fields.
   */
  private Binding<OperationList> supertype;

  /** Creates a binding for {@code members/com.prirerex.Android.operation.download.SharedResourcesDownloadOperationList}. */
  public SharedResourcesDownloadOperationList$$InjectAdapter() {
    // The null provide key and the members key mean this adapter only injects instances that
    // already exist. It never constructs one, and the false flag marks it as not a singleton.
    super(null, "members/com.prirerex.Android.operation.download.SharedResourcesDownloadOperationList", false, SharedResourcesDownloadOperationList.class);
  }

  /** Used internally to link bindings/providers together at run time according to their dependencies. */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names, resolved with this adapter's class loader. The target
    // class is passed as the class that requires the binding.
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.prirerex.Android.operation.purge.PurgeManager", SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.prirerex.Android.utils.SharedResourceUtils", SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
    // The two trailing flags let the superclass members binding resolve even when OperationList
    // declares no injected members of its own.
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.prirerex.Android.operation.OperationList", SharedResourcesDownloadOperationList.class, getClass().getClassLoader(), false, true);
  }

  /** Used internally obtain dependencies for an injected class. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members-injection set. getBindings stays empty because this binding has
    // no constructor dependencies.
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(supertype);
  }

  /** Used internally to inject dependencies for an instance of {@link SharedResourcesDownloadOperationList}. */
  @Override
  public void injectMembers(SharedResourcesDownloadOperationList object) {
    // Whether get() returns a shared instance or a new one depends on how each dependency is
    // bound, not on this adapter.
    object._operationFactory = _operationFactory.get();
    object._purgeManager = _purgeManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._networkUtils = _networkUtils.get();
    // Runs after the subclass fields, so superclass fields are filled last.
    supertype.injectMembers(object);
  }

}
