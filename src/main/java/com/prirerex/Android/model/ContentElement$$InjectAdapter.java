/*
 * Dagger binding that creates ContentElement instances and fills their injected members. attach
 * asks the Linker for the EntitlementService binding and for the members binding of Entity, and
 * getDependencies reports both as members-injection dependencies. get builds an object with the
 * no-argument constructor and passes it to injectMembers, which sets the service field and then
 * hands the object to the Entity members binding. attach must run before get or injectMembers,
 * because both binding fields are null until then.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing ContentElement's members.
 */
public final class ContentElement$$InjectAdapter extends Binding<ContentElement> implements MembersInjector<ContentElement>, Provider<ContentElement> {
	private Binding<EntitlementService> _entitlementService;
	private Binding<Entity> supertype;

	public ContentElement$$InjectAdapter() {
		// The false argument marks the binding as not a singleton, so each call to get builds a
		// new ContentElement.
		super("com.prirerex.Android.model.ContentElement<T>", "members/com.prirerex.Android.model.ContentElement", false, ContentElement.class);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void attach(Linker linker) {
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", ContentElement.class, getClass().getClassLoader());
		// Requests the members-only binding of the superclass, so Entity's injected fields can be
		// filled without constructing an Entity.
		supertype = (Binding<Entity>) linker.requestBinding("members/com.prirerex.Android.model.Entity", ContentElement.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(supertype);
	}

	@Override
	public ContentElement get() {
		ContentElement result = new ContentElement();
		injectMembers(result);
		return result;
	}

	/**
	 * Inject the members into the specified object.
	 *
	 * @param object the object
	 */
	@Override
	public void injectMembers(ContentElement object) {
		object._entitlementService = _entitlementService.get();
		// The superclass injection runs after this class's own field is set, so both levels of the
		// hierarchy are filled by one call.
		supertype.injectMembers(object);
	}
}
