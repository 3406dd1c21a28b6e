/*
 * Performs field injection for NavigationController through Dagger's Binding and MembersInjector.
 * attach asks the Linker for the ThreadUtils, BackgroundExecutor and BannerEvents bindings by
 * their fully qualified class names. getDependencies reports those three bindings. injectMembers
 * then copies each binding's get() into the matching package-private field. attach must run before
 * injectMembers, because the three binding fields stay null until it does.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.analytics.BannerEvents;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Binding for dependency injection.
 */
public final class NavigationController$$InjectAdapter extends Binding<NavigationController> implements MembersInjector<NavigationController> {

	private Binding<ThreadUtils> _threadUtils;
	private Binding<BackgroundExecutor> _executor;
	private Binding<BannerEvents> _bannerEvents;

	public NavigationController$$InjectAdapter() {
		// No provide key is given, only the members key, and singleton is false, so this binding
		// sets fields on an existing NavigationController rather than creating one.
		super(null, "members/com.prirerex.Android.collectionview.controller.NavigationController", false, NavigationController.class);
	}

	@Override
	public void attach(Linker linker) {
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils", NavigationController.class, getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", NavigationController.class, getClass().getClassLoader());
		_bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.prirerex.Android.analytics.BannerEvents", NavigationController.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three are listed as members-injection dependencies, not get-bindings, because they
		// are only assigned into fields.
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_bannerEvents);
	}

	@Override
	public void injectMembers(NavigationController object) {
		object._threadUtils = _threadUtils.get();
		object._executor = _executor.get();
		object._bannerEvents = _bannerEvents.get();
	}
}
