/*
 * Connects the paywall dialog fragment to the dependency graph. attach looks up a binding for each
 * of the four services the fragment needs, and getDependencies reports them for graph checks.
 * injectMembers copies a value from each binding into the fragment's package-visible fields, and
 * get builds a fragment with its no-argument constructor and then injects it. attach must run
 * before get or injectMembers, since until then all four binding fields are null.
 */
package com.prirerex.Android.collectionview.paywall;

import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code PaywallDialogFragment}'s members.
 * Injected dependencies are updated on each call to {@link #injectMembers(PaywallDialogFragment)}.
 */
public final class PaywallDialogFragment$$InjectAdapter extends Binding<PaywallDialogFragment>
                              implements MembersInjector<PaywallDialogFragment>, Provider<PaywallDialogFragment> {
  /**
   * These binding fields stay null until attach fills them; every later injection reads its values
   * through them.
   */
  private Binding<ViewFactory> _viewFactory;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<EntitlementService> _entitlementService;
  private Binding<DatabaseUtils> _databaseUtils;

  public PaywallDialogFragment$$InjectAdapter() {
    // Registers the class name as the provide key and the same name with a "members/" prefix as
    // the members-injection key; false means instances are not cached as a singleton.
    super("com.prirerex.Android.collectionview.paywall.PaywallDialogFragment", "members/com.prirerex.Android.collectionview.paywall.PaywallDialogFragment", false, PaywallDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory", PaywallDialogFragment.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("com.prirerex.Android.auth.AuthenticationModel", PaywallDialogFragment.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", PaywallDialogFragment.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.prirerex.Android.utils.DatabaseUtils", PaywallDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set and none into getBindings, because the fragment
    // is built with a no-argument constructor and only its fields are injected.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_databaseUtils);
  }

  @Override
  public PaywallDialogFragment get() {
    PaywallDialogFragment result = new PaywallDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PaywallDialogFragment object) {
    // Each call asks every binding for a value again, so repeated injection overwrites the fields
    // rather than keeping earlier ones.
    object._viewFactory = _viewFactory.get();
    object._authenticationModel = _authenticationModel.get();
    object._entitlementService = _entitlementService.get();
    object._databaseUtils = _databaseUtils.get();
  }

}
