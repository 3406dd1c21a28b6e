/*
 * Injects the logging service and chrome customization into a ManifestXmlDownloadOperation. It
 * then hands the same object to the members binding of AbstractDynamicContentDownloadOperation, so
 * the fields of both classes get filled. attach must run before injectMembers, because the
 * bindings are resolved there.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} to inject the {@code @Inject} annotated members of {@link ManifestXmlDownloadOperation}.
 */
public final class ManifestXmlDownloadOperation$$InjectAdapter
    extends Binding<ManifestXmlDownloadOperation>
    implements MembersInjector<ManifestXmlDownloadOperation>
{
    private Binding<LoggingService> _loggingService;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<AbstractDynamicContentDownloadOperation> supertype;

    /**
     * Constructs a new {@link Binding} for the members of class
     * {@link com.prirerex.Android.operation.download.ManifestXmlDownloadOperation}.
     */
    public ManifestXmlDownloadOperation$$InjectAdapter()
    {
        // With no provide key, this binding only injects into an existing instance and never
        // constructs one.
        super( null, "members/com.prirerex.Android.operation.download.ManifestXmlDownloadOperation", false, ManifestXmlDownloadOperation.class );
    }


    @Override
    public void attach( Linker linker )
    {
        _loggingService =
            (Binding<LoggingService>) linker.requestBinding( "com.prirerex.Android.logging.LoggingService", ManifestXmlDownloadOperation.class, getClass()
                .getClassLoader() );
        _chromeCustomization =
            (Binding<ChromeCustomization>) linker.requestBinding( "com.prirerex.Android.chrome.ChromeCustomization", ManifestXmlDownloadOperation.class,
                getClass().getClassLoader() );
        // The superclass is requested by its members key, so only its injectable fields are
        // handled, not its construction.
        supertype =
            (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding( "members/com.prirerex.Android.operation.download.AbstractDynamicContentDownloadOperation",
                ManifestXmlDownloadOperation.class, getClass().getClassLoader(), false, true );
    }


    @Override
    public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
    {
        // All dependencies go into the members-injection set, because nothing is constructed here.
        injectMembersBindings.add( _loggingService );
        injectMembersBindings.add( _chromeCustomization );
        injectMembersBindings.add( supertype );
    }


    @Override
    public void injectMembers( ManifestXmlDownloadOperation object )
    {
        // Subclass fields are assigned directly first; then the superclass binding injects its own
        // fields into the same object.
        object._loggingService = _loggingService.get();
        object._chromeCustomization = _chromeCustomization.get();
        supertype.injectMembers( object );
    }

}
