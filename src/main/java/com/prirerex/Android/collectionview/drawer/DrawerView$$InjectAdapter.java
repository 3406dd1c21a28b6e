package com.prirerex.Android.collectionview.drawer;

import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} representing a type's constructor arguments and members.
 */
public final class DrawerView$$InjectAdapter extends Binding<DrawerView>
    implements MembersInjector<DrawerView> {
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SignalFactory> _signalFactory;
  private Binding<AuthenticationModel> _authModel;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<EntitlementHelper> _entitlementHelper;

  public DrawerView$$InjectAdapter() {
    // The provide key is null, so this binding only injects members and never constructs a
    // DrawerView. The view is built by layout inflation, and its constructor calls inject(this).
    // The false means the binding is not a singleton.
    super(null, "members/com.prirerex.Android.collectionview.drawer.DrawerView", false, DrawerView.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime
   * according to their dependencies (uses the {@link Linker}). This will
   * be called during the injector creation process. All bindings are
   * collected before all injections so they can depend on each other.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names held as strings. Renaming or moving any of these types
    // needs the matching string updated here. DrawerView.class is passed as the type requiring the
    // binding.
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.prirerex.Android.configuration.SettingsService", DrawerView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", DrawerView.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", DrawerView.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.prirerex.Android.signal.SignalFactory", DrawerView.class, getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>)linker.requestBinding("com.prirerex.Android.auth.AuthenticationModel", DrawerView.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", DrawerView.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>)linker.requestBinding("com.prirerex.Android.entitlement.EntitlementHelper", DrawerView.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection. This method may be called to collect the injectable
   * fields from both your module's class and your object graph's class;
   * both may be empty.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are field dependencies, so they go into injectMembersBindings, not getBindings.
    // getBindings is left untouched.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_authModel);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_entitlementHelper);
  }

  /**
   * Copies the value of each {@literal @}{@literal Inject} field to {@code object}.
   * This method is invoked by {@link dagger.ObjectGraph#inject} for each of the object
   * graph's entry points. It is also invoked by injectMembers bindings that were obtained
   * by {@link dagger.ObjectGraph#get(Key)}.
   */
  @Override
  public void injectMembers(DrawerView object) {
    // The fields are assigned directly, so they must stay non-private in DrawerView and in this
    // package.
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._signalFactory = _signalFactory.get();
    object._authModel = _authModel.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._entitlementHelper = _entitlementHelper.get();
  }

}
