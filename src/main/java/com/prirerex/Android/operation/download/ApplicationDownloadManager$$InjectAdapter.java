/*
 * Dagger binding that builds ApplicationDownloadManager. attach resolves bindings for the three
 * constructor dependencies, getDependencies reports them to the object graph, and get constructs
 * the manager from their current values. attach must run before get, or the binding fields are
 * still null.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.operation.OperationManager;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationDownloadManager$$InjectAdapter extends Binding<ApplicationDownloadManager> implements Provider<ApplicationDownloadManager> {
  private Binding<ThreadUtils> threadUtils;
  private Binding<PinManager> pinManager;
  private Binding<OperationManager> operationManager;

  public ApplicationDownloadManager$$InjectAdapter() {
    // The third argument marks the binding as a singleton, matching the @Singleton annotation on
    // the class.
    super("com.prirerex.Android.operation.download.ApplicationDownloadManager", "members/com.prirerex.Android.operation.download.ApplicationDownloadManager", true, ApplicationDownloadManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each dependency is requested by its fully qualified class name as the key, with the manager
    // class named as the requester.
    threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", ApplicationDownloadManager.class, getClass().getClassLoader());
    pinManager = (Binding<PinManager>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager", ApplicationDownloadManager.class, getClass().getClassLoader());
    operationManager = (Binding<OperationManager>) linker.requestBinding("com.prirerex.Android.operation.OperationManager", ApplicationDownloadManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(threadUtils);
    getBindings.add(pinManager);
    getBindings.add(operationManager);
  }

  @Override
  public ApplicationDownloadManager get() {
    // Each call constructs a new instance; reuse of a single instance depends on the singleton
    // flag given above.
    ApplicationDownloadManager result = new ApplicationDownloadManager(threadUtils.get(), pinManager.get(), operationManager.get());
    return result;
  }
}
