/*
 * Fills the injected thread-utilities field of OperationProgressBar: attach looks up the binding
 * by key through the linker, getDependencies registers it as a members dependency so the graph
 * links it, and injectMembers assigns its instance to the bar. attach has to run before
 * injectMembers, or the binding is still null.
 */
package com.prirerex.Android.collectionview.view;

import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<OperationProgressBar>} implementation which
 * injects the fields of {@link OperationProgressBar}.
 */
public final class OperationProgressBar$$InjectAdapter extends Binding<OperationProgressBar> implements MembersInjector<OperationProgressBar> {
  private Binding<ThreadUtils> _threadUtils;

  public OperationProgressBar$$InjectAdapter() {
    // Members-only binding with no provide key, so it injects into bars created elsewhere.
    super(null, "members/com.prirerex.Android.collectionview.view.OperationProgressBar", false, OperationProgressBar.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", OperationProgressBar.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(OperationProgressBar object) {
    object._threadUtils = _threadUtils.get();
  }

}
