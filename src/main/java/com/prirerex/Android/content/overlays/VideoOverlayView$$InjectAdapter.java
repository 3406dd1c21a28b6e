/*
 * Injects four dependencies into the fields of an already constructed VideoOverlayView for
 * Dagger's runtime object graph. attach asks the linker for each binding by its class-name key.
 * getDependencies reports those bindings as members-injection dependencies so the graph links them
 * first. injectMembers copies each binding's value into the matching package-visible field. attach
 * must run before the other two methods, because the four binding fields start out null.
 */
package com.prirerex.Android.content.overlays;

import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class VideoOverlayView$$InjectAdapter extends Binding<VideoOverlayView> implements MembersInjector<VideoOverlayView> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ViewFactory> _viewFactory;

  public VideoOverlayView$$InjectAdapter() {
    // No provide key is passed, only the members key, so this adapter can fill in fields of an
    // existing view but cannot construct one; false marks it as not a singleton.
    super(null, "members/com.prirerex.Android.content.overlays.VideoOverlayView", false, VideoOverlayView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", VideoOverlayView.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.prirerex.Android.content.MediaPlaybackManager", VideoOverlayView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", VideoOverlayView.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory", VideoOverlayView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_viewFactory);
  }

  @Override
  public void injectMembers(VideoOverlayView object) {
    // The VideoOverlayView constructor reaches this through the application graph, so these fields
    // are set before it calls initView, which needs _viewFactory.
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._threadUtils = _threadUtils.get();
    object._viewFactory = _viewFactory.get();
  }
}
