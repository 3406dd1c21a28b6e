/*
 * Fills the injected memory-manager field of InvalidateLifecycleButton from the object graph:
 * attach resolves the binding by its key through the linker, getDependencies reports it so the
 * graph links it, and injectMembers copies the resolved instance into the button. attach must run
 * first, since the binding field is null until then.
 */
package com.prirerex.Android.collectionview.view;

import com.prirerex.Android.content.MemoryManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<InvalidateLifecycleButton>} implementation
 * which injects the fields of {@link InvalidateLifecycleButton}.
 */
public final class InvalidateLifecycleButton$$InjectAdapter extends Binding<InvalidateLifecycleButton> implements MembersInjector<InvalidateLifecycleButton> {
  private Binding<MemoryManager> _memoryManager;

  public InvalidateLifecycleButton$$InjectAdapter() {
    // A null provide key with the members key means this binding only injects fields of an
    // existing button and never constructs one.
    super(null, "members/com.prirerex.Android.collectionview.view.InvalidateLifecycleButton", false, InvalidateLifecycleButton.class);
  }

  @Override
  public void attach(Linker linker) {
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.prirerex.Android.content.MemoryManager", InvalidateLifecycleButton.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_memoryManager);
  }

  @Override
  public void injectMembers(InvalidateLifecycleButton object) {
    object._memoryManager = _memoryManager.get();
  }

}
