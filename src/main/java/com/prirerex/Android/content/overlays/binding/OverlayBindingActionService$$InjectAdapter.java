/*
 * Injects a BindingsFactory into OverlayBindingActionService for Dagger. attach asks the linker
 * for the factory binding, getDependencies reports it as a members dependency, and injectMembers
 * writes its instance into the service field. attach has to run before injectMembers, because the
 * binding field stays null until then.
 */
package com.prirerex.Android.content.overlays.binding;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayBindingActionService$$InjectAdapter extends Binding<OverlayBindingActionService> implements MembersInjector<OverlayBindingActionService>
{

	private Binding<BindingsFactory> _bindingsFactory;

	public OverlayBindingActionService$$InjectAdapter()
	{
		// A null provide key with a "members/" key means this adapter only fills fields on an
		// existing instance and never constructs one.
		super(null, "members/com.prirerex.Android.content.overlays.binding.OverlayBindingActionService", false,
				OverlayBindingActionService.class);
	}

	@Override
	public void attach(Linker linker)
	{
		this._bindingsFactory = (Binding<BindingsFactory>) linker.requestBinding(
				"com.prirerex.Android.content.overlays.binding.BindingsFactory",
				OverlayBindingActionService.class,
				getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(this._bindingsFactory);
	}

	@Override
	public void injectMembers(OverlayBindingActionService object)
	{
		object._bindingsFactory = this._bindingsFactory.get();
	}
}
