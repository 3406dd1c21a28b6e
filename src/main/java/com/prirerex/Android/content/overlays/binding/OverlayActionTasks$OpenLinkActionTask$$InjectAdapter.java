/*
 * Performs Dagger member injection for OpenLinkActionTask. attach asks the Linker for the
 * FileUtils, ThreadUtils and SharedResourceUtils bindings, and getDependencies reports them as
 * field-injection dependencies. injectMembers then copies each binding's instance into the task's
 * package-visible fields, so attach has to run before injectMembers.
 */
package com.prirerex.Android.content.overlays.binding;

import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter extends Binding<OverlayActionTasks.OpenLinkActionTask> implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  private Binding<FileUtils> _fileUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // A null provide key together with a "members/" key registers this adapter only for filling
    // fields of an existing task, not for constructing one, and false marks it as not a singleton.
    super(null, "members/com.prirerex.Android.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request is keyed by the dependency's fully qualified class name and names the task
    // class as the requester.
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prirerex.Android.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.prirerex.Android.utils.SharedResourceUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go into injectMembersBindings, not getBindings, because they feed field injection
    // rather than a constructor.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override
  public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // The task's constructor triggers this through the application graph, so these fields are set
    // before the constructor resolves relative links with them.
    object._fileUtils = _fileUtils.get();
    object._threadUtils = _threadUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
