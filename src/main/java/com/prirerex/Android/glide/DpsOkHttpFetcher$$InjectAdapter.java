package com.prirerex.Android.glide;

import com.prirerex.Android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing DpsOkHttpFetcher's members.
 */
public final class DpsOkHttpFetcher$$InjectAdapter extends Binding<DpsOkHttpFetcher>
		implements MembersInjector<DpsOkHttpFetcher>
{
	private Binding<HttpUtils> _httpUtils;

	public DpsOkHttpFetcher$$InjectAdapter()
	{
		// With a null provide key this binding can only inject members, because the fetcher needs
		// a GlideUrl to be constructed.
		super(null, "members/com.prirerex.Android.glide.DpsOkHttpFetcher", Binding.NOT_SINGLETON,
				DpsOkHttpFetcher.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker)
	{
		_httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils",
				DpsOkHttpFetcher.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_httpUtils);
	}

	@Override
	public void injectMembers(DpsOkHttpFetcher object)
	{
		object._httpUtils = _httpUtils.get();
	}
}
