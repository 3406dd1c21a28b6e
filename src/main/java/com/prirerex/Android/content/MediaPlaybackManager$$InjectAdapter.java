/*
 * Dagger binding that both creates and injects MediaPlaybackManager. attach resolves the
 * MediaUtils binding, and get builds an instance with the no-argument constructor, then fills its
 * field through injectMembers. attach must run before get or injectMembers.
 */
package com.prirerex.Android.content;

import com.prirerex.Android.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager> implements MembersInjector<MediaPlaybackManager>, Provider<MediaPlaybackManager> {
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // True marks the binding as a singleton, matching the class annotation.
    super("com.prirerex.Android.content.MediaPlaybackManager", "members/com.prirerex.Android.content.MediaPlaybackManager", true, MediaPlaybackManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.prirerex.Android.utils.MediaUtils", MediaPlaybackManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_mediaUtils);
  }

  @Override
  public MediaPlaybackManager get() {
    MediaPlaybackManager result = new MediaPlaybackManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MediaPlaybackManager object) {
    object._mediaUtils = _mediaUtils.get();
  }

}
