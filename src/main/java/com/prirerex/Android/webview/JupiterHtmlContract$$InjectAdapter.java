package com.prirerex.Android.webview;

import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A graph adapter for {@link JupiterHtmlContract}.
 */
public final class JupiterHtmlContract$$InjectAdapter extends Binding<JupiterHtmlContract> implements MembersInjector<JupiterHtmlContract> {
  private Binding<ThreadUtils> _threadUtils;

  public JupiterHtmlContract$$InjectAdapter() {
    // The null provide key and the false flag make this a members-only, unscoped binding. The
    // members key has to match the class name.
    super(null, "members/com.prirerex.Android.webview.JupiterHtmlContract", false, JupiterHtmlContract.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Links the field references to their dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The binding is resolved by the fully qualified name string, so renaming or moving
    // ThreadUtils means updating this string.
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", JupiterHtmlContract.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method adds all of the injectable members of this linking to the supplied sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // ThreadUtils is listed only as a field dependency, because construction needs nothing from
    // the graph.
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Injects the fields of the given instance.
   */
  @Override
  public void injectMembers(JupiterHtmlContract object) {
    // The instance comes from whatever scope the ThreadUtils binding has.
    object._threadUtils = _threadUtils.get();
  }
}
