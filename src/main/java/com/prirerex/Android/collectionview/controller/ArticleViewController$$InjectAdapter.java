/*
 * Injects the @Inject fields of ArticleViewController through Dagger's runtime Linker. attach
 * looks up one binding for each injected type, plus a members binding for the superclass.
 * getDependencies reports all ten bindings to the linker as members-injection dependencies.
 * injectMembers copies each binding's value into the matching field and then hands the same object
 * to the superclass binding. attach must run before injectMembers, because every binding field
 * stays null until then.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.placeholder.peekaboo.PeekabooManager;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Acts only as a MembersInjector: it fills fields on an ArticleViewController that already exists
 * and never constructs one.
 */
public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<MemoryManager> _memoryManager;
  private Binding<PurgeManager> _purgeManager;
  private Binding<PeekabooManager> _peekabooManager;
  private Binding<OperationFactory> _operationFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<AbstractEntityViewController> supertype;

  public ArticleViewController$$InjectAdapter() {
    // The null provide key with a members/ key means this binding can only inject fields, not
    // provide instances; false marks it as not a singleton, and ArticleViewController.class is
    // recorded as the class that requires it.
    super(null, "members/com.prirerex.Android.collectionview.controller.ArticleViewController", false, ArticleViewController.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name of the field, and ArticleViewController is passed
    // as the class that needs the binding, so linker errors can name it.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.prirerex.Android.collectionview.controller.ViewControllerFactory", ArticleViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.prirerex.Android.content.MemoryManager", ArticleViewController.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.prirerex.Android.operation.purge.PurgeManager", ArticleViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("com.prirerex.Android.placeholder.peekaboo.PeekabooManager", ArticleViewController.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", ArticleViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", ArticleViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", ArticleViewController.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.prirerex.Android.analytics.CollectionEvents", ArticleViewController.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.prirerex.Android.utils.SharedResourceUtils", ArticleViewController.class, getClass().getClassLoader());
    // The members/ key asks for the superclass field injector rather than a provider; the false
    // and true flags go to the linker only for this request.
    supertype = (Binding<AbstractEntityViewController>) linker.requestBinding("members/com.prirerex.Android.collectionview.controller.AbstractEntityViewController", ArticleViewController.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set, and none goes into getBindings, because
    // this adapter is never used to provide an instance.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleViewController object) {
    // The package-private fields can be assigned directly here because this class sits in the same
    // package as ArticleViewController.
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._purgeManager = _purgeManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._operationFactory = _operationFactory.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    object._collectionEvents = _collectionEvents.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    // The superclass fields are filled last, after this class's nine fields have their values.
    supertype.injectMembers(object);
  }

}
