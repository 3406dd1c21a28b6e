/*
 * Injects the seven fields declared on FixedLayoutArticleContentViewController, then the fields of
 * its superclass, for the Dagger object graph. attach resolves one binding for each field type by
 * its class-name key, plus a members binding for AbstractArticleContentViewController.
 * getDependencies reports all eight bindings so the graph links them before they are used.
 * injectMembers reads each binding and writes the matching package-private field on the
 * controller. attach must run before injectMembers, because the binding fields stay null until
 * then.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.content.ContentFactory;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.content.overlays.OverlayFactory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class for Dagger to use - Members/fields injection helper for {@link FixedLayoutArticleContentViewController}.
 */
public final class FixedLayoutArticleContentViewController$$InjectAdapter
		extends Binding<FixedLayoutArticleContentViewController> implements MembersInjector<FixedLayoutArticleContentViewController>
{
	private Binding<BitmapUtils> _bitmapUtils;
	private Binding<ViewFactory> _viewFactory;
	private Binding<ContentFactory> _contentFactory;
	private Binding<OverlayFactory> _overlayFactory;
	private Binding<MemoryManager> _memoryManager;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<ArticleViewUtils> _articleViewUtils;

	/**
	 * Members binding for the superclass, used to fill the superclass's own injected fields after
	 * this class's fields.
	 */
	private Binding<AbstractArticleContentViewController> supertype;

	public FixedLayoutArticleContentViewController$$InjectAdapter()
	{
		// Members only: the controller is built by its own constructor, which requests injection.
		super(null, "members/com.prirerex.Android.collectionview.controller.FixedLayoutArticleContentViewController", false,
				FixedLayoutArticleContentViewController.class);
	}

	@Override
	public void attach(Linker linker)
	{
		// Keys are fully qualified class names, and the controller class is passed as the
		// requiring type of each binding.
		_bitmapUtils = (Binding<BitmapUtils>)linker.requestBinding("com.prirerex.Android.utils.BitmapUtils",
				FixedLayoutArticleContentViewController.class, getClass().getClassLoader());
		_viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory",
				FixedLayoutArticleContentViewController.class, getClass().getClassLoader());
		_contentFactory = (Binding<ContentFactory>)linker.requestBinding("com.prirerex.Android.content.ContentFactory",
				FixedLayoutArticleContentViewController.class, getClass().getClassLoader());
		_overlayFactory = (Binding<OverlayFactory>)linker.requestBinding("com.prirerex.Android.content.overlays.OverlayFactory",
				FixedLayoutArticleContentViewController.class, getClass().getClassLoader());
		_memoryManager = (Binding<MemoryManager>)linker.requestBinding("com.prirerex.Android.content.MemoryManager",
				FixedLayoutArticleContentViewController.class, getClass().getClassLoader());
		_threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.prirerex.Android.utils.concurrent.ThreadUtils",
				FixedLayoutArticleContentViewController.class, getClass().getClassLoader());
		_articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("com.prirerex.Android.collectionview.controller.ArticleViewUtils",
				FixedLayoutArticleContentViewController.class, getClass().getClassLoader());
		// The members/ key asks for field injection of the superclass rather than a provider. The
		// trailing flags are mustHaveInjections false and library true, so a superclass with no
		// injected fields is still accepted.
		supertype = (Binding<AbstractArticleContentViewController>)linker.requestBinding(
				"members/com.prirerex.Android.collectionview.controller.AbstractArticleContentViewController",
				FixedLayoutArticleContentViewController.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All eight bindings go into the members set and none into the get set, because this
		// adapter only injects members and never provides an instance.
		injectMembersBindings.add(_bitmapUtils);
		injectMembersBindings.add(_viewFactory);
		injectMembersBindings.add(_contentFactory);
		injectMembersBindings.add(_overlayFactory);
		injectMembersBindings.add(_memoryManager);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_articleViewUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(FixedLayoutArticleContentViewController object)
	{
		// Each get() asks its binding for an instance; whether that instance is shared or new
		// depends on how the graph provides the type.
		object._bitmapUtils = _bitmapUtils.get();
		object._viewFactory = _viewFactory.get();
		object._contentFactory = _contentFactory.get();
		object._overlayFactory = _overlayFactory.get();
		object._memoryManager = _memoryManager.get();
		object._threadUtils = _threadUtils.get();
		object._articleViewUtils = _articleViewUtils.get();
		// Superclass fields are injected last, after this class's own fields are set.
		supertype.injectMembers(object);
	}
}
