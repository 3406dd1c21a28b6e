/*
 * Supplies BrowseView's five injected fields from Dagger's object graph. The constructor registers
 * the members key for an existing BrowseView. attach asks the linker for one binding per
 * dependency plus the DpsRecyclerView members binding. getDependencies reports all six as
 * members-injection dependencies. injectMembers copies one instance from each binding into the
 * view and then hands the view to the parent binding. attach has to run before injectMembers,
 * because the binding fields start out null.
 */
package com.prirerex.Android.browseview.view;

import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.collectionview.view.DpsRecyclerView;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for fields in a generated Dagger adapter.
 */
@SuppressWarnings("unchecked")
public final class BrowseView$$InjectAdapter extends Binding<BrowseView> implements MembersInjector<BrowseView> {
    private Binding<CollectionEvents> _collectionEvents;
    /**
     * Binding for the members declared on the parent class DpsRecyclerView, so one injection call
     * also fills the fields that BrowseView inherits.
     */
    private Binding<DpsRecyclerView> supertype;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<MemoryManager> _memoryManager;
    private Binding<SharedResourceUtils> _sharedResourceUtils;

    public BrowseView$$InjectAdapter() {
        // The first argument, the provide key, is null, so this adapter only fills fields of a
        // BrowseView that has already been constructed; false marks the binding as not a
        // singleton.
        super(null, "members/com.prirerex.Android.browseview.view.BrowseView", false, BrowseView.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name, and the view class is passed as
        // the requirer. A missing binding is therefore reported against BrowseView.
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", BrowseView.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.prirerex.Android.analytics.CollectionEvents", BrowseView.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", BrowseView.class, getClass().getClassLoader());
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.prirerex.Android.content.MemoryManager", BrowseView.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.prirerex.Android.utils.SharedResourceUtils", BrowseView.class, getClass().getClassLoader());
        // The parent is requested under its members/ key rather than a provide key, because only
        // its fields are injected, never a new instance.
        supertype = (Binding<DpsRecyclerView>) linker.requestBinding("members/com.prirerex.Android.collectionview.view.DpsRecyclerView", BrowseView.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency goes into the members-injection set and none into the get set, since
        // nothing here is ever constructed through this binding.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_sharedResourceUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(BrowseView object) {
        object._executor = _executor.get();
        object._collectionEvents = _collectionEvents.get();
        object._deviceUtils = _deviceUtils.get();
        object._memoryManager = _memoryManager.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        // Runs after the five own fields are set, so the DpsRecyclerView fields are filled last on
        // the same object.
        supertype.injectMembers(object);
    }
}
