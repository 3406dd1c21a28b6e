/*
 * Dagger member-injection binding that fills the injected fields of
 * DynamicContentDownloadAndParseOperation on an instance built elsewhere. attach resolves one
 * binding per field, plus the members binding of AbstractDynamicContentDownloadOperation.
 * getDependencies reports all of them to the graph. injectMembers then copies each binding's value
 * into the object. attach must run before injectMembers, since the binding fields stay null until
 * then.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for {@link DynamicContentDownloadAndParseOperation}.
 * 
 */
public final class DynamicContentDownloadAndParseOperation$$InjectAdapter extends Binding<DynamicContentDownloadAndParseOperation>
	implements MembersInjector<DynamicContentDownloadAndParseOperation>
{
	/**
	 * Resolved in attach; each holds the binding whose get() supplies the matching package-private
	 * field of the operation.
	 */
	private Binding<BackgroundExecutor> _executor;
	private Binding<LoggingService> _loggingService;
	private Binding<ChromeCustomization> _chromeCustomization;
	private Binding<FontUtils> _fontUtils;
	/**
	 * Members binding for the parent class, so fields injected there are filled by its own adapter
	 * rather than here.
	 */
	private Binding<AbstractDynamicContentDownloadOperation> supertype;

	public DynamicContentDownloadAndParseOperation$$InjectAdapter()
	{
		// The null provide key means this binding only injects members and never constructs an
		// operation; the members key must match the one requested for this class, and false marks
		// it as not a singleton.
		super(null, "members/com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperation", false,
			DynamicContentDownloadAndParseOperation.class);
	}

	/**
	 * Initialize the dependencies for the Binding.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker)
	{
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor",
			DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());

		_loggingService = (Binding<LoggingService>) linker.requestBinding("com.prirerex.Android.logging.LoggingService",
				DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());
		
		_chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization",
				DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());

		_fontUtils = (Binding<FontUtils>) linker.requestBinding("com.prirerex.Android.utils.FontUtils",
				DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());

		// The "members/" prefix asks for the parent's injector rather than a provider of
		// AbstractDynamicContentDownloadOperation instances.
		supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding(
			"members/com.prirerex.Android.operation.download.AbstractDynamicContentDownloadOperation",
			DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader(), false, true);
		
	}

	/**
	 * Register the types supplied members for injection.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_loggingService);
		injectMembersBindings.add(_chromeCustomization);
		injectMembersBindings.add(_fontUtils);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Inject the members.
	 */
	@Override
	public void injectMembers(DynamicContentDownloadAndParseOperation object)
	{
		object._executor = _executor.get();
		object._loggingService = _loggingService.get();
		object._chromeCustomization =  _chromeCustomization.get();
		object._fontUtils = _fontUtils.get();
		// Delegating to the parent's injector last fills the fields declared on the superclass
		// after this class's four are set.
		supertype.injectMembers(object);
	}
}
