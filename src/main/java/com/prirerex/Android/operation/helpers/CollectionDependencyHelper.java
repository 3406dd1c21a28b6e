/*
 * Fills in what a collection descriptor depends on before the collection is used. When the
 * descriptor already carries elements and layout, the layout is persisted on the calling thread.
 * Otherwise one background task fetches and parses the elements and another persists and, if
 * needed, refreshes the layout. A third task can check restricted content visibility. The caller
 * blocks on a CountDownLatch sized to the number of tasks. The tasks record failures in one shared
 * reference and results in their own references, and these are copied into the descriptor only
 * after all tasks finish. For a top-level collection, the first viewable element is then
 * refreshed, also blocking.
 */
package com.prirerex.Android.operation.helpers;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.ContentVisibilityResponse;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.Layout;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.ContentDescriptor;
import com.prirerex.Android.model.vo.ElementsDescriptor;
import com.prirerex.Android.model.vo.LayoutDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.VersionedEntityMimeTypes;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.operation.refresh.EntityRefreshOperation;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;

@Singleton
public class CollectionDependencyHelper
{
	/**
	 * These fields are package-private so the injection adapter can assign them directly after
	 * construction.
	 */
	@Inject
	EntityDeliveryServiceParser	_entityParser;

	@Inject
	EntityFactory _entityFactory;

	@Inject
	BackgroundExecutor _executor;

	@Inject
	SettingsService _settingsService;

	@Inject
	HttpUtils _httpUtils;

	@Inject
	EntitlementService _entitlementService;

	@Inject
	EntitlementHelper _entitlementHelper;

	/**
	 * The constructor stays empty because the fields are only set after it returns; code here
	 * would see them all null.
	 */
	@Inject
    public CollectionDependencyHelper()
	{
	}

	/**
	 * <p>Updates the Collection's layout, elements and related dependencies.</p>
	 *
	 * <p>If the descriptor already carries elements and layout, the layout is persisted directly.
	 * Otherwise elements and layout are fetched in parallel from the descriptor's links.
	 * Optionally the restricted content visibility is checked as well.</p>
	 *
	 * @param desc					- The Collection descriptor to update
	 * @param collection			- The Collection the elements are requested for
	 * @param isTopLevelCollection	- Whether the first viewable entity of the collection should be refreshed too
	 * @param crvCheck				- Whether to check the restricted content visibility
	 */
	public void updateDependencies(CollectionDescriptor desc, Collection collection,
								   boolean isTopLevelCollection, boolean crvCheck) throws Exception
	{
		//Initialize variables.
		boolean elementsAndLayoutNeeded = true;

		// Both parts are present inline, so the descriptor is marked as no longer a shell and no
		// network fetch is needed.
		if (desc.elements != null && desc.layout != null)
		{
			desc.isShell = false;

			//Elements and layout are present: directly handle layout from CollectionDescriptor.
			elementsAndLayoutNeeded = false;
			if (desc.cardTemplates != null)
			{
				// Card templates are copied onto the layout descriptor before the factory call, so
				// the Layout it returns is built with them.
				desc.layout.cardTemplates = desc.cardTemplates;
				desc.layout.isShell = false;
			}
			// This persist runs on the calling thread, and any exception from it leaves the method
			// before a task is started.
			Layout layout = _entityFactory.getOrCreateLayout(desc.layout);
			layout.persist();
		}

		//One count for the visibility check, two for the elements and layout threads.
		CountDownLatch latch = new CountDownLatch(((crvCheck)? 1 : 0)
				+ ((elementsAndLayoutNeeded)? 2 : 0));

		// The worker threads write to these holders and the caller reads them after await. The
		// exception holder keeps only one failure, so a later failure overwrites an earlier one.
		final AtomicReference<ElementsDescriptor> elementsDesc = new AtomicReference<>();
		final AtomicReference<ContentVisibilityResponse> contentVisibilityResponse = new AtomicReference<>();
		final AtomicReference<Exception> exception = new AtomicReference<>();

		//Handle elements and layout.
		if (elementsAndLayoutNeeded)
		{
			// This throws before any task is dispatched, so no latch is ever waited on.
			if (desc.links == null) throw new Exception("No links in Collection descriptor.");

			//Grab the elements link
			final LinkDescriptor elementsLink = desc.links.get("elements");
			//Grab the layout link
			final LinkDescriptor layoutLink = desc.links.get("layout");

			//Retrieve all Elements for collection.
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					DpsLog.i(DpsLogCategory.PERFORMANCE, "Requesting Elements: %s", desc.name);
					ElementsDescriptor retrievedDescriptor;
					try
					{
						// With no elements link, the task only counts down. elementsDesc stays
						// null and desc.elements keeps its current value.
						if (elementsLink != null)
						{
							String elementsLinkHref = _settingsService.createDeliveryUrl(elementsLink.href);
							String acceptMimeType = VersionedEntityMimeTypes.VIEW_ELEMENTS;

							EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(
									elementsLinkHref, collection, acceptMimeType);
							// The body is closed in the finally block below whether parsing
							// succeeds or fails; a null body is skipped.
							ResponseBody body = tokenResponse.response.body();
							try
							{
								DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Response: %s", desc.name);
								// Parsing happens only when the status is successful and the
								// content type matches the requested mime type; for example, a 404
								// is recorded as "Invalid Server Response: 404".
								if (tokenResponse.response.isSuccessful() &&
										_httpUtils.isContentTypeValid(tokenResponse.response, acceptMimeType))
								{
									retrievedDescriptor = _entityParser.parseElements(body.byteStream());
									elementsDesc.set(retrievedDescriptor);
									DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Done Parsing: %s", desc.name);
								}
								else
								{
									exception.set(new Exception("Elements update failed", new Exception("Invalid Server Response: " + tokenResponse.response.code())));
								}
							}
							finally
							{
								if (body != null) body.close();
							}
						}
					}
					catch (IOException | EntityDeliveryServiceParserException | DistributionException e)
					{
						exception.set(new Exception("Elements update failed", e));
					}
					finally
					{
						// The count drops in finally, so even an unchecked exception leaving run
						// still releases the waiting caller.
						latch.countDown();
					}
				}
			});

			//Retrieve Layout
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (layoutLink != null)
						{
							// This local desc hides the outer CollectionDescriptor parameter
							// inside this task.
							LayoutDescriptor desc = _entityParser.linkToLayoutDescriptor(layoutLink);
							Layout layout = _entityFactory.getOrCreateLayout(desc);
							try
							{
								layout.persist();
							}
							catch (SQLException e)
							{
								// A failed persist is recorded, but the task still goes on to the
								// shell check below.
								exception.set(e);
							}
							if (layout.isShell())
							{
								try
								{
									// A shell layout is refreshed, and this worker thread waits
									// for it; any final state other than COMPLETED is recorded as
									// a failure.
									EntityRefreshOperation op = layout.refresh();
									op.waitForCompletion();
									if (!op.getState().equals(OperationState.COMPLETED))
									{
										exception.set(new Exception("Failed to update Layout"));
									}
								}
								catch (InterruptedException e)
								{
									exception.set(new Exception("Layout update was interrupted", e));
								}
								catch (OperationException e)
								{
									exception.set(new Exception("Layout update didn't start correctly", e));
								}
							}
						}
					}
					finally
					{
						latch.countDown();
					}
				}
			});
		}

		//Restricted content visibility check for Collections.
		if (crvCheck)
		{
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					//Perform restricted content visibility check
					DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check: %s", desc.name);
					try
					{
						// This stores null when the descriptor has no restricted collection map,
						// and in that case the response is not copied into desc below.
						contentVisibilityResponse.set(checkRestrictedContentVisibility(desc));
					}
					catch (IOException e)
					{
						exception.set(new Exception("Check content visibility failed", e));
					}
					finally
					{
						latch.countDown();
					}
				}
			});
		}

		// The latch is 0 when crvCheck is false and the elements and layout were inline, so await
		// returns at once. If the waiting thread is interrupted, the InterruptedException
		// propagates to the caller.
		latch.await();
		//Rethrow the last failure recorded by any of the threads
		if (exception.get() != null)
		{
			// No result is copied into desc when any task recorded a failure.
			throw exception.get();
		}

		if (elementsDesc.get() != null)
		{
			// This is set only when the elements were actually fetched, so the inline elements are
			// otherwise kept.
			desc.elements = elementsDesc.get();
		}
		if (contentVisibilityResponse.get() != null)
		{
			desc.contentVisibilityResponse = contentVisibilityResponse.get();
			DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check Done: %s", desc.name);
		}

		//Refresh the first viewable entity of a top level collection
		if (isTopLevelCollection)
		{
			// This runs after desc.elements is updated, so it sees the freshly fetched elements.
			updateTLCDependencies(desc);
		}
	}

	/**
	 * Returns the entitlement service's answer for the restricted map, or null when the descriptor
	 * has none. An IOException goes to the caller.
	 */
	public ContentVisibilityResponse checkRestrictedContentVisibility(CollectionDescriptor desc) throws IOException
	{
		if (desc.restrictedCollectionMap != null)
		{
			return _entitlementService.getContentVisibility(
					desc.restrictedCollectionMap);
		}

		return null;
	}

	private void updateTLCDependencies(CollectionDescriptor desc) throws Exception
	{
		// When desc.elements is null, no descriptor is found and the exception below is thrown.
		ContentDescriptor contentDescriptor = getFirstViewableContentDescriptor(desc.elements);
		if (contentDescriptor == null)
		{
			throw new Exception("Top level collection " + desc.title + " does not contain any viewable elements");
		}

		// The refresh runs only for a non-null shell entity; an entity that is already filled in
		// is left alone.
		Entity firstViewableEntity = _entityFactory.getOrCreateEntity(contentDescriptor);
		if (firstViewableEntity != null && firstViewableEntity.isShell())
		{
			try
			{
				EntityRefreshOperation op = firstViewableEntity.refresh();
				// This blocks the caller until the refresh ends, and any final state other than
				// COMPLETED becomes an exception.
				op.waitForCompletion();
				if (!op.getState().equals(OperationState.COMPLETED))
				{
					throw new Exception("Failed to update first top level entity");
				}
			}
			catch (InterruptedException e)
			{
				throw new Exception("Entity update was interrupted", e);
			}
			catch (OperationException e)
			{
				throw new Exception("Entity update didn't start correctly", e);
			}
		}
	}

	private ContentDescriptor getFirstViewableContentDescriptor(ElementsDescriptor elements)
	{
		if (elements != null)
		{
			// Look for the first collection descriptor or article descriptor in the list
			for (ContentDescriptor descriptor : elements.elements)
			{
				// Elements are checked in list order, and any type other than collection or
				// article is skipped. In a list of another type, then an article, then a
				// collection, the article is returned.
				if (descriptor instanceof CollectionDescriptor || descriptor instanceof ArticleDescriptor)
				{
					return descriptor;
				}
			}
		}
		return null;
	}
}
