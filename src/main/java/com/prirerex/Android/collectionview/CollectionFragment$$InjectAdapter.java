/*
 * Dagger 1 binding that creates CollectionFragment instances and fills their nine injected fields.
 * Dagger first calls attach, which resolves each dependency's Binding through the Linker by key
 * string. It then calls getDependencies to learn what this binding needs. Only after that should
 * get or injectMembers run, because they call get() on the binding fields set in attach and would
 * hit nulls before it. get builds a fragment with the no-argument constructor and injects it,
 * while injectMembers fills an instance created elsewhere.
 */
package com.prirerex.Android.collectionview;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.controller.CollectionViewUtils;
import com.prirerex.Android.collectionview.controller.ViewControllerFactory;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionFragment$$InjectAdapter extends Binding<CollectionFragment> implements MembersInjector<CollectionFragment>, Provider<CollectionFragment> {
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ViewFactory> _viewFactory;
  private Binding<PinManager> _pinManager;

  public CollectionFragment$$InjectAdapter() {
    // Passes the provide key (the class name), the members-injection key with its "members/"
    // prefix, false so the binding is not a singleton, and the class that requires it.
    super("com.prirerex.Android.collectionview.CollectionFragment",
        "members/com.prirerex.Android.collectionview.CollectionFragment", false,
        CollectionFragment.class);
  }

  @Override public void attach(Linker linker) {
    // Each request uses the fully qualified type name as its key and names
    // CollectionFragment.class as the requirer when the dependency is resolved. The casts from the
    // returned Binding are unchecked, and the lookup uses this adapter's class loader.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding(
        "com.prirerex.Android.collectionview.controller.ViewControllerFactory",
            CollectionFragment.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding(
        "com.prirerex.Android.collectionview.controller.CollectionViewUtils",
            CollectionFragment.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory",
            CollectionFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding(
        "com.prirerex.Android.chrome.ChromeCustomization",
            CollectionFragment.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils",
            CollectionFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor",
            CollectionFragment.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils",
            CollectionFragment.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory",
            CollectionFragment.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager",
            CollectionFragment.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into injectMembersBindings and none into getBindings, because the
    // fragment receives them through fields, not constructor parameters.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_pinManager);
  }

  @Override public CollectionFragment get() {
    // Because the binding is not a singleton, each call creates a separate fragment.
    CollectionFragment result = new CollectionFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(CollectionFragment object) {
    // Assigns the fields directly, so they must be visible from this package. Whether each value
    // is fresh or shared depends on the scope of that dependency's own binding.
    object._controllerFactory = _controllerFactory.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._signalFactory = _signalFactory.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._deviceUtils = _deviceUtils.get();
    object._executor = _executor.get();
    object._threadUtils = _threadUtils.get();
    object._viewFactory = _viewFactory.get();
    object._pinManager = _pinManager.get();
  }
}
