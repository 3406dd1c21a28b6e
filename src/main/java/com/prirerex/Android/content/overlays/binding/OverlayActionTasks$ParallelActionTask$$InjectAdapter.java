/*
 * Performs Dagger member injection for ParallelActionTask. attach resolves one BackgroundExecutor
 * binding, getDependencies reports it as a field-injection dependency, and injectMembers assigns
 * its instance, so attach must come first.
 */
package com.prirerex.Android.content.overlays.binding;

import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter extends Binding<OverlayActionTasks.ParallelActionTask> implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    // The null provide key and "members/" key mean this adapter only fills fields; it never
    // constructs the task.
    super(null, "members/com.prirerex.Android.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }

  @Override
  public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // The task's constructor triggers this, so runActions later finds the executor already set.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
