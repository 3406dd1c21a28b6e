/*
 * Fills the injected field of a SharedResourceDownloadOperation. attach looks up two bindings: one
 * for PurgeManager and one that injects the members of FileListDownloadOperation. getDependencies
 * reports both to the linker. injectMembers sets the field and then passes the same object to the
 * parent-class binding. attach has to run before injectMembers, because both binding fields stay
 * null until it does.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourceDownloadOperation$$InjectAdapter extends Binding<SharedResourceDownloadOperation> implements MembersInjector<SharedResourceDownloadOperation> {
    private Binding<PurgeManager> _purgeManager;
    private Binding<FileListDownloadOperation> supertype;

    public SharedResourceDownloadOperation$$InjectAdapter() {
        // The null first argument means this binding only injects members and cannot construct the
        // object. The false argument marks it as not a singleton.
        super(null, "members/com.prirerex.Android.operation.download.SharedResourceDownloadOperation", false, SharedResourceDownloadOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.prirerex.Android.operation.purge.PurgeManager", SharedResourceDownloadOperation.class, getClass().getClassLoader());
        // This binding is requested with the members/ key and two extra flags, so it injects
        // FileListDownloadOperation's own fields on the same instance.
        supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.prirerex.Android.operation.FileListDownloadOperation", SharedResourceDownloadOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(SharedResourceDownloadOperation object) {
        object._purgeManager = _purgeManager.get();
        // This class's field is set first, and then the parent class's injectable members are
        // filled.
        supertype.injectMembers(object);
    }
}
