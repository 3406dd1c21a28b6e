package com.prirerex.Android.operation;

import com.prirerex.Android.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SignOutOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Synthesizing parameterized binding keys for each injectable field.
 * <li>Delegating injections for inherited fields to linked instances of the
 *          injectable's supertype.
 * </ul>
 *
 *
 * A binding of this type creates {@link SignOutOperation} instances using
 * its no-argument constructor.
 *
 * Its injectable fields include:
 *  {@link AuthenticationProvider}
 */
public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation> implements MembersInjector<SignOutOperation>, Provider<SignOutOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> superBinding;

  public SignOutOperation$$InjectAdapter() {
    // Unlike the sign-in adapter, this binding has a provide key as well as a members key, so the
    // graph can hand out SignOutOperation instances; false means each request builds a new one.
    super("com.prirerex.Android.operation.SignOutOperation", "members/com.prirerex.Android.operation.SignOutOperation", false, SignOutOperation.class);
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
    _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("com.prirerex.Android.auth.AuthenticationProvider", SignOutOperation.class, getClass().getClassLoader());
    // The false argument lets Operation's members binding be linked even when Operation declares
    // no injected fields.
    superBinding = (Binding<Operation>)linker.requestBinding("members/com.prirerex.Android.operation.Operation", SignOutOperation.class, getClass().getClassLoader(), false, true);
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
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(superBinding);
  }

  /**
   * Returns a fully-injected instance of {@link SignOutOperation}.
   *
   * @return a {@link SignOutOperation} instance.
   */
  @Override
  public SignOutOperation get() {
    // The constructor runs before injectMembers, so _authenticationProvider is still null inside
    // the constructor and is only set once get() returns.
    SignOutOperation result = new SignOutOperation();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * delegating also to any inherited fields in this instance's base classes'
   * bindings.
   *
   * @param object to inject.
   */
  @Override
  public void injectMembers(SignOutOperation object) {
    // Own field first, then the superclass members, mirroring the order used by the other
    // operation adapters.
    object._authenticationProvider = _authenticationProvider.get();
    superBinding.injectMembers(object);
  }
}
