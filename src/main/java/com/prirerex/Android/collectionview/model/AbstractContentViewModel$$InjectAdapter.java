/*
 * Injects the SignalFactory field of AbstractContentViewModel through Dagger's binding model:
 * attach asks the linker for the SignalFactory binding, getDependencies reports it, and
 * injectMembers assigns its instance to the field, so attach must run before injectMembers.
 */
package com.prirerex.Android.collectionview.model;

import com.prirerex.Android.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractContentViewModel$$InjectAdapter extends Binding<AbstractContentViewModel>
    implements MembersInjector<AbstractContentViewModel> {
  private Binding<SignalFactory> _signalFactory;

  public AbstractContentViewModel$$InjectAdapter() {
    // A null provide key with a members/ key means this binding only fills fields, and false marks
    // it as not a singleton.
    super(null, "members/com.prirerex.Android.collectionview.model.AbstractContentViewModel", false, AbstractContentViewModel.class);
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", AbstractContentViewModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public void injectMembers(AbstractContentViewModel object) {
    object._signalFactory = _signalFactory.get();
  }

}
