/*
 * Performs field injection for HtmlCardView through the Dagger 1 linker. attach looks up one
 * binding per injected field plus the members binding of CardView, and getDependencies reports
 * those same bindings for graph checks. injectMembers then copies each binding's value into the
 * matching field and delegates to the CardView binding. attach must have run before injectMembers,
 * because every binding field is null until then.
 */
package com.prirerex.Android.browseview.view;

import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationManager;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.ViewUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing members injection.
 */
public final class HtmlCardView$$InjectAdapter extends Binding<HtmlCardView>
		implements MembersInjector<HtmlCardView> {
	/**
	 * Each field holds the binding for the HtmlCardView field of the same name; they are assigned
	 * only in attach.
	 */
	private Binding<OperationManager> _operationManager;
	private Binding<OperationFactory> _operationFactory;
	private Binding<ArticleViewUtils> _articleViewUtils;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<PurgeManager> _purgeManager;
	private Binding<SharedResourceUtils> _sharedResourceUtils;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<ViewUtils> _viewUtils;
	/**
	 * Members binding for CardView, used so that fields declared there are injected into the same
	 * object.
	 */
	private Binding<CardView> supertype;

	public HtmlCardView$$InjectAdapter() {
		// The null provide key makes this binding inject the members of an existing object rather
		// than create instances, and false marks it as not a singleton.
		super(null, "members/com.prirerex.Android.browseview.view.HtmlCardView", false,
				HtmlCardView.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	// Unavoidable; types come from a klass.
	@Override
	public void attach(Linker linker) {
		// Keys are fully qualified class names that the linker resolves; HtmlCardView is passed as
		// the object that requires each binding.
		_operationManager = (Binding<OperationManager>) linker
				.requestBinding(
						"com.prirerex.Android.operation.OperationManager",
						HtmlCardView.class, getClass().getClassLoader());
		_operationFactory = (Binding<OperationFactory>) linker
				.requestBinding(
						"com.prirerex.Android.operation.OperationFactory",
						HtmlCardView.class, getClass().getClassLoader());
		_articleViewUtils = (Binding<ArticleViewUtils>) linker
				.requestBinding(
						"com.prirerex.Android.collectionview.controller.ArticleViewUtils",
						HtmlCardView.class, getClass().getClassLoader());
		_threadUtils = (Binding<ThreadUtils>) linker
				.requestBinding(
						"com.prirerex.Android.utils.concurrent.ThreadUtils",
						HtmlCardView.class, getClass().getClassLoader());
		_purgeManager = (Binding<PurgeManager>) linker
				.requestBinding(
						"com.prirerex.Android.operation.purge.PurgeManager",
						HtmlCardView.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding(
                "com.prirerex.Android.utils.SharedResourceUtils", HtmlCardView.class,
                getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
                "com.prirerex.Android.utils.NetworkUtils", HtmlCardView.class,
                getClass().getClassLoader());
		_viewUtils = (Binding<ViewUtils>) linker.requestBinding(
				"com.prirerex.Android.utils.ViewUtils", HtmlCardView.class,
				getClass().getClassLoader());
		// The members key prefix asks for CardView's members injector rather than a provider of
		// CardView instances.
		supertype = (Binding<CardView>) linker.requestBinding(
				"members/com.prirerex.Android.browseview.view.CardView",
				HtmlCardView.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Used internally obtain dependency information, such as for cyclical
	 * graph detection.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// Every binding read in injectMembers is listed here so the linker sees the full
		// dependency set; a binding used in injectMembers but left out here is invisible to cycle
		// detection.
		injectMembersBindings.add(_operationManager);
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_articleViewUtils);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_sharedResourceUtils);
        injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_viewUtils);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Injects any {@code @Inject} annotated fields in the given instance,
	 * and any of its supertypes.
	 */
	@Override
	public void injectMembers(HtmlCardView object) {
		// Writes the package-private fields directly, which works because this class sits in the
		// same package as HtmlCardView.
		object._operationManager = _operationManager.get();
		object._operationFactory = _operationFactory.get();
		object._articleViewUtils = _articleViewUtils.get();
		object._threadUtils = _threadUtils.get();
		object._purgeManager = _purgeManager.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        object._networkUtils = _networkUtils.get();
		object._viewUtils = _viewUtils.get();
		// The supertype runs after the subclass fields, so both levels are filled before the
		// caller uses the object.
		supertype.injectMembers(object);
	}
}
