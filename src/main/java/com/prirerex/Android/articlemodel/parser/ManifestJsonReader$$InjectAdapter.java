/*
 * A Dagger binding that creates ManifestJsonReader instances and injects their _manifestJsonParser
 * field. attach resolves the ManifestJsonParser binding through the linker, and getDependencies
 * reports it for members injection. get builds the reader with its no-argument constructor and
 * then calls injectMembers.
 */
package com.prirerex.Android.articlemodel.parser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A dagger binding definition for ManifestJsonReader
 */
public final class ManifestJsonReader$$InjectAdapter extends Binding<ManifestJsonReader>
    implements Provider<ManifestJsonReader>, MembersInjector<ManifestJsonReader> {
    
    private Binding<ManifestJsonParser> _manifestJsonParser;
    
    public ManifestJsonReader$$InjectAdapter() {
        super("com.prirerex.Android.articlemodel.parser.ManifestJsonReader",
              "members/com.prirerex.Android.articlemodel.parser.ManifestJsonReader",
              true,
              ManifestJsonReader.class);
    }

    @Override
    public void attach(Linker linker) {
        _manifestJsonParser = (Binding<ManifestJsonParser>) linker.requestBinding(
              "com.prirerex.Android.articlemodel.parser.ManifestJsonParser",
              ManifestJsonReader.class,
              getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_manifestJsonParser);
    }

    @Override
    public ManifestJsonReader get() {
        ManifestJsonReader result = new ManifestJsonReader();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ManifestJsonReader object) {
        // This asks the resolved binding for a parser at injection time, so it only works after
        // attach has run.
        object._manifestJsonParser = _manifestJsonParser.get();
    }
}
