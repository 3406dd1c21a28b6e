/*
 * Creates CardTemplate objects through the no-argument constructor and fills their injected
 * fields. attach looks up a parser binding and the Entity members binding, and it must run before
 * get or injectMembers, since both fields stay null until then. get builds the object and calls
 * injectMembers, which sets _entityParser and then lets the Entity binding inject the inherited
 * fields.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides CardTemplate instances and injects their members.
 *
 */
public final class CardTemplate$$InjectAdapter extends Binding<CardTemplate> implements MembersInjector<CardTemplate>, Provider<CardTemplate> {
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<Entity> supertype;
    public CardTemplate$$InjectAdapter() {
        // The third argument marks the binding as not a singleton, so each get call builds a new
        // CardTemplate.
        super("com.prirerex.Android.model.CardTemplate", "members/com.prirerex.Android.model.CardTemplate", false, com.prirerex.Android.model.CardTemplate.class);
    }
    
    @Override
    public void attach(Linker linker) {
        _entityParser = (Binding<com.prirerex.Android.utils.EntityDeliveryServiceParser>) linker.requestBinding("com.prirerex.Android.utils.EntityDeliveryServiceParser", CardTemplate.class, getClass().getClassLoader());
        supertype = (Binding<Entity>) linker.requestBinding("members/com.prirerex.Android.model.Entity", CardTemplate.class, getClass().getClassLoader(),  false, true);
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings feed only injectMembers, so they go in the members set, and the get set
        // stays empty.
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(supertype);
    }
    
    @Override
    public CardTemplate get() {
        CardTemplate result = new CardTemplate();
        injectMembers(result);
        return result;
    }
    
    @Override
    public void injectMembers(CardTemplate object) {
        object._entityParser = _entityParser.get();
        supertype.injectMembers(object);
    }
}
