package com.prirerex.Android.operation;

import com.prirerex.Android.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<SignInOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Synthesizing parameterized binding keys for each injectable field.
 * <li>Delegating injections for inherited fields to linked instances of the
 *          injectable's supertype.
 * </ul>
 *
 * Its injectable fields include:
 *  {@link AuthenticationProvider}
 */
public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation> implements MembersInjector<SignInOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> superBinding;

  public SignInOperation$$InjectAdapter() {
    // The provide key is null because SignInOperation needs credentials to be built, so this
    // binding never creates an instance, it only injects one.
    super(null, "members/com.prirerex.Android.operation.SignInOperation", false, SignInOperation.class);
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
    _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("com.prirerex.Android.auth.AuthenticationProvider", SignInOperation.class, getClass().getClassLoader());
    // Operation's members binding is requested with false so it is linked even if Operation has no
    // injected fields of its own.
    superBinding = (Binding<Operation>)linker.requestBinding("members/com.prirerex.Android.operation.Operation", SignInOperation.class, getClass().getClassLoader(), false, true);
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
   * Injects any {@code @Inject} annotated fields in the given instance,
   * delegating also to any inherited fields in this instance's base classes'
   * bindings.
   *
   * @param object to inject.
   */
  @Override
  public void injectMembers(SignInOperation object) {
    // The provider is set before Operation's members are injected; it must be in place before
    // doWork runs, or authenticate is called on null.
    object._authenticationProvider = _authenticationProvider.get();
    superBinding.injectMembers(object);
  }
}
