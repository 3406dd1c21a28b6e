/*
 * Injects dependencies into the fields of an existing CollectionViewController through a Dagger
 * object graph. The constructor registers a members-only binding, attach asks the linker for one
 * binding per dependency, getDependencies reports those bindings so the graph can check and link
 * them, and injectMembers copies each binding's instance into the matching controller field. The
 * calls must come in that order: until attach has run, every binding field is null and
 * injectMembers would throw a NullPointerException. The controller's fields are written directly,
 * so they must be visible from this package.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationManager;
import com.prirerex.Android.operation.download.ApplicationDownloadManager;
import com.prirerex.Android.placeholder.peekaboo.PeekabooManager;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;
import com.prirerex.Android.webview.DpsCordovaWebViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Internal implementation of {@link dagger.MembersInjector} for dependency injection
 * of members' fields and methods in {@link com.prirerex.Android.collectionview.controller.CollectionViewController}
 * used by Dagger framework.
 *
 * Dagger framework auto-generates this class. Do not update!
 */
public final class CollectionViewController$$InjectAdapter extends Binding<CollectionViewController> implements MembersInjector<CollectionViewController> {
  /**
   * Each field holds the binding for the controller field of the same name. It is filled only by
   * attach.
   */
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityFactory> _entityFactory;
  private Binding<ViewFactory> _viewFactory;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<MemoryManager> _memoryManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<PeekabooManager> _peekabooManager;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<ApplicationDownloadManager> _applicationDownloadManager;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<DpsCordovaWebViewFactory> _webViewFactory;
  private Binding<PinManager> _pinManager;
  private Binding<OperationManager> _operationManager;
  private Binding<OperationFactory> _operationFactory;

  /**
   * Dagger's Binding constructor takes a provide key, a members key, a singleton flag and a
   * requiredBy object. The null provide key means this adapter cannot create controllers itself,
   * and false means no single instance is cached.
   */
  public CollectionViewController$$InjectAdapter() {
    // The "members/" prefix followed by the fully qualified class name is the key the graph uses
    // to find this injector when it is asked to inject an already constructed
    // CollectionViewController.
    super(null, "members/com.prirerex.Android.collectionview.controller.CollectionViewController", false, CollectionViewController.class);
  }

  /**
   * Used internally by Dagger framework to link injection members to method bindings required at runtime.
   *
   * @param linker The linker for the {@link dagger.ObjectGraph} associated with this adapter.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request is keyed by the dependency's fully qualified type name. Passing
    // CollectionViewController.class as requiredBy means a missing binding is reported against the
    // controller, and the adapter's own class loader is used to load the type.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", CollectionViewController.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", CollectionViewController.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory", CollectionViewController.class, getClass().getClassLoader());
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.prirerex.Android.collectionview.controller.ViewControllerFactory", CollectionViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.prirerex.Android.content.MemoryManager", CollectionViewController.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", CollectionViewController.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.prirerex.Android.content.MediaPlaybackManager", CollectionViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("com.prirerex.Android.placeholder.peekaboo.PeekabooManager", CollectionViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", CollectionViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", CollectionViewController.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.prirerex.Android.collectionview.controller.CollectionViewUtils", CollectionViewController.class, getClass().getClassLoader());
    _applicationDownloadManager = (Binding<ApplicationDownloadManager>) linker.requestBinding("com.prirerex.Android.operation.download.ApplicationDownloadManager", CollectionViewController.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.prirerex.Android.auth.AuthenticationModel", CollectionViewController.class, getClass().getClassLoader());
    _webViewFactory = (Binding<DpsCordovaWebViewFactory>) linker.requestBinding("com.prirerex.Android.webview.DpsCordovaWebViewFactory", CollectionViewController.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager", CollectionViewController.class, getClass().getClassLoader());
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.prirerex.Android.operation.OperationManager", CollectionViewController.class, getClass().getClassLoader());
    // Adding an injected field means changing four places to match: a Binding field, a request
    // here, an entry in getDependencies and an assignment in injectMembers. All four lists are
    // kept in the same order.
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prirerex.Android.operation.OperationFactory", CollectionViewController.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger framework to retrieve all bindings
   * required by the members graph associated with this MembersBinding.
   *
   * @param getBindings The dependencies of the object graph.
   * @param injectMembersBindings The dependencies of the injectMembers graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only injectMembersBindings is filled. getBindings stays empty because, with a null provide
    // key, this adapter has nothing to provide and only injects into instances created elsewhere.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_applicationDownloadManager);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_webViewFactory);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_operationFactory);
  }

  /**
   * Each get() returns whatever the linked binding supplies, either a new or a shared instance, as
   * that binding decides. Fields are assigned one after another, so if a get() throws, the earlier
   * fields stay set and the later ones are left untouched.
   */
  @Override
  public void injectMembers(CollectionViewController object) {
    // The assignment writes to the controller's field directly, without a setter, so renaming or
    // making private any of these fields breaks injection.
    object._executor = _executor.get();
    object._entityFactory = _entityFactory.get();
    object._viewFactory = _viewFactory.get();
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._threadUtils = _threadUtils.get();
    object._mediaManager = _mediaManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._applicationDownloadManager = _applicationDownloadManager.get();
    object._authenticationModel = _authenticationModel.get();
    object._webViewFactory = _webViewFactory.get();
    object._pinManager = _pinManager.get();
    object._operationManager = _operationManager.get();
    // After this line every injected field of the controller is non-null, provided each binding's
    // get() returned a non-null value.
    object._operationFactory = _operationFactory.get();
  }
}
