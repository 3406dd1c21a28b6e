/*
 * Fills the three injected fields of an AssetView from the application graph. attach looks up a
 * binding for each dependency by its type key, getDependencies reports those bindings as
 * members-injection dependencies, and injectMembers copies each binding's current value into the
 * matching field. attach must run before the other two methods, since until then the binding
 * fields are null.
 */
package com.prirerex.Android.content;

import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for AssetView.
 */
public  final class AssetView$$InjectAdapter extends Binding<AssetView>
		implements MembersInjector<AssetView> {
	private Binding<ThreadUtils> _threadUtils;
	private Binding<MemoryManager> _memoryManager;
	private Binding<BitmapUtils> _bitmapUtils;

	public AssetView$$InjectAdapter() {
		// A null provide key with only a members key means this binding injects the fields of an
		// existing AssetView and never constructs one.
		super(null, "members/com.prirerex.Android.content.AssetView", false,
				AssetView.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
				"com.prirerex.Android.utils.concurrent.ThreadUtils", AssetView.class,
				getClass().getClassLoader());
		_memoryManager = (Binding<MemoryManager>) linker.requestBinding(
				"com.prirerex.Android.content.MemoryManager", AssetView.class,
				getClass().getClassLoader());
		_bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding(
				"com.prirerex.Android.utils.BitmapUtils", AssetView.class,
				getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_memoryManager);
		injectMembersBindings.add(_bitmapUtils);
	}

	@Override
	public void injectMembers(AssetView object) {
		object._threadUtils = _threadUtils.get();
		object._memoryManager = _memoryManager.get();
		object._bitmapUtils = _bitmapUtils.get();
	}
}
