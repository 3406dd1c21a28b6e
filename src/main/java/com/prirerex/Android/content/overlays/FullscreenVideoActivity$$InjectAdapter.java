/*
 * Dagger binding that both creates FullscreenVideoActivity instances and fills their injected
 * fields. The linker must call attach first to resolve the four dependency bindings.
 * getDependencies then reports them as members-injection dependencies, and get and injectMembers
 * use them afterwards. Either call fails before attach because the binding fields are still null.
 */
package com.prirerex.Android.content.overlays;

import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection adapter for {@link FullscreenVideoActivity}, acting as both its
 * {@link Binding Binding} and its {@link MembersInjector MembersInjector}.
 */
public final class FullscreenVideoActivity$$InjectAdapter extends Binding<FullscreenVideoActivity> implements MembersInjector<FullscreenVideoActivity>, Provider<FullscreenVideoActivity> {
  /**
   * Filled in by attach; each field stays null until the linker calls it.
   */
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<ViewFactory> _viewFactory;
  /**
   * Members-only binding for the superclass, so that DpsActivity's own injected fields are set as
   * well.
   */
  private Binding<DpsActivity> supertype;

  public FullscreenVideoActivity$$InjectAdapter() {
    // Registers a provider key and a members/ key for this class; false marks it as not a
    // singleton, so each get builds a new activity.
    super("com.prirerex.Android.content.overlays.FullscreenVideoActivity", "members/com.prirerex.Android.content.overlays.FullscreenVideoActivity", false, FullscreenVideoActivity.class);
  }

  /**
   * Requests the bindings this adapter depends on from the linker.
   */
  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", FullscreenVideoActivity.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.prirerex.Android.content.MediaPlaybackManager", FullscreenVideoActivity.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory", FullscreenVideoActivity.class, getClass().getClassLoader());
    // The members/ key asks for DpsActivity's field injection only, not for a way to construct it.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.prirerex.Android.utils.DpsActivity", FullscreenVideoActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings needed for member injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members set and none into getBindings, because the activity is
    // built with a plain no-argument constructor.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override public FullscreenVideoActivity get() {
    FullscreenVideoActivity result = new FullscreenVideoActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override public void injectMembers(FullscreenVideoActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._mediaManager = _mediaManager.get();
    object._viewFactory = _viewFactory.get();
    // Superclass fields are injected last, after this class's three fields.
    supertype.injectMembers(object);
  }

}
