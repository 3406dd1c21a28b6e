/*
 * Dagger binding that builds a MasterAccount with its no-argument constructor and then fills its
 * _executor field. attach must run first so the linker supplies the BackgroundExecutor binding.
 * get then creates the account and passes it to injectMembers, which copies the executor in.
 */
package com.prirerex.Android.model.preflight;

import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MasterAccount$$InjectAdapter extends Binding<MasterAccount> implements MembersInjector<MasterAccount>, Provider<MasterAccount> {
  private Binding<BackgroundExecutor> _executor;

  public MasterAccount$$InjectAdapter() {
    // The false flag marks this binding as unscoped, so each get call builds a new account.
    super("com.prirerex.Android.model.preflight.MasterAccount", "members/com.prirerex.Android.model.preflight.MasterAccount", false, com.prirerex.Android.model.preflight.MasterAccount.class);
  }

  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", com.prirerex.Android.model.preflight.MasterAccount.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor is listed only as a members-injection dependency, because the constructor takes
    // no arguments.
    injectMembersBindings.add(_executor);
  }

  @Override
  public MasterAccount get() {
    com.prirerex.Android.model.preflight.MasterAccount result = new com.prirerex.Android.model.preflight.MasterAccount();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MasterAccount object) {
    object._executor = _executor.get();
  }

}
