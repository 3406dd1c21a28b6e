/*
 * Lets a Dagger object graph fill the three injected fields of a DynamicContentSharedResource that
 * was constructed elsewhere. The linker first calls attach to look up bindings for the signal
 * factory, background executor and shared-resource utilities. getDependencies then reports those
 * bindings so the graph can link them before use, and injectMembers copies one instance from each
 * into the target. The calls must come in that order, because the binding fields stay null until
 * attach runs.
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<DynamicContentSharedResource>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * - Injecting the members of DynamicContentSharedResource
 * - Managing singleton behavior (not applicable)
 */
public final class DynamicContentSharedResource$$InjectAdapter extends Binding<DynamicContentSharedResource>
        implements MembersInjector<DynamicContentSharedResource>
{
	private Binding<SignalFactory>       _signalFactory     ;
	private Binding<BackgroundExecutor>  _executor          ;
	private Binding<SharedResourceUtils> _sharedResourceUtils;

	public DynamicContentSharedResource$$InjectAdapter()
	{
		// A null provide key registers only a members-injection binding, so the graph can inject
		// an existing object but cannot create one through this adapter; false marks it as not a
		// singleton.
		super(null, "members/com.prirerex.Android.model.joins.DynamicContentSharedResource", false, DynamicContentSharedResource.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_signalFactory      = (Binding<SignalFactory>)      linker.requestBinding("com.prirerex.Android.signal.SignalFactory", DynamicContentSharedResource.class, getClass().getClassLoader());
		_executor           = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", DynamicContentSharedResource.class, getClass().getClassLoader());
		_sharedResourceUtils= (Binding<SharedResourceUtils>) linker.requestBinding("com.prirerex.Android.utils.SharedResourceUtils", DynamicContentSharedResource.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All three go in the members set rather than the get set, because they are needed only
		// for field injection.
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_sharedResourceUtils);
	}

	@Override
	public void injectMembers(DynamicContentSharedResource object)
	{
		object._signalFactory       = _signalFactory.get();
		object._executor            = _executor.get();
		object._sharedResourceUtils = _sharedResourceUtils.get();
	}
}
