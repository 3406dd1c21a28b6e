/*
 * Dagger members-injection binding for ScrollView2D. It cannot create a ScrollView2D; it only
 * fills three fields on an instance built elsewhere. attach resolves the thread-utilities,
 * gesture-detector and scroller-factory bindings, getDependencies reports all three as
 * members-injection dependencies, and injectMembers copies their current values into the view.
 * attach must run before injectMembers, since the binding fields are null until then.
 */
package com.prirerex.Android.content;

import com.prirerex.Android.collectionview.gesture.DpsGestureDetector;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ScrollerFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of ScrollView2D
 */
public final class ScrollView2D$$InjectAdapter extends Binding<ScrollView2D> implements MembersInjector<ScrollView2D> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsGestureDetector> _gestureDetector;
  private Binding<ScrollerFactory> _scrollerFactory;

  public ScrollView2D$$InjectAdapter() {
    // The null provide key makes this binding members-only, and false marks it as not a singleton.
    super(null, "members/com.prirerex.Android.content.ScrollView2D", false, ScrollView2D.class);
  }

  @Override public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", ScrollView2D.class, getClass().getClassLoader());
    _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.prirerex.Android.collectionview.gesture.DpsGestureDetector", ScrollView2D.class, getClass().getClassLoader());
    _scrollerFactory = (Binding<ScrollerFactory>) linker.requestBinding("com.prirerex.Android.utils.factories.ScrollerFactory", ScrollView2D.class, getClass().getClassLoader());
  }

  /**
   * Nothing is added to getBindings because no constructor arguments are injected.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_scrollerFactory);
  }

  @Override public void injectMembers(ScrollView2D object) {
    // Each field gets whatever instance its binding returns at this call.
    object._threadUtils = _threadUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._scrollerFactory = _scrollerFactory.get();
  }

}
