/*
 * Injects the dependencies of a PdfFitWidthArticleContentViewController through Dagger 1's runtime
 * linker. It fills fields and never builds instances, because the constructor registers only a
 * "members/" key and no provide key. attach must run first: it resolves one binding per injected
 * field, plus the superclass's members binding. getDependencies hands all of them to the graph for
 * linking and validation. injectMembers then copies each binding's value into the controller's
 * package-visible fields and ends by delegating to the superclass binding.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.content.ContentFactory;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class for Dagger to use - Members/fields injection helper for {@link PdfFitWidthArticleContentViewController}.
 */
public final class PdfFitWidthArticleContentViewController$$InjectAdapter
		extends Binding<PdfFitWidthArticleContentViewController> implements MembersInjector<PdfFitWidthArticleContentViewController>
{
	/**
	 * Each of these is null until attach runs, so calling injectMembers before attach ends in a
	 * NullPointerException.
	 */
	private Binding<ViewFactory> _viewFactory;
	private Binding<ContentFactory> _contentFactory;
	private Binding<MemoryManager> _memoryManager;
	private Binding<BitmapUtils> _bitmapUtils;
	private Binding<ArticleViewUtils> _articleViewUtils;
	private Binding<ChromeCustomization> _chromeCustomization;

	/**
	 * Members binding of the superclass, so the fields declared in
	 * AbstractArticleContentViewController are injected as well.
	 */
	private Binding<AbstractArticleContentViewController> supertype;

	public PdfFitWidthArticleContentViewController$$InjectAdapter()
	{
		// A null provide key means this binding only injects members; false marks it as not a
		// singleton.
		super(null, "members/com.prirerex.Android.collectionview.controller.PdfFitWidthArticleContentViewController", false,
				PdfFitWidthArticleContentViewController.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory",
				PdfFitWidthArticleContentViewController.class, getClass().getClassLoader());
		_contentFactory = (Binding<ContentFactory>)linker.requestBinding("com.prirerex.Android.content.ContentFactory",
				PdfFitWidthArticleContentViewController.class, getClass().getClassLoader());
		_memoryManager = (Binding<MemoryManager>)linker.requestBinding("com.prirerex.Android.content.MemoryManager",
				PdfFitWidthArticleContentViewController.class, getClass().getClassLoader());
		_bitmapUtils = (Binding<BitmapUtils>)linker.requestBinding("com.prirerex.Android.utils.BitmapUtils", PdfFitWidthArticleContentViewController.class,
				getClass().getClassLoader());
		_articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("com.prirerex.Android.collectionview.controller.ArticleViewUtils",
				PdfFitWidthArticleContentViewController.class, getClass().getClassLoader());
		_chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.prirerex.Android.chrome.ChromeCustomization",
				PdfFitWidthArticleContentViewController.class, getClass().getClassLoader());

		// The extra arguments are mustHaveInjections=false and library=true, so linking does not
		// fail when the superclass has no injectable members.
		supertype = (Binding<AbstractArticleContentViewController>)linker.requestBinding(
				"members/com.prirerex.Android.collectionview.controller.AbstractArticleContentViewController",
				PdfFitWidthArticleContentViewController.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All seven are members-injection dependencies and none go into getBindings, since their
		// values are only read inside injectMembers.
		injectMembersBindings.add(_viewFactory);
		injectMembersBindings.add(_contentFactory);
		injectMembersBindings.add(_memoryManager);
		injectMembersBindings.add(_bitmapUtils);
		injectMembersBindings.add(_articleViewUtils);
		injectMembersBindings.add(_chromeCustomization);

		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(PdfFitWidthArticleContentViewController object)
	{
		object._viewFactory = _viewFactory.get();
		object._contentFactory = _contentFactory.get();
		object._memoryManager = _memoryManager.get();
		object._bitmapUtils = _bitmapUtils.get();
		object._articleViewUtils = _articleViewUtils.get();
		object._chromeCustomization = _chromeCustomization.get();

		// This class's own fields are assigned before the superclass injection runs.
		supertype.injectMembers(object);
	}
}
