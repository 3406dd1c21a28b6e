package com.prirerex.Android.collectionview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} representing a type's constructor arguments and members.
 */
public final class DpsGestureDetector$$InjectAdapter extends Binding<DpsGestureDetector>
    implements Provider<DpsGestureDetector> {
  private Binding<Context> context;
  private Binding<DpsGestureListener> listener;

  public DpsGestureDetector$$InjectAdapter() {
    // The provide key is the class name, and true marks the binding as a singleton, matching
    // @Singleton. The graph hands out one shared detector.
    super("com.prirerex.Android.collectionview.gesture.DpsGestureDetector", "members/com.prirerex.Android.collectionview.gesture.DpsGestureDetector", true, DpsGestureDetector.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime
   * according to their dependencies (uses the {@link Linker}). This will
   * be called during the injector creation process. All bindings are
   * collected before all injections so they can depend on each other.
   */
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>)linker.requestBinding("android.content.Context", DpsGestureDetector.class, getClass().getClassLoader());
    listener = (Binding<DpsGestureListener>)linker.requestBinding("com.prirerex.Android.collectionview.gesture.DpsGestureListener", DpsGestureDetector.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection. This method may be called to collect the injectable
   * fields of your application's JSR-330 annotated entry points, and
   * should not be called if you're not using full-graph validation.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings, unlike field dependencies.
    getBindings.add(context);
    getBindings.add(listener);
  }

  @Override
  public DpsGestureDetector get() {
    // Arguments follow the constructor order (Context, listener). A null listener makes the
    // constructor throw IllegalArgumentException.
    DpsGestureDetector result = new DpsGestureDetector(context.get(), listener.get());
    return result;
  }

}
