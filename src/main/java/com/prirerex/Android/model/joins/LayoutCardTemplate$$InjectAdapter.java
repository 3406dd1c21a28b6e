package com.prirerex.Android.model.joins;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<LayoutCardTemplate>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * - Injecting the constructor (default)
 * - Providing injected instances through a single entry point
 * - Managing singleton behavior (not applicable)
 */
public final class LayoutCardTemplate$$InjectAdapter extends Binding<LayoutCardTemplate>
		implements Provider<LayoutCardTemplate>
{
	public LayoutCardTemplate$$InjectAdapter()
	{
		// The non-null provider key makes instances injectable by type. false: not a singleton, so
		// each get() returns a new object.
		super("com.prirerex.Android.model.joins.LayoutCardTemplate", "members/com.prirerex.Android.model.joins.LayoutCardTemplate", false, LayoutCardTemplate.class);
	}

	@Override
	public LayoutCardTemplate get()
	{
		// Uses the no-arg constructor, so the result counts as persisted and has no layout or
		// template yet.
		LayoutCardTemplate result = new LayoutCardTemplate();

		return result;
	}
}
