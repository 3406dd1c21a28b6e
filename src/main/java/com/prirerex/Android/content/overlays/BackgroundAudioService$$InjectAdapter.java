/*
 * Supplies BackgroundAudioService instances to a Dagger object graph and fills their two injected
 * fields. attach() must run first to resolve the MediaPlaybackManager and OverlayFactory bindings
 * by key. After that, get() constructs a service and injectMembers() copies each binding's current
 * value into its fields.
 */
package com.prirerex.Android.content.overlays;

import com.prirerex.Android.content.MediaPlaybackManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BackgroundAudioService$$InjectAdapter extends Binding<BackgroundAudioService> implements MembersInjector<BackgroundAudioService>, Provider<BackgroundAudioService> {
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  private Binding<OverlayFactory> _overlayFactory;

  public BackgroundAudioService$$InjectAdapter() {
    // NOT_SINGLETON makes every get() build a new service. The second key is the one used for
    // members-only injection.
    super("com.prirerex.Android.content.overlays.BackgroundAudioService", "members/com.prirerex.Android.content.overlays.BackgroundAudioService", NOT_SINGLETON, BackgroundAudioService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.prirerex.Android.content.MediaPlaybackManager", BackgroundAudioService.class, getClass().getClassLoader());
    _overlayFactory = (Binding<OverlayFactory>) linker.requestBinding("com.prirerex.Android.content.overlays.OverlayFactory", BackgroundAudioService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are member-injection dependencies, because the service is built with its
    // no-argument constructor and its fields are set afterwards.
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(_overlayFactory);
  }

  @Override
  public BackgroundAudioService get() {
    BackgroundAudioService result = new BackgroundAudioService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BackgroundAudioService object) {
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    object._overlayFactory = _overlayFactory.get();
  }

}
