/*
 * Supplies Dagger with a way to create OverlayFactory and fill in its injected fields. attach asks
 * the Linker for one binding per dependency, keyed by the dependency's fully qualified type name.
 * getDependencies reports those bindings for graph checks. get builds an instance with the
 * no-argument constructor and hands it to injectMembers, which copies each binding's value into
 * the matching field. attach must run before get or injectMembers, because until then every
 * binding field is null.
 */
package com.prirerex.Android.content.overlays;

import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.RendererFactory;
import com.prirerex.Android.image.BitmapFactory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.MediaUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code OverlayFactory}.
 */
public final class OverlayFactory$$InjectAdapter
  extends Binding<OverlayFactory>
  implements MembersInjector<OverlayFactory>, Provider<OverlayFactory>
{
  /**
   * Each field holds the linked binding for the OverlayFactory field of the same name, and stays
   * null until attach assigns it.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<MediaUtils> _mediaUtils;

  public OverlayFactory$$InjectAdapter() {
    // The first key is used to provide the type and the second to inject its members; true marks
    // the binding as a singleton, matching the @Singleton annotation on OverlayFactory.
    super("com.prirerex.Android.content.overlays.OverlayFactory", "members/com.prirerex.Android.content.overlays.OverlayFactory", true, OverlayFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key string must match the dependency's fully qualified class name; OverlayFactory.class
    // is passed as the class that requires the binding.
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("com.prirerex.Android.content.RendererFactory", OverlayFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("com.prirerex.Android.collectionview.controller.ArticleViewUtils", OverlayFactory.class, getClass().getClassLoader());
    _bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("com.prirerex.Android.image.BitmapFactory", OverlayFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", OverlayFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.prirerex.Android.signal.SignalFactory", OverlayFactory.class, getClass().getClassLoader());
    _bitmapUtils = (Binding<BitmapUtils>)linker.requestBinding("com.prirerex.Android.utils.BitmapUtils", OverlayFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", OverlayFactory.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>)linker.requestBinding("com.prirerex.Android.content.MediaPlaybackManager", OverlayFactory.class, getClass().getClassLoader());
    _mediaUtils = (Binding<MediaUtils>)linker.requestBinding("com.prirerex.Android.utils.MediaUtils", OverlayFactory.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into the members-injection set and none into getBindings, because every
    // dependency arrives through a field rather than a constructor parameter.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_mediaUtils);
  }

  /**
   * Returns the fully injected instance.
   * 
   * @return The injected instance.
   */
  @Override
  public OverlayFactory get() {
    // The constructor takes no arguments, so the fields stay null until injectMembers fills them
    // on the next line.
    OverlayFactory result = new OverlayFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated members.
   * 
   * @param object Object to inject members on.
   */
  @Override
  public void injectMembers(OverlayFactory object) {
    // Each get() resolves the dependency through the binding that attach linked, so calling this
    // before attach fails on the null binding field.
    object._rendererFactory = _rendererFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._signalFactory = _signalFactory.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._mediaUtils = _mediaUtils.get();
  }

}
