package com.prirerex.Android.glide;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<DpsSafeKeyGenerator>} that constructs the singleton key generator; it has no
 * injected members.
 */
public final class DpsSafeKeyGenerator$$InjectAdapter extends Binding<DpsSafeKeyGenerator> implements Provider<DpsSafeKeyGenerator>
{
	public DpsSafeKeyGenerator$$InjectAdapter()
	{
		super("com.prirerex.Android.glide.DpsSafeKeyGenerator", "members/com.prirerex.Android.glide.DpsSafeKeyGenerator", true,
				DpsSafeKeyGenerator.class);
	}

	@Override
	public DpsSafeKeyGenerator get()
	{
		return new DpsSafeKeyGenerator();
	}
}
