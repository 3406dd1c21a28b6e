package com.prirerex.Android.operation;

import com.prirerex.Android.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<RefreshOffersOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Synthesizing parameterized binding keys for each injectable field.
 * <li>Delegating injections for inherited fields to linked instances of the
 *          injectable's supertype.
 * </ul>
 *
 * Its injectable fields include:
 *  {@link EntitlementService}
 */
public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation> implements MembersInjector<RefreshOffersOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> superBinding;

  public RefreshOffersOperation$$InjectAdapter() {
    // The provide key is null because RefreshOffersOperation needs a ContentElement to be built,
    // so this binding can only inject members into an instance created elsewhere; false means it
    // is not a singleton.
    super(null, "members/com.prirerex.Android.operation.RefreshOffersOperation", false, RefreshOffersOperation.class);
  }

  /**
   * Links fields with their injections and performs injection of inherited
   * injectable members.
   *
   * @param linker used to request the field and supertype bindings.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", RefreshOffersOperation.class, getClass().getClassLoader());
    // The false argument lets Operation's members binding exist even when Operation declares no
    // injected fields, so inherited injection can always be delegated to it.
    superBinding = (Binding<Operation>)linker.requestBinding("members/com.prirerex.Android.operation.Operation", RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds this binding's field bindings to the given set.
   *
   * @param getBindings that must be injected themselves (ie. for Provider
   *       fields and unscoped instances).
   * @param injectMembersBindings that must have their injection delegated to
   *       into inherited fields.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(superBinding);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * delegating also to any inherited fields in this instance's base classes'
   * bindings.
   *
   * @param object to inject.
   */
  @Override
  public void injectMembers(RefreshOffersOperation object) {
    // The own field is filled first, then Operation's members; a separate get() call is made for
    // every instance injected.
    object._entitlementService = _entitlementService.get();
    superBinding.injectMembers(object);
  }
}
