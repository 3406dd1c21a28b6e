/*
 * Fills the injected thread-utilities field of OperationProgressWheel, then lets the ProgressWheel
 * members binding fill the fields declared by the superclass. attach requests both bindings
 * through the linker, getDependencies lists both so the graph links them, and injectMembers uses
 * them in that order; attach must run before injectMembers.
 */
package com.prirerex.Android.collectionview.view;

import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<OperationProgressWheel>} implementation
 * which injects the fields of {@link OperationProgressWheel} and delegates to
 * the {@link ProgressWheel} members binding.
 */
public final class OperationProgressWheel$$InjectAdapter extends Binding<OperationProgressWheel> implements MembersInjector<OperationProgressWheel> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ProgressWheel> supertype;

  public OperationProgressWheel$$InjectAdapter() {
    super(null, "members/com.prirerex.Android.collectionview.view.OperationProgressWheel", false, OperationProgressWheel.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", OperationProgressWheel.class, getClass().getClassLoader());
    // The superclass binding is requested by its members key with mustHaveInjections false, so
    // linking works even if ProgressWheel declares no injected fields.
    supertype = (Binding<ProgressWheel>) linker.requestBinding("members/com.prirerex.Android.collectionview.view.ProgressWheel", OperationProgressWheel.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(OperationProgressWheel object) {
    object._threadUtils = _threadUtils.get();
    supertype.injectMembers(object);
  }

}
