package com.prirerex.Android.persistence;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ApplicationOpenHelper} to enable
 * field injection.
 */
public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper>
        implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {

    private Binding<android.content.Context> contextBinding;
    private Binding<UpgradeHelper> upgradeHelperBinding;
    private Binding<OrmLiteSqliteOpenHelper> supertypeBinding;

    /**
     * Constructs a new instance for {@link ApplicationOpenHelper}.
     */
    public ApplicationOpenHelper$$InjectAdapter() {
        // The first key serves get(), the second serves member injection only. True makes the
        // binding a singleton, which the instance counter depends on.
        super("com.prirerex.Android.persistence.ApplicationOpenHelper",
                "members/com.prirerex.Android.persistence.ApplicationOpenHelper"
                , true, ApplicationOpenHelper.class);
    }

    /**
     * Links to the {@link javax.inject.Inject} annotated constructor and fields or
     * the super {@link dagger.internal.Binding}'s.
     *
     * @param linker  the linker
     */
    @Override
    public void attach(final Linker linker) {
        this.contextBinding = (Binding<android.content.Context>) linker
                .requestBinding("android.content.Context", ApplicationOpenHelper.class,
                        this.getClass().getClassLoader());
        this.upgradeHelperBinding = (Binding<UpgradeHelper>)
                linker.requestBinding("com.prirerex.Android.persistence.UpgradeHelper",
                        ApplicationOpenHelper.class, this.getClass().getClassLoader());
        // This asks for a members-only binding for the ORMLite superclass. The flags allow that
        // superclass to have no injectable members of its own.
        this.supertypeBinding = (Binding<OrmLiteSqliteOpenHelper>)
                linker.requestBinding("members/com.j256.ormlite.android" +
                        ".apptools.OrmLiteSqliteOpenHelper",
                        ApplicationOpenHelper.class, this.getClass().getClassLoader(),
                        false, true);
    }

    /**
     * Return all of the injectable dependencies for this binding.
     * This bindings extends {@link Binding<ApplicationOpenHelper>},
     * which implements {@link MembersInjector  MembersInjector<ApplicationOpenHelper>} and {@link javax.inject.Provider  Provider<ApplicationOpenHelper>}.
     *
     * @param getBindings  the set of bindings for the constructor parameters
     * @param injectMembersBindings  the set of binding for all the fields and super types
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings,
                                final Set<Binding<?>> injectMembersBindings) {
        // Context is the only constructor argument. The other two bindings are needed only for
        // member injection, so they go in the second set.
        getBindings.add(this.contextBinding);
        injectMembersBindings.add(this.upgradeHelperBinding);
        injectMembersBindings.add(this.supertypeBinding);
    }

    /**
     * Returns a new instance for {@link ApplicationOpenHelper}
     * with all injectable fields injected.
     */
    @Override
    public ApplicationOpenHelper get() {
        // The constructor runs before injectMembers, so _upgradeHelper is still null inside it. If
        // this get() runs a second time, the constructor throws IllegalStateException.
        ApplicationOpenHelper result =
                new ApplicationOpenHelper(this.contextBinding.get());
        this.injectMembers(result);
        return result;
    }

    /**
     * Sets all injectable fields on {@code applicationOpenHelper}.
     *
     * @param applicationOpenHelper the instance to inject
     */
    @Override
    public void injectMembers(final ApplicationOpenHelper applicationOpenHelper) {
        applicationOpenHelper._upgradeHelper = this.upgradeHelperBinding.get();
        // The subclass field is set first, then any members declared on the superclass.
        this.supertypeBinding.injectMembers(applicationOpenHelper);
    }
}
