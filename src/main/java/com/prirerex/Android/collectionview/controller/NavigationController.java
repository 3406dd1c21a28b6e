/*
 * Turns navto and goto URIs and back presses into moves within the current collection view, or
 * into launches of a new collection screen. The constructor injects the helpers. postConstruct
 * must then be called once with the CollectionContext before the URI handlers run. Moves inside
 * the collection go through handleNavTo and doNavTo, which push the focused element and its scroll
 * position onto the BackStackManager, apply any #fragment to the target article and set the
 * collection's focus. handleBackNavigation pops that stack. Moves elsewhere build a LoadAt and
 * post a runnable that asks the CollectionActivity to navigate, either at once on the UI thread or
 * after a background refresh.
 */
package com.prirerex.Android.collectionview.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.analytics.BannerEvents;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.library.settings.SettingsActivity;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ArticleScrollPosition;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.FilteredPagedChunk;
import com.prirerex.Android.model.PagedChunk;
import com.prirerex.Android.model.ScrollPosition;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.refresh.EntityRefreshOperation;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;

public class NavigationController {

	/**
	 * Travels with every setScrollPosition call made here, naming the object that started the
	 * scroll (this controller, the back stack manager or a runnable) and whether the scroll
	 * animates.
	 */
	public static class ScrollDescriptor {
		public Object caller;
		public boolean animate;

		public ScrollDescriptor(Object caller, boolean animate) {
			this.caller = caller;
			this.animate = animate;
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + ": animate=" + animate
					+ ", caller=" + caller;
		}

		/**
		 * Two descriptors are equal when their callers are the same object by reference and their
		 * animate flags match; null or any other type gives false.
		 */
		@Override
		public boolean equals(Object other) {
			ScrollDescriptor o;
			boolean result = true;

			if (this == other) {
				result = true;
			} else {
				o = (other instanceof ScrollDescriptor) ? (ScrollDescriptor) other
						: null;
				if (o == null) {
					result = false;
				} else if (caller != o.caller || animate != o.animate) {
					result = false;
				}
			}

			return result;
		}
	}

	/**
	 * Chooses the first or last tile of an article in setArticlePosition and parseBoundary.
	 */
	public enum ArticleBoundary {
		FIRST, LAST
	}

	/**
	 * Set once by postConstruct. Only the two URI handlers call verifyInitialized, so the other
	 * public methods assume the context is already set.
	 */
	private CollectionContext _context;
	private final BackStackManager _backStackManager;

	/**
	 * Package-private so the injection adapter can assign these fields directly.
	 */
	@Inject ThreadUtils _threadUtils;
	@Inject BackgroundExecutor _executor;
	@Inject BannerEvents _bannerEvents;

	/**
	 * 
	 * @param backStackManager
	 *            the back stack used by this NavigationController.
	 */
	public NavigationController(BackStackManager backStackManager) {
		// Injection runs before anything else, so the three @Inject fields are filled by the time
		// the constructor returns.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_backStackManager = backStackManager;
	}

	/**
	 * Should only be called once to complete construction of this
	 * NavigationController.
	 */
	public void postConstruct(CollectionContext context) {
		// Rejects a null context and any second call, so once set the context is never replaced.
		if (context == null || _context != null)
			throw new IllegalStateException();
		this._context = context;
	}

	public void handleNavToUri(Uri uri, View sourceSharedElement) {
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
				"handleNavToUri: %s", uri);

		CollectionElement collectionElement;
		List<String> pathSegments;
		String fragment;
		String authority;

		// Throws IllegalStateException if postConstruct has not run yet.
		verifyInitialized();

		if (!"navto".equalsIgnoreCase(uri.getScheme())) {
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Not a navto: %s",
					uri);
			return;
		}

		// URI is a navto.
		authority = uri.getAuthority();
		pathSegments = uri.getPathSegments();

		// openTo is parsed only when present; it is applied to collection targets and ignored for
		// articles.
		String openToString = uri.getQueryParameter("openTo");
		Collection.OpenTo openTo = null;
		if (openToString != null) {
			openTo = Collection.OpenTo.parse(openToString);
		}

		// With no fragment, "0" is used, which handleFragment reads as tile index 0 when the
		// target is an article.
		if (uri.getEncodedFragment() != null) {
			fragment = uri.getEncodedFragment();
		} else {
			fragment = "0";
		}

		// Process the authority.
		LoadAt.CollectionTarget ct = null;
		LoadAt.Target target = null;
		if (authority == null) {
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER,
					"Invalid NavTo: null authority.");
		} else if ("FolioNavigation".equalsIgnoreCase(authority)
				|| "relative".equalsIgnoreCase(authority)
				|| "ApplicationViewState".equalsIgnoreCase(authority)
				|| "DeviceBrowser".equalsIgnoreCase(authority)) {
			// Of the four authorities accepted above, only relative leads to any navigation in
			// this method; the other three end here without acting.
			if ("relative".equalsIgnoreCase(authority)) {

				DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
						"[%s] NAVTO ", uri);

				int currentElementIndex = _context.getScrollPositionManager()
						.getScrollPosition().getFocusIndex();

				if (pathSegments.size() != 1) {

					DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER,
							"[%s] NAVTO pathSegments not equals 1", uri,
							pathSegments.size());
				} else {
					String qualifier = pathSegments.get(0);

					DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
							"[%s] NAVTO qualifier [%s]", uri, qualifier);

					int targetElementIndex = currentElementIndex;

					// parent is posted to the UI thread, because the runnable calls the activity's
					// navigateToParent.
					if (qualifier.equalsIgnoreCase("parent")) {
						LaunchNavToParentRunnable runnable = new LaunchNavToParentRunnable(
								_context);
						_threadUtils.postOnUiThread(runnable, 0, true);
					} else {
						if (qualifier.equalsIgnoreCase("first")) {
							DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
									"[%s] NAVTO PATH_TO_FIRST [%s]", uri,
									qualifier);

							// first ignores the focus index and always targets viewable index 0.
							targetElementIndex = 0;

							handleNavTo(targetElementIndex, fragment, false);

						} else if (qualifier.equalsIgnoreCase("next")) {
							DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
									"[%s] NAVTO PATH_TO_NEXT [%s]", uri,
									qualifier);

							targetElementIndex = targetElementIndex + 1;

							handleNavTo(targetElementIndex, fragment, false);

						} else if (qualifier.equalsIgnoreCase("previous")) {
							DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
									"[%s] NAVTO PATH_TO_PREVIOUS [%s]", uri,
									qualifier);
							targetElementIndex = targetElementIndex - 1;

							handleNavTo(targetElementIndex, fragment, false);

						} else if (qualifier.equalsIgnoreCase("current")) {
							DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
									"[%s] NAVTO PATH_TO_CURRENT [%s]", uri,
									qualifier);

							// current is the only qualifier passed with isRelativeNav true, so
							// only it lets a fragment of next or previous step between tiles of
							// the focused article.
							handleNavTo(targetElementIndex, fragment, true);

						} else {
							DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER,
									"[%s] NAVTO unrecognized qualifier", uri,
									qualifier);
							// Unrecognized.
						}
					}
				}
			}
		} else {
			if (pathSegments == null || pathSegments.isEmpty()) {
				// NavTo to a hook element.
				target = new LoadAt.ArticleTarget(authority, fragment);
			} else {
				// NavTo to a (article|collection)'s hook element.
				if (pathSegments.size() == 1) {
					if (authority.equalsIgnoreCase("collection")) {
						ct = new LoadAt.CollectionTarget(pathSegments.get(0),
								openTo);
					} else if (authority.equalsIgnoreCase("article")) {
						target = new LoadAt.ArticleTarget(pathSegments.get(0),
								fragment);
					} else {
						// Unknown element type.
						DpsLog.e(DpsLogCategory.NAVIGATION_CONTROLLER,
								"Invalid navto uri: %s", uri);
						return;
					}
				} else if (pathSegments.size() == 3) {
					ct = new LoadAt.CollectionTarget(pathSegments.get(0), null);
					if (pathSegments.get(1).equalsIgnoreCase("collection")) {
						target = new LoadAt.CollectionTarget(
								pathSegments.get(2), openTo);
					} else if (pathSegments.get(1)
							.equalsIgnoreCase("article")) {
						target = new LoadAt.ArticleTarget(pathSegments.get(2),
								fragment);
					} else {
						// Unknown element type.
						DpsLog.e(DpsLogCategory.NAVIGATION_CONTROLLER,
								"Invalid navto uri: %s", uri);
						return;
					}
				} else {
					DpsLog.e(DpsLogCategory.NAVIGATION_CONTROLLER,
							"Invalid navto uri: %s", uri);
					return;
				}
			}

			// ct is non-null only when a collection was named, so this branch means the URI points
			// at a collection or into one.
			if (ct instanceof LoadAt.CollectionTarget) {
				Collection currentCollection = _context.getCollection();
				// Collection names are compared here ignoring case, while getCollectionElement
				// matches names exactly.
				if (ct.name.equalsIgnoreCase(currentCollection.getName())) {
					// NavTo to a current collection's hook element.
					if (target == null) {
						// A bare reference to the current collection acts as a back step to the
						// last saved position.
						goToLastSavedPosition();
					} else {
						// Get current position.
						CollectionScrollPosition scrollPos = _context.getScrollPositionManager().getScrollPosition();
						int currentElementIndex = scrollPos.getFocusIndex();
						int targetElementIndex = scrollPos.getViewablePosition(target.name);
						// The target's viewable index is resolved by name; if it is already
						// focused, nothing happens, even when a fragment is given.
						if (targetElementIndex != currentElementIndex) {
							collectionElement = getCollectionElement(target);
							if (collectionElement != null) {
								handleNavTo(collectionElement, fragment, false);
							}
						}
					}
				} else {
					collectionElement = getCollectionElement(ct);
					// A new collection screen is launched when the named collection is not among
					// the viewable elements, or when the URI also names an element inside it.
					if (collectionElement == null || target != null) {
						handleNavToViaNewCollectionFragment(
								_context.getCollectionElement(), ct, target,
								sourceSharedElement);
					} else {
						// Target is collectionElement and it's valid to NavTo.
						
						Collection c = (Collection) collectionElement.getContentElement();
						
						// The browse page is chosen when the URI says openTo=BROWSE_PAGE, or when
						// the URI gives no openTo and the collection's own setting is BROWSE_PAGE;
						// any other explicit openTo opens a content view.
						if ((openTo == null && c.getOpenTo() == Collection.OpenTo.BROWSE_PAGE)
								||(openTo != null && openTo == Collection.OpenTo.BROWSE_PAGE)) {
							handleNavToSiblingBrowseView(collectionElement);
						} else {
							// The target collection doesn't open to the browse page,
							// so we open a content view for the collection.
							handleNavToCollectionContentView(collectionElement, sourceSharedElement);
						}
					}
				}
			} else {
				// With no collection named, the target is an ArticleTarget, and it is looked up
				// among the current collection's viewable elements first.
				collectionElement = getCollectionElement(target);
				if (collectionElement != null) {
					// Valid target collectionElement in current collection -
					// NavTo directly.
					handleNavTo(collectionElement, fragment, false);
				} else {
					// Target is not in the current collection - launch a new
					// collection fragment.
					handleNavToViaNewCollectionFragment(
							_context.getCollectionElement(), ct, target,
							sourceSharedElement);
				}
			}
		}
	}

	@SuppressWarnings("javadoc")
	public void handleNavToUri(Uri uri) {
		handleNavToUri(uri, null);
	}

	public void handleGoToUri(Uri uri) {
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleGoToUri: %s",
				uri);

		verifyInitialized();
		if (!"goto".equalsIgnoreCase(uri.getScheme())) {
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Not a goto: %s",
					uri);
			return;
		}

		String authority;
		authority = uri.getAuthority();
		if (authority == null) {
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER,
					"Invalid goto: null authority: %s", uri);
			return;
		}

		String uriPathString = uri.getPath();
		if ("ApplicationViewState".compareTo(authority) == 0) {
			if ("/library".compareTo(uriPathString) == 0) {
				goToHome();
			} else if ("/search".compareTo(uriPathString) == 0) {
				_context.getHudViewController().openSearchView();
			} else if ("/settings".compareTo(uriPathString) == 0) {
				openSettingsActivity();
			} else if ("/share".compareTo(uriPathString) == 0) {
				sendShareIntent();
			}
		} else if ("FolioNavigation".compareTo(authority) == 0) {
			if ("/lastview".compareTo(uriPathString) == 0) {
				goToLastSavedPosition();
			}
		} else if ("DeviceBrowser".compareTo(authority) == 0) {
			String uriQueryString = uri.getQuery();
			// Everything after url= is taken as the target, so a query "url=A&b=c" yields the URI
			// "A&b=c".
			if (uriQueryString != null && uriQueryString.startsWith("url=")) {
				String encodedUrl = uriQueryString.substring("url=".length());
				if (!Strings.isNullOrEmpty(encodedUrl)) {
					// A null DynamicContentContext means no banner click is tracked and no content
					// or resources are passed on.
					handleUri(null, Uri.parse(encodedUrl), false);
				}
			}
		}

	}

	/**
	 * Delegates to UriUtils with openInApp. When a context is given, the click is first recorded
	 * with BannerEvents, and the context's dynamic content and shared resources are passed along.
	 */
	public void handleUri(DynamicContentContext dynamicContentContext,
			Uri uri, boolean openInApp) {

		if (dynamicContentContext == null) {
			UriUtils.handleUri(null, null, uri, openInApp);
			return;
		}

		// Track the banner click.
		_bannerEvents.trackClick(dynamicContentContext.getCollectionElement(),
				dynamicContentContext.getCollectionElement());

		UriUtils.handleUri(dynamicContentContext.getDynamicContent(),
				dynamicContentContext.getSharedResources(), uri,
				openInApp);
	}

	/**
	 * Sets the scrollPosition of a CollectionElement, whose contentElement is
	 * an Article, to its first or last tile.
	 * 
	 * @param collectionElement
	 *            the collection element.
	 * @param articleBoundary
	 *            FIRST for the first tile, LAST for the last tile of the
	 *            article.
	 */
	public void setArticlePosition(CollectionElement collectionElement,
			ArticleBoundary articleBoundary) {
		// Throws for a null element; the element's content must be an Article, or the cast below
		// throws ClassCastException.
		if (collectionElement == null) {
			throw new IllegalArgumentException("Null articleElement");
		}

		Article article = (Article) collectionElement.getContentElement();
		int tilePos;
		ArticleScrollPosition curPos;

		List<Tile> tiles = article.getTiles();

		// For example, with 10 tiles FIRST gives 0 and LAST gives 9. With no tiles, LAST gives -1,
		// which the private overload accepts because it exempts -1.0 from its negative check.
		tilePos = (articleBoundary == ArticleBoundary.FIRST) ? 0
				: (tiles.size() - 1);

		// The cast requires the element's current position, if there is one, to be an
		// ArticleScrollPosition.
		curPos = (ArticleScrollPosition) collectionElement.getScrollPosition();
		// The position is written unless it is already focused on that tile with a fraction offset
		// of 0; with no position yet, it is always written.
		if (curPos != null) {
			if (tilePos != curPos.getFocusIndex()) {
				setArticlePosition(collectionElement, tilePos, false);
			} else if (curPos.getFractionOffset() > 0.0) {
				setArticlePosition(collectionElement, tilePos, false);
			}
		} else {
			setArticlePosition(collectionElement, tilePos, false);
		}
	}

	/**
	 * 
	 * @param collectionElement
	 * @param tilePos
	 * @param isRelativePos
	 *            If set to true, tilePos is a percentage. Otherwise, it's a
	 *            zero-based index.
	 */
	private void setArticlePosition(CollectionElement collectionElement,
			double tilePos, boolean isRelativePos) {
		// Any negative value other than -1.0 is logged and dropped with no change. For example, -2
		// is rejected, while -1 and 0 pass.
		if (tilePos < 0.0 && tilePos != -1.0) {
			Article article = (Article) collectionElement.getContentElement();
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER,
					"setArticlePosition %s, invalid tilePos %f",
					article.getContentHref(), tilePos);
			return;
		}

		boolean forceSignalDispatch;
		ArticleScrollPosition pos;

		pos = new ArticleScrollPosition(tilePos, isRelativePos);
		// Dispatch is forced only when the new position differs from the current one by
		// ArticleScrollPosition.equals.
		if (!pos.equals(collectionElement.getScrollPosition())) {
			forceSignalDispatch = true;
		} else {
			forceSignalDispatch = false;
		}
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
				"setArticlePosition: position=%s, forceSignalDispatch=%b", pos,
				forceSignalDispatch);

		collectionElement.setScrollPosition(pos, new ScrollDescriptor(this,
				false), forceSignalDispatch);
	}

	/**
	 * Returns true when it handled the step by going home or by restoring a popped entry, and
	 * false otherwise; goToLastSavedPosition answers false with the activity's onBackPressed.
	 */
	public boolean handleBackNavigation() {
		BackStackManager.BackStackEntry backStackEntry;
		boolean status;
		CollectionScrollPosition position;
		int currentElementIndex;
		int elementIndex = 0;

		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleBackNavigation");

		status = false;
		backStackEntry = _backStackManager.popFromBackStack();
		position = _context.getScrollPositionManager().getScrollPosition();
		currentElementIndex = position.getFocusIndex();

		// With a non-zero focus, no back history and a collection whose name contains "topLevel",
		// back goes home. The casts require the position's chunk to be a FilteredPagedChunk
		// wrapping a PagedChunk.
		if (0 != currentElementIndex && backStackEntry == null
				&& ((PagedChunk) ((FilteredPagedChunk) position.getChunk())._unfilteredChunk)._collection
						.getName().contains("topLevel")) {
			goToHome();
			status = true;
		} else if (0 != currentElementIndex) {
			// Go to the position popped.
			while (null != backStackEntry) {

				String backStackName = backStackEntry.getElement()
						.getContentElement().getName();

				// An unnamed element is located by its own index; a named one is located by its
				// viewable position in the current collection.
				if (backStackName == null) {
					elementIndex = backStackEntry.getElement().getIndex();
				} else {
					elementIndex = position
							.getViewablePosition(backStackName);
				}

				if (elementIndex != currentElementIndex) {
					break;
				}

				backStackEntry = _backStackManager.popFromBackStack();
			}

			if (null != backStackEntry) {
				status = true;

				// The element is looked up by the index of the entry that ended the loop.
				CollectionElement collectionElement = position
						.getElementAtViewableIndex(elementIndex);

				// The entry's saved scroll position is restored on the element before the
				// collection is scrolled to it, with the back stack manager as the caller.
				ScrollPosition newPos = backStackEntry.getArticlePosition();
				collectionElement.setScrollPosition(
						newPos, new ScrollDescriptor(
								_backStackManager, false), true);

				if (backStackEntry.getElement() != null) {
					_context.getScrollPositionManager().setScrollPosition(
							backStackEntry.getElement(),
							new ScrollDescriptor(_backStackManager, false),
							true);
				}

				_context.getScrollPositionManager().setScrollPosition(
						backStackEntry.getElement(), new ScrollDescriptor(
								_backStackManager, false), true);
			}
		}

		return status;
	}

	/**
	 * Drops all recorded history; goToHome calls this after each move home.
	 */
	public void clearBackStack() {
		_backStackManager.clear();
	}

	private void verifyInitialized() {
		if (_context == null) {
			throw new IllegalStateException(
					"Attempted to use NavigationController before setting the context!");
		}
	}

	/**
	 * Moves to an element with no fragment and no relative nav-to, and always pushes the current
	 * focus onto the back stack.
	 */
	public void navTo(CollectionElement toElement, boolean animate) {
		doNavTo(toElement, null, false, animate);
	}

	// ///////////////////////////////////////
	// PRIVATE
	// ///////////////////////////////////////

	/**
	 * Handle a nav-to to a sibling collection that needs to be displayed in the
	 * browse page.
	 * 
	 * @param collectionElement
	 */
	private void handleNavToSiblingBrowseView(CollectionElement collectionElement) {
		// Resolves the index the same way as handleNavTo; only an index inside the viewable range
		// leads to a move.
		Collection navToCollection = (Collection) collectionElement.getContentElement();
		CollectionScrollPosition pos = _context.getScrollPositionManager().getScrollPosition();
		String cName = navToCollection.getName();
		int elementIndex;
		if (cName == null) {
			elementIndex = collectionElement.getIndex();
		} else {
			elementIndex = pos.getViewablePosition(cName);
		}
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
				"handleNavToSiblingBrowseView: elementName=\"%s\", viewableIndex=%d, navToCollection=\"%s\"",
				cName, elementIndex, navToCollection.getName());
		
		if (elementIndex < pos.getViewableElements().size() && elementIndex >= 0) {
			doNavToCollection(collectionElement, false);
		} else {
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER,
					"Invalid navto request - index of element: %d",
					elementIndex);
		}
	}
	
	private void handleNavToCollectionContentView(CollectionElement collectionElement, View sourceSharedElement) {
		// Runs on the background executor because the runnable may block while it refreshes the
		// collection.
		_executor.execute(new NavToCollectionContentViewRunnable(collectionElement, sourceSharedElement));
	}

	/**
	 * Builds a LoadAt relative to sourceElement, naming the collection and an optional element to
	 * open, and posts its launch to the UI thread.
	 */
	private void handleNavToViaNewCollectionFragment(
			CollectionElement sourceElement,
			LoadAt.CollectionTarget collectionTarget, LoadAt.Target target,
			View sourceSharedElement) {
		// The target collection is loaded relative to sourceElement.
		LoadAt loadAt = null;

		ContentElement<?> c = sourceElement.getContentElement();
		// Only a Collection source can start a new collection screen; for any other content,
		// nothing is launched.
		if (c instanceof Collection) {
			String findElementHref = ((Collection) c).getFindElementHref();
			// A non-empty find-element href selects LOAD_VIA_FIND_ELEMENT; a null or empty one
			// selects LOAD_VIA_LOCAL_CACHE.
			if (findElementHref != null && !(findElementHref.isEmpty())) {
				loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_FIND_ELEMENT,
						sourceElement.getId(), collectionTarget, target,
						_context);
			} else {
				loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_LOCAL_CACHE,
						sourceElement.getId(), collectionTarget, target,
						_context);
			}
			
			if (loadAt != null) {
				LaunchNewCollectionFragmentRunnable runnable = new LaunchNewCollectionFragmentRunnable(
						_context, loadAt, sourceSharedElement);
				// Posted to the UI thread because the runnable calls the CollectionActivity.
				_threadUtils.postOnUiThread(runnable, 0, true);
			}
		}
	}

	/**
	 * Call this method to do a nav-to using a viewable index.
	 * 
	 * @param viewableIndex
	 * @param fragment
	 *            If not null, this method attempts to do a nav-to after
	 *            navigating to the given viewableIndex.
	 * @param isRelativeNav
	 *            Set it to true for a relative nav-to.
	 */
	private void handleNavTo(int viewableIndex, String fragment,
			boolean isRelativeNav) {
		CollectionElement toElement = getCollectionElementAt(viewableIndex);

		handleNavTo(toElement, fragment, isRelativeNav);
	}

	/**
	 * Call this method to do a nav-to using a CollectionElement object.
	 * 
	 * @param toElement
	 * @param fragment
	 *            If not null, this method attempts to do a nav-to after
	 *            navigating to the given element.
	 * @param isRelativeNav
	 *            Set it to true for a relative nav-to.
	 */
	private void handleNavTo(CollectionElement toElement, String fragment,
			boolean isRelativeNav) {

		// Null targets, for example an index with no element, and non-viewable targets are dropped
		// with a warning.
		if (toElement == null) {
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER,
					"Invalid navto request: %s", fragment);

			return;
		}

		if (!toElement.isViewable()) {
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER,
					"Can't navto a non-viewable element: %s", fragment);

			return;
		}

		CollectionScrollPosition scrollPosition = _context
				.getScrollPositionManager().getScrollPosition();
		int currentElementIndex = scrollPosition.getFocusIndex();

		String toElementName = toElement.getContentElement().getName();

		int viewableIndex;
		if (toElementName == null) {
			viewableIndex = toElement.getIndex();
		} else {
			viewableIndex = scrollPosition.getViewablePosition(toElementName);
		}

		// If the target already has focus, only the fragment is applied and no back stack entry is
		// made. An index outside 0..size-1 is dropped. Otherwise doNavTo moves there without
		// animation and records history.
		if (viewableIndex == currentElementIndex) {
			handleFragment(toElement, fragment, isRelativeNav);
		} else if (viewableIndex >= scrollPosition.getViewableElements().size()
				|| viewableIndex < 0) {
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER,
					"Invalid navto request - index of element: %d, fragment: %s",
					viewableIndex, fragment);
			return;
		} else {
			doNavTo(toElement, fragment, isRelativeNav, false);
		}
	}

	/**
	 * Positions an Article by the fragment. A number is a tile index, and a number followed by %
	 * is a percentage. first and last pick the end tiles, and next or previous step one tile from
	 * the current focus, but only when isRelativeNav is true. Anything else becomes a named
	 * anchor. Non-article targets are only logged, and a null or empty fragment changes nothing.
	 */
	void handleFragment(CollectionElement collectionElement, String fragment,
			boolean isRelativeNav) {
		ContentElement<?> contentElement = (collectionElement != null) ? collectionElement
				.getContentElement() : null;
		if (contentElement != null && contentElement instanceof Article) {
			// Evaluate the fragment only if the target content is an Article.
			if (fragment != null && !fragment.isEmpty()) {
				String fragString = fragment;
				Double tileNumber = null;
				boolean isRelativePos = false;
				try {
					// For example, "50%" gives 50.0 as a relative position, "3" gives tile 3, and
					// "2.5" gives absolute position 2.5.
					if (fragString.endsWith("%")) {
						isRelativePos = true;
						fragString = fragString.substring(0,
								fragString.length() - 1);
					}
					// parseDouble throws NumberFormatException for non-numeric text, which sends
					// the fragment to the word cases below.
					tileNumber = Double.parseDouble(fragString);
					setArticlePosition(collectionElement, tileNumber, isRelativePos);
				} catch (NumberFormatException e) {
					// Not a number: the fragment is a boundary, a relative step or a named anchor.
					Article article = (Article) contentElement;

					// fragment could be first or last
					ArticleBoundary articleBoundary = parseBoundary(fragment);
					int tilePos;
					if (articleBoundary != null) {
						tilePos = (articleBoundary == ArticleBoundary.FIRST) ? 0
								: article.getTiles().size() - 1;
						setArticlePosition(collectionElement, tilePos, false);
					} else if (isRelativeNav && fragment.equalsIgnoreCase("next")) {
						// For example, focused on tile 4 of 6 tiles, next gives 5 and is applied;
						// a second next would give 6 and be ignored.
						int currentElementIndex = getCurrentFocusedPageNumber(collectionElement);
						int nextElementIndex = currentElementIndex + 1;
						if(nextElementIndex >= 0 && nextElementIndex < article.getTiles().size()) {
							
							setArticlePosition(collectionElement, nextElementIndex, false);
							
						}
						
					} else if (isRelativeNav && fragment.equalsIgnoreCase("previous")) {
						// previous from tile 0 gives -1, which the range check ignores.
						int currentElementIndex = getCurrentFocusedPageNumber(collectionElement);
						int nextElementIndex = currentElementIndex - 1;
						if(nextElementIndex >= 0 && nextElementIndex < article.getTiles().size()) {
							
							setArticlePosition(collectionElement, nextElementIndex, false);
							
						}
						
					} else {
						// Any other word, including next or previous outside a relative nav-to, is
						// stored as the article's named anchor.
						article.setNamedAnchor(fragment);
					}
				}
			}
		} else {
			DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
					"handleFragment: Expected an Article. "
							+ "However, ContentElement was %s", contentElement);
		}
	}

	/**
	 * Unlike doNavTo, this records history and scrolls only when the target is a different object
	 * from the focused element, and it applies no fragment.
	 */
	private void doNavToCollection(CollectionElement collectionElement,
			boolean animate) {

		CollectionScrollPosition currentCollectionPos = _context
				.getScrollPositionManager().getScrollPosition();

		ScrollPosition currentElementPos = getElementCurrentPosition();
		CollectionElement currentElement = currentCollectionPos.getFocusElement();
		if (currentElement != collectionElement) {
			_backStackManager.pushToBackStack(currentElement, currentElementPos);
			_context.getScrollPositionManager().setScrollPosition(
					collectionElement,
					new ScrollDescriptor(this, animate), true);
		}

	}
	
	/**
	 * Records the focused element with its own scroll position on the back stack, applies the
	 * fragment to the target, and then sets the collection's focus, so the target already carries
	 * its new position when focus moves to it.
	 */
	private void doNavTo(CollectionElement collectionElement,
			String fragment, boolean isRelativeNav, boolean animate) {

		ContentElement<?> contentElement = collectionElement
				.getContentElement();

		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
				"doNavTo: collectionElement=\"%s\", fragment=\"%s\", allowRelativeNavTo=%b",
				contentElement.getName(), fragment, isRelativeNav);

		CollectionScrollPosition currentCollectionPos = _context.getScrollPositionManager().getScrollPosition();

		ScrollPosition currentElementPos = getElementCurrentPosition();

		_backStackManager.pushToBackStack(currentCollectionPos.getFocusElement(), currentElementPos);

		handleFragment(collectionElement, fragment, isRelativeNav);

		_context.getScrollPositionManager().setScrollPosition(
				collectionElement,
				new ScrollDescriptor(this, animate), true);
	}

	/**
	 * Moves to the first viewable element of the drawer collection's leading chunk, then clears
	 * the back stack; with no leading chunk, nothing happens.
	 */
	public void goToHome() {	
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "goToHome");
		
		Collection topLevelCollection = _context.getDrawerCollection();
		CollectionElement topLevelCollectionElement = _context.getDrawerCollectionElement();
		if (topLevelCollection.getLeadingChunk() != null) {
			CollectionElement ce = topLevelCollection.getLeadingChunk().getViewableElement(0);
			
			// In a top-level context this is an ordinary in-place nav-to, animated when horizontal
			// navigation is enabled. Otherwise the drawer element's position is set and persisted,
			// and a new CollectionActivity with a LOAD_VIA_TOP_LEVEL_CONTENT load replaces the
			// task.
			if (_context.isTopLevelElement()) {
				DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "goToHome: Context is for a top-level element.");
				boolean animate = ((Collection) _context.getPublication().getCurrent()
						.getTopLevelContent().getContentElement()).isHorizontalNavigationEnabled();
				navTo(ce, animate);
			} else {
				DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "goToHome: Context is NOT for a top-level element.");
				topLevelCollectionElement.setScrollPosition(new CollectionScrollPosition(ce
						.getContentElement().getName()),
						new ScrollDescriptor(this, false), false);
				topLevelCollectionElement.backgroundPersist();
				LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT,
						_context.getDrawerCollectionElement().getId(), _context);
				CollectionActivity a = _context.getActivity();
				Intent i = new Intent(a, CollectionActivity.class);
				i.putExtra("load_at", loadAt);
				// NEW_TASK together with CLEAR_TASK clears the task's existing activities before
				// the new one starts.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				a.startActivity(i);
			}
			// Cleared in both branches, so back from home never returns to earlier entries.
			clearBackStack();
		}
	}
	

	private void openSettingsActivity() {
		// Does nothing when the context has no activity.
		Activity a = _context.getActivity();
		if (a != null) {
			Intent intent = new Intent(_context.getActivity(),
					SettingsActivity.class);
			a.startActivity(intent);
		}
	}
	
	private void sendShareIntent() {
		Activity a = _context.getActivity();
		// Sharing happens only from a CollectionActivity; any other or missing activity is
		// ignored.
		if (a != null && (a instanceof CollectionActivity)) {
			((CollectionActivity)a).actionSocialShare();
		}
	}

	private void goToLastSavedPosition() {
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
				"goToLastSavedPosition");

		// false means nothing in the collection was restored, so the step is handed to the
		// activity as a system back press.
		boolean noindex = handleBackNavigation();
		if (!noindex) {
			Activity a = _context.getActivity();
			a.onBackPressed();
		}
	}

	/**
	 * This per-element position, such as a tile position within an article, is what the back stack
	 * stores beside the element.
	 */
	private ScrollPosition getElementCurrentPosition() {
		return _context.getScrollPositionManager().getScrollPosition()
				.getFocusElement().getScrollPosition();
	}

	private CollectionElement getCollectionElementAt(int viewableIndex) {
		CollectionElement collectionElement = _context
				.getScrollPositionManager().getScrollPosition()
				.getElementAtViewableIndex(viewableIndex);
		return collectionElement;
	}

	/**
	 * Case-insensitive, so "First" and "LAST" both match; any other text gives null.
	 */
	private static ArticleBoundary parseBoundary(String string) {
		return string.equalsIgnoreCase("first") ? ArticleBoundary.FIRST
				: string.equalsIgnoreCase("last") ? ArticleBoundary.LAST : null;
	}

	/**
	 * Returns the focused tile index of an article element, or 0 when the element has no position
	 * or a non-article position.
	 */
	private int getCurrentFocusedPageNumber(CollectionElement collectionElement) {

		int currentElementIndex = 0;

		ScrollPosition position = collectionElement.getScrollPosition();

		if (position != null) {
			if (position instanceof ArticleScrollPosition) {
				currentElementIndex = ((ArticleScrollPosition) position)
						.getFocusIndex();
			} else {
				DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER,
						"Unsupported ScrollPosition type %s", position);
			}

		}
		return currentElementIndex;
	}

	/**
	 * Returns the first viewable element whose name equals the target's exactly and whose content
	 * matches its kind (a Collection for a CollectionTarget, an Article for an ArticleTarget), or
	 * null if none does.
	 */
	private CollectionElement getCollectionElement(LoadAt.Target target) {
		CollectionElement collectionElement = null;
		CollectionScrollPosition position = _context.getScrollPositionManager()
				.getScrollPosition();

		List<CollectionElement> elements = position.getViewableElements();

		for (CollectionElement e : elements) {
			ContentElement<?> c = e.getContentElement();
			String name = c.getName();
			if (name != null && name.equals(target.name)
					&& (target instanceof LoadAt.CollectionTarget && c instanceof Collection || target instanceof LoadAt.ArticleTarget
							&& c instanceof Article)) {
				collectionElement = e;
				break;
			}
		}

		return collectionElement;
	}

	// ///////////////////////////////////////
	// Runnables
	// ///////////////////////////////////////
	private static class LaunchNavToParentRunnable implements Runnable {
		private final CollectionContext _context;

		LaunchNavToParentRunnable(CollectionContext context) {
			this._context = context;
		}

		@Override
		public void run() {
			DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
					"LaunchNavToParentRunnable.run()");

			// Runs on the UI thread, where it was posted, and asks the activity to navigate to its
			// parent.
			CollectionActivity a = _context.getActivity();
			a.navigateToParent();
		}
	}

	/**
	 * Carries a ready LoadAt and an optional shared-element view to CollectionActivity.navigateTo;
	 * its callers post it to the UI thread.
	 */
	private static class LaunchNewCollectionFragmentRunnable implements
			Runnable {
		private final CollectionContext _context;
		private final LoadAt _loadAt;
		private final View _sourceSharedElement;

		LaunchNewCollectionFragmentRunnable(
				final CollectionContext context, final LoadAt loadAt, final View sourceSharedElement) {
			this._context = context;
			this._loadAt = loadAt;
			this._sourceSharedElement = sourceSharedElement;
		}

		@Override
		public void run() {
			DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
					"LaunchNewCollectionFragmentRunnable.run() %s", _loadAt);
			CollectionActivity a = _context.getActivity();
			a.navigateTo(_loadAt, _sourceSharedElement);
		}
	}

	/**
	 * Non-static, which lets it use the controller's _threadUtils. It runs on the background
	 * executor: it loads the collection if its leading chunk is missing or empty, then opens it at
	 * its first viewable element on a new collection screen.
	 */
	private class NavToCollectionContentViewRunnable implements Runnable {
		private final CollectionElement _collectionElement;
		private final View _sourceSharedElement;

		public NavToCollectionContentViewRunnable(final CollectionElement collectionElement,
				final View sourceSharedElement) {
			_collectionElement = collectionElement;
			_sourceSharedElement = sourceSharedElement;
		}
		
		@Override
		public void run() {
			Collection navToCollection = (Collection) _collectionElement.getContentElement();
			ISignalingPagedChunk chunk = navToCollection.getLeadingChunk();

			DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER,
					"NavToCollectionContentRunnable.run() %s",
					navToCollection.getName());

			// Don't try to load the collection unless it hasn't been loaded.
			if (chunk == null || chunk.isEmpty()) {
				try {
					Collection collection = (Collection) _collectionElement
							.getContentElement();
					EntityRefreshOperation op = collection.refresh();
					op.waitForCompletion();
	
					navToCollection = (Collection) _collectionElement.getContentElement();
					chunk = navToCollection.getLeadingChunk();
				} catch (Exception e) {
				}
			}
				
			if (chunk != null && !chunk.isEmpty()) {
				CollectionElement ce = chunk.getViewableElement(0);
				// The element's scroll position is set to the first element's name and persisted
				// before LOAD_VIA_ELEMENT_ID_DIRECT loads it by id, so the new screen opens there.
				_collectionElement.setScrollPosition(
						new CollectionScrollPosition(ce.getContentElement().getName()),
						new ScrollDescriptor(this, false), false);
				_collectionElement.backgroundPersist();
				LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT,
						_collectionElement.getId(), _context);
				LaunchNewCollectionFragmentRunnable runnable = new LaunchNewCollectionFragmentRunnable(
						_context, loadAt, _sourceSharedElement);
				// The launch moves back from this background thread to the UI thread.
				_threadUtils.postOnUiThread(runnable, 0, true);				
			} else {
				DpsLog.e(DpsLogCategory.NAVIGATION_CONTROLLER,
						"NavToCollectionContentViewRunnable failed: %s",
						navToCollection.getName());
			}
		}
	}
}
