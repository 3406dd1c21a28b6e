/*
 * Fills the static PersistenceManager field of LayoutCardTemplate from the object graph: attach
 * looks up the binding and inject stores its instance. This has to happen before
 * LayoutCardTemplate.getDao first builds its DAO.
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class LayoutCardTemplate$$StaticInjection extends StaticInjection
{
	private Binding<PersistenceManager> _persistenceManager;

	public LayoutCardTemplate$$StaticInjection()
	{
	}

	@Override
	public void attach(Linker linker)
	{
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", LayoutCardTemplate.class, getClass().getClassLoader());
	}

	@Override
	public void inject()
	{
		LayoutCardTemplate._persistenceManager = _persistenceManager.get();
	}
}
