package com.prirerex.Android.collectionview.view;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This class provides an implementation of {@link dagger.internal.Binding}
 * for {@link SplashScreenView}.
 * <p>
 * For injectable fields annotated with @Inject, This Adapter performs the task
 * of resolving dependencies.
 * </p>
 */
public final class SplashScreenView$$InjectAdapter extends Binding<SplashScreenView>
		implements MembersInjector<SplashScreenView> {
	/**
	 * Dagger members-injection binding for SplashScreenView. The view creates itself and asks for
	 * injection, so no provider key is given and the binding is not a singleton.
	 */
	private Binding<BackgroundExecutor> _backgroundExecutor;
	private Binding<ChromeCustomization> _chromeCustomization;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<ThreadUtils> _threadUtils;

	public SplashScreenView$$InjectAdapter() {
		super(null, "members/com.prirerex.Android.collectionview.view.SplashScreenView", false,
				SplashScreenView.class);
	}

	/**
	 * Method implementation from {@link Binding}.
	 * <p>
	 * It is used to retrieve bindings to inject fields annotated with
	 * {@link javax.inject.Inject @Inject}.
	 * </p>
	 *
	 * @param linker
	 *            The linker to request bindings.
	 */
	@Override
	public void attach(Linker linker) {
		// Each key is the fully qualified name of the injected type and must match the type bound
		// in the graph.
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", SplashScreenView.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", SplashScreenView.class, getClass().getClassLoader());
		_backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", SplashScreenView.class, getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", SplashScreenView.class, getClass().getClassLoader());
		_chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization", SplashScreenView.class, getClass().getClassLoader());
	}

	/**
	 * Method implementation from {@link Binding}.
	 * <p>
	 * It is used to set the dependencies with which the Binding is associated.
	 * </p>
	 *
	 * @param getBindings
	 *            Set of {@link Binding}s needed for getting an instance.
	 * @param injectMembersBindings
	 *            Set of {@link Binding}s needed for injecting members.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Everything is a members-injection dependency; getBindings stays empty because nothing is
		// constructor-injected.
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_backgroundExecutor);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_chromeCustomization);
	}

	/**
	 * Method implementation from {@link Binding}.
	 * <p>
	 * Injects the resolved dependencies into the fields.
	 * </p>
	 *
	 * @param object
	 *            {@link SplashScreenView}.
	 */
	@Override
	public void injectMembers(SplashScreenView object) {
		// These assignments need the target fields to stay non-private and in this package; making
		// them private breaks this adapter.
		object._threadUtils = _threadUtils.get();
		object._settingsService = _settingsService.get();
		object._backgroundExecutor = _backgroundExecutor.get();
		object._deviceUtils = _deviceUtils.get();
		object._chromeCustomization = _chromeCustomization.get();
	}
}
