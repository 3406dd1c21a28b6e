package com.prirerex.Android.operation.update;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.operation.Operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<SharedResourceUpdateCheckOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * - Injecting the SharedResourceUpdateCheckOperation members
 * - Scoping, validation and construction caching.
 * This class should not be used directly by applications. An instance of this binding for {@link
 * SharedResourceUpdateCheckOperation } can be obtained with:<pre>
 * static &#064;Inject {@link SharedResourceUpdateCheckOperation } outSharedResourceUpdateCheckOperation;
 * ...
 *     {@code ObjectGraph}.get().inject(this);
 * </pre>
 * @see SharedResourceUpdateCheckOperation 
 */
public final class SharedResourceUpdateCheckOperation$$InjectAdapter extends Binding<SharedResourceUpdateCheckOperation> implements MembersInjector<SharedResourceUpdateCheckOperation>  {
  private Binding<SettingsService> _settingsService;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<Operation> supertype;

  /**
   * Creates a new binding to {@link SharedResourceUpdateCheckOperation }member injections.
   */
  public SharedResourceUpdateCheckOperation$$InjectAdapter() {
    // Registered only under the "members/" key with no provide key, so it fills fields of an
    // operation constructed elsewhere with its reference and parent collection.
    super(null, "members/com.prirerex.Android.operation.update.SharedResourceUpdateCheckOperation", NOT_SINGLETON, SharedResourceUpdateCheckOperation.class);
  }

  /**
   * Links this binding with its methods' dependencies.
   */
  @Override
@SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified type names and must change along with the classes they name.
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.prirerex.Android.configuration.SettingsService", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>)linker.requestBinding("com.prirerex.Android.entitlement.EntitlementHelper", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
    // Requested with mustHaveInjections false and library true, so Operation need not have
    // injected fields.
    supertype = (Binding<Operation>)linker.requestBinding("members/com.prirerex.Android.operation.Operation", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding to {@code dependencies}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set, since this binding never provides instances.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields on the given object.
   *
   * @param object object to inject members on
   */
  @Override
  public void injectMembers(SharedResourceUpdateCheckOperation object) {
    object._settingsService = _settingsService.get();
    object._entitlementHelper = _entitlementHelper.get();
    // Superclass fields are injected after this class's own two.
    supertype.injectMembers(object);
  }

}
