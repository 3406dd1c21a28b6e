/*
 * Registers LoggingService with a Dagger 1 object graph as a singleton and fills its five @Inject
 * fields. attach looks up one binding per field by class-name key. getDependencies reports those
 * bindings so the graph can link them before any get or injectMembers call. get builds the service
 * with its no-argument constructor and then assigns every field from its binding.
 */
package com.prirerex.Android.logging;

import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects [com.prirerex.Android.logging.LoggingService]'s
 * fields.
 *
 * @see com.prirerex.Android.logging.LoggingService
 */
public final class LoggingService$$InjectAdapter extends Binding<LoggingService>
  implements MembersInjector<LoggingService>, Provider<LoggingService>
{
  /**
   * Bindings for the service's injected fields; they remain null until attach runs.
   */
  private Binding<SettingsService> _settingsService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<HttpUtils> _httpUtils;
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public LoggingService$$InjectAdapter()
  {
    // The third argument, the singleton flag, is true here, which matches the @Singleton
    // annotation on LoggingService.
    super("com.prirerex.Android.logging.LoggingService",
      "members/com.prirerex.Android.logging.LoggingService", true,
      LoggingService.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override public void attach(final Linker linker)
  {
    // The keys are fully qualified class names, and LoggingService.class is passed as the type
    // that needs each dependency.
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.prirerex.Android.configuration.SettingsService",
      LoggingService.class, getClass().getClassLoader());

    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.prirerex.Android.utils.DeviceUtils",
      LoggingService.class, getClass().getClassLoader());

    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.prirerex.Android.utils.HttpUtils",
      LoggingService.class, getClass().getClassLoader());

    _analyticsTracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker",
      LoggingService.class, getClass().getClassLoader());

    _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor",
      LoggingService.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * @param injectMembersBindings Set to aggregate injected members bindings.
   */
  @Override public void getDependencies(final Set<Binding<?>> getBindings,
    final Set<Binding<?>> injectMembersBindings)
  {
    // All five dependencies are field injections, so getBindings is left untouched.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * Creates new instance of LoggingService
   * and injects its members.
   */
  @Override public LoggingService get()
  {
    // The constructor is empty, so the service has no dependencies until injectMembers runs.
    final LoggingService result = new LoggingService();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(final LoggingService object)
  {
    // This must follow attach; otherwise the bindings are null and the call throws.
    object._settingsService = _settingsService.get();
    object._deviceUtils = _deviceUtils.get();
    object._httpUtils = _httpUtils.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._backgroundExecutor = _backgroundExecutor.get();
  }

}
