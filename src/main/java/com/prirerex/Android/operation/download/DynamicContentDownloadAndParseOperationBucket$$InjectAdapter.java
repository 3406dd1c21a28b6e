/*
 * Dagger member-injection binding for DynamicContentDownloadAndParseOperationBucket. attach
 * resolves bindings for the bucket's three injected fields and for the OperationBucket superclass
 * members. getDependencies reports all four as members-injection dependencies. injectMembers fills
 * the fields and then delegates to the superclass binding. attach must run before injectMembers,
 * because the binding fields stay null until it does.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.operation.OperationBucket;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperationBucket.
 */
public final class DynamicContentDownloadAndParseOperationBucket$$InjectAdapter extends Binding<DynamicContentDownloadAndParseOperationBucket> implements MembersInjector<DynamicContentDownloadAndParseOperationBucket> {

	private Binding<OperationFactory> _operationFactory;
	private Binding<PurgeManager> _purgeManager;
	private Binding<SharedResourceUtils> _sharedResourceUtils;
	
	/**
	 * Injects the fields declared on OperationBucket. It is requested with mustHaveInjections
	 * false and library true, so the superclass is not required to declare any injected members.
	 */
	private Binding<OperationBucket> supertype;
	
	/** Constructor, does super construction */
	public DynamicContentDownloadAndParseOperationBucket$$InjectAdapter() {
		// The provide key is null and singleton is false, so this binding only injects members
		// into an instance built elsewhere, under the members/ key.
		super(
				null, 
				"members/com.prirerex.Android.operation.download.DynamicContentDownloadAndParseOperationBucket", 
				false, 
				DynamicContentDownloadAndParseOperationBucket.class
		);
	}

	/**
	 * Attach method links the dependency graph
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Each key is the fully qualified type name, and the owning class is passed as requiredBy.
		_operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.prirerex.Android.operation.OperationFactory", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
		_purgeManager = (Binding<PurgeManager>)linker.requestBinding("com.prirerex.Android.operation.purge.PurgeManager", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
		_sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.prirerex.Android.utils.SharedResourceUtils", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
		
		supertype = (Binding<OperationBucket>)
                linker.requestBinding(
                        "members/com.prirerex.Android.operation.OperationBucket", DynamicContentDownloadAndParseOperationBucket.class,
                        getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_purgeManager);
		injectMembersBindings.add(_sharedResourceUtils);
		// All four bindings go into the members-injection set and none into getBindings, because
		// no constructor arguments are injected here.
		injectMembersBindings.add(supertype);
	}

	/**
	 * Inject the object with the bindings passed
	 */
	@Override
	public void injectMembers(DynamicContentDownloadAndParseOperationBucket object) {
		object._operationFactory = _operationFactory.get();
		object._purgeManager = _purgeManager.get();
		object._sharedResourceUtils = _sharedResourceUtils.get();
		// Superclass fields are injected after this class's own three fields.
		supertype.injectMembers(object);
	}

}
