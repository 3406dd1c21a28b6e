/*
 * A Dagger binding that creates ManifestJsonParser instances and fills their _jsonFactory field.
 * The linker first calls attach to resolve the JsonFactory binding, and getDependencies reports
 * that binding as a members-injection dependency. get then calls the no-argument constructor,
 * followed by injectMembers.
 */
package com.prirerex.Android.articlemodel.parser;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A dagger binding definition for ManifestJsonParser
 */
public final class ManifestJsonParser$$InjectAdapter extends Binding<ManifestJsonParser>
    implements Provider<ManifestJsonParser>, MembersInjector<ManifestJsonParser> {
    
    private Binding<JsonFactory> _jsonFactory;

    public ManifestJsonParser$$InjectAdapter() {
        super("com.prirerex.Android.articlemodel.parser.ManifestJsonParser",
              "members/com.prirerex.Android.articlemodel.parser.ManifestJsonParser",
              true,
              ManifestJsonParser.class);
    }

    @Override
    public void attach(Linker linker) {
        // This must run before get or injectMembers, because _jsonFactory stays null until the
        // linker resolves it here.
        _jsonFactory = (Binding<JsonFactory>) linker.requestBinding(
              "com.fasterxml.jackson.core.JsonFactory",
              ManifestJsonParser.class,
              getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_jsonFactory);
    }

    @Override
    public ManifestJsonParser get() {
        ManifestJsonParser result = new ManifestJsonParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ManifestJsonParser object) {
        object._jsonFactory = _jsonFactory.get();
    }
}
