/*
 * Dagger member-injection binding for DynamicContentUpdateAndDownloadOperationList. attach looks
 * up bindings for its ArticleViewUtils and OperationFactory fields plus the OperationList
 * superclass members. injectMembers copies the bound instances into the target before injecting
 * the superclass. getDependencies lists all three as members-injection dependencies.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing com.prirerex.Android.operation.download.DynamicContentUpdateAndDownloadOperationList.
 */
public final class DynamicContentUpdateAndDownloadOperationList$$InjectAdapter extends Binding<DynamicContentUpdateAndDownloadOperationList> implements MembersInjector<DynamicContentUpdateAndDownloadOperationList> {

	private Binding<ArticleViewUtils> _articleViewUtils;
	private Binding<OperationFactory> _operationFactory;
	
	/**
	 * Resolved with mustHaveInjections false and library true, so OperationList need not declare
	 * injected fields.
	 */
	private Binding<OperationList> supertype;
	
	/** Constructor, does super construction */
	public DynamicContentUpdateAndDownloadOperationList$$InjectAdapter() {
		// The provide key is null and singleton is false, so the binding only injects an instance
		// made elsewhere, under the members/ key.
		super(
				null, 
				"members/com.prirerex.Android.operation.download.DynamicContentUpdateAndDownloadOperationList", 
				false, 
				DynamicContentUpdateAndDownloadOperationList.class
		);
	}

	/**
	 * Attach method links the dependency graph
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("com.prirerex.Android.collectionview.controller.ArticleViewUtils", DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader());
		_operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.prirerex.Android.operation.OperationFactory", DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader());
		
		supertype = (Binding<OperationList>)
                linker.requestBinding(
                        "members/com.prirerex.Android.operation.OperationList", DynamicContentUpdateAndDownloadOperationList.class,
                        getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// None of these go into getBindings, because no constructor arguments are injected.
		injectMembersBindings.add(_articleViewUtils);
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Inject the object with the bindings passed
	 */
	@Override
	public void injectMembers(DynamicContentUpdateAndDownloadOperationList object) {
		object._articleViewUtils = _articleViewUtils.get();
		object._operationFactory = _operationFactory.get();
		// Superclass members are filled after this class's two fields.
		supertype.injectMembers(object);
	}

}
