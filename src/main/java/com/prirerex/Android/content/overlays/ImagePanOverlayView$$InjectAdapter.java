package com.prirerex.Android.content.overlays;

import com.prirerex.Android.content.RendererFactory;
import com.prirerex.Android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code .ImagePanOverlayView}'s members.  Note that this
 * {@code Binder} does not provide bindings for directly injectable types.
 * Do not use this {@code Binder} overtly. In particular, instances of {@code
 * ImagePanOverlayView} should not be created directly from this {@code Binder}.
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView>
    implements MembersInjector<ImagePanOverlayView> {
  /**
   * Both bindings stay null until attach runs.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<ViewFactory> _viewFactory;

  public ImagePanOverlayView$$InjectAdapter() {
    // Uses a "members/" key: this adapter only fills fields and never constructs
    // ImagePanOverlayView.
    super(null, "members/com.prirerex.Android.content.overlays.ImagePanOverlayView", false, ImagePanOverlayView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified type name, so these strings must match the field
    // types.
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory", ImagePanOverlayView.class, getClass().getClassLoader());
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.prirerex.Android.content.RendererFactory", ImagePanOverlayView.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings for the injectable members of the given class
   * @param getBindings
   * @param injectMembersBindings
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as members-injection dependencies only. Nothing goes into getBindings.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_rendererFactory);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(ImagePanOverlayView object) {
    // Requires attach to have run. The fields are package-private so this same-package adapter can
    // assign them during the constructor's inject(this) call.
    object._viewFactory = _viewFactory.get();
    object._rendererFactory = _rendererFactory.get();
  }

}
