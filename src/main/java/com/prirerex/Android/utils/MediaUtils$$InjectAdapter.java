package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<MediaUtils>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting members marked with {@code @Inject} annotation
 * <li>Evicts instance on shutdown of {@code ObjectGraph} if {@code @Singleton} annotation present
 * </ul>
 * @generated
 */
public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils> implements Provider<MediaUtils> {

  public MediaUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.MediaUtils", "members/com.prirerex.Android.utils.MediaUtils", true, MediaUtils.class);
  }

  /**
   * Returns a fully-injected instance of {@code MediaUtils}.
   */
  @Override
  public MediaUtils get() {
    MediaUtils result = new MediaUtils();
    return result;
  }

}
