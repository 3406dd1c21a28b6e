package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<NotificationHelper>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting members marked with {@code @Inject} annotation
 * <li>Evicts instance on shutdown of {@code ObjectGraph} if {@code @Singleton} annotation present
 * </ul>
 * @generated
 */
public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper> implements Provider<NotificationHelper> {

  public NotificationHelper$$InjectAdapter() {
    super("com.prirerex.Android.utils.NotificationHelper", "members/com.prirerex.Android.utils.NotificationHelper", true, NotificationHelper.class);
  }

  /**
   * Returns a fully-injected instance of {@code NotificationHelper}.
   */
  @Override
  public NotificationHelper get() {
    NotificationHelper result = new NotificationHelper();
    return result;
  }

}
