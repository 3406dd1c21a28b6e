package com.prirerex.Android.glide;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing DpsContentElementFetcher's members.
 */
public final class DpsContentElementFetcher$$InjectAdapter extends Binding<DpsContentElementFetcher>
		implements MembersInjector<DpsContentElementFetcher>
{
	private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;

	public DpsContentElementFetcher$$InjectAdapter()
	{
		// With a null provide key this binding can only inject members, because the fetcher needs
		// a DpsGlideUrl to be constructed.
		super(null, "members/com.prirerex.Android.glide.DpsContentElementFetcher", Binding.NOT_SINGLETON,
				DpsContentElementFetcher.class);
	}
	
	/**
	 * Used internally to link bindings/providers together at run time according
	 * to their dependency graph.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker)
	{
		_safeKeyGenerator = (Binding<DpsSafeKeyGenerator>) linker.requestBinding("com.prirerex.Android.glide.DpsSafeKeyGenerator",
				DpsContentElementFetcher.class, getClass().getClassLoader());
	}
	
	/**
	 * Used internally retrieve dependency information for a transitive
	 * closure.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// The key generator is the only injected field.
		injectMembersBindings.add(_safeKeyGenerator);
	}
	
	@Override
	public void injectMembers(DpsContentElementFetcher object)
	{
		// Called from the fetcher's constructor via the application graph.
		object._safeKeyGenerator = _safeKeyGenerator.get();
	}
}
