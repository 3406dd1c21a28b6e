/*
 * Brings the shared resources listed in a dynamic content item's manifest up to date and records
 * which stored shared resource each manifest entry maps to. doWork takes the manifest descriptor
 * cached on the content, or reads manifest.json from the content root. It then walks the
 * descriptor's shared resources: each is matched to an existing join by symbolic link, and an
 * already linked resource is skipped when no update is wanted or the device is offline. Otherwise
 * the resource is resolved over HTTP through a symbolic-link document and, when that document
 * names one, its latest version. The resolved SharedResource and its unversioned reference are
 * persisted, and a join row is created if none matches; finally the descriptor is cached on the
 * content and purge blockers are refreshed.
 */
package com.prirerex.Android.operation.download;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.articlemodel.parser.ManifestJsonReader;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.ArticleSharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicBannerSharedResource;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.model.vo.SharedResourceDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class ManifestJsonParseOperation extends Operation<OperationProgress>
{
	/**
	 * Filled by the generated inject adapter after construction rather than by the constructor, so
	 * these are null until injection has run.
	 */
	@Inject SettingsService _settingsService;
	@Inject EntityFactory _entityFactory;
	@Inject PurgeManager _purgeManager;
	@Inject SharedResourceUtils _sharedResourceUtils;
	@Inject NetworkUtils _networkUtils;
	@Inject EntitlementHelper _entitlementHelper;

	/**
	 * Supplied through the constructor. The collection is passed with every delivery request, and
	 * the file and stream factories are used only to open manifest.json when the content has no
	 * cached descriptor.
	 */
	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final ManifestJsonReader _manifestJsonReader;

	public ManifestJsonParseOperation(CollectionElement collectionElement, DynamicContent dynamicContent, FileUtils fileUtils, StreamFactory streamFactory,
			ManifestJsonReader manifestJsonReader)
	{
		super(false);

		this._collectionElement = collectionElement;
		this._dynamicContent = dynamicContent;
		this._fileUtils = fileUtils;
		this._streamFactory = streamFactory;
		this._manifestJsonReader = manifestJsonReader;
	}

	@Override
	public String getThreadDescription()
	{
		// Threads running this operation are labelled with the content id.
		return _dynamicContent.getId();
	}

	@Override
	public void doWork() throws Throwable
	{
		String basePath = _dynamicContent.getRoot().getAbsolutePath();
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for dynamicContent %s at path %s", _dynamicContent.getId(), basePath);

		ManifestJsonDescriptor jsonDescriptor;
		// A descriptor already held by the content is reused and mutated in place; otherwise
		// manifest.json is read from directly under basePath.
		if (_dynamicContent.getManifestJson() == null)
		{
			File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
			InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
			jsonDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
		}
		else
		{
			jsonDescriptor = _dynamicContent.getManifestJson();
		}

		// Connectivity is checked once, so the same answer applies to every resource in the loop.
		boolean isOnline = _networkUtils.isOnline();
		List<DynamicContentSharedResource> contentSharedResources = _dynamicContent.getSharedResources();
		for (Resource resource : jsonDescriptor.sharedResources)
		{
			// An entry not yet in the map is linked to the first existing join whose symbolic link
			// file equals the one derived from this resource; later matches are ignored.
			if (!jsonDescriptor.sharedResourcesMap.containsKey(resource))
			{
				File symbolicLinkFrom = _sharedResourceUtils.createSymbolicLinkFrom(resource);

				for (DynamicContentSharedResource contentSharedResource : contentSharedResources)
				{
					if (symbolicLinkFrom.equals(contentSharedResource.getSymbolicLinkFrom()))
					{
						jsonDescriptor.sharedResourcesMap.put(resource, contentSharedResource);
						break;
					}
				}
			}

			// A null reference means the resource has no known join yet. Such resources bypass the
			// update and connectivity checks below and are always requested.
			UnversionedReference<SharedResource> unversionedReference = jsonDescriptor.sharedResourcesMap.containsKey(resource) ? jsonDescriptor.sharedResourcesMap.get(resource).getSharedResource() : null;

			if (unversionedReference != null)
			{
				// An existing resource whose auto-update flag is off keeps its current version.
				// When offline, the cached version is kept even if an update is wanted.
				if (!unversionedReference.shouldTryAutoUpdate())
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource does not need an update: %s", unversionedReference.getEntityId());
					continue;
				}

				if (!isOnline)
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource needs to be updated. However, we're not online and will use the cached version. %s",
							unversionedReference.getEntityId());
					continue;
				}
				else
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "We're online and the shared resource needs updating. Attempting update. %s",
							unversionedReference.getEntityId());
				}
			}

			// The first request fetches the symbolic-link document for the resource's href; its
			// body is closed in the finally block whatever happens.
			String url = _settingsService.createDeliveryUrl(resource.href);
			EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performBasicHttpRequest(url, _dynamicContent, _collectionElement.getCollection());
			ResponseBody responseBody = tokenResponse.response.body();

			try
			{
				// A non-successful status throws out of doWork. Later resources are then not
				// processed, the descriptor is not cached on the content, and purge blockers are
				// not updated.
				if (!tokenResponse.response.isSuccessful())
				{
					throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, tokenResponse.requestUrl, tokenResponse.response.code());
				}

				SharedResourceDescriptor sharedResourceDescriptor = new SharedResourceDescriptor();
				ObjectMapper mapper = new ObjectMapper();
				JsonNode root = mapper.readTree(responseBody.byteStream());
				// The document must carry an href field; latest is optional and becomes null when
				// absent.
				String symbolicLinkHref = root.get("href").asText();
				JsonNode latestLocation = root.get("latest");
				String latestHref = latestLocation == null ? null : latestLocation.asText();

				if (latestHref == null)
				{
					// Sometimes the symbolic link is missing the latest link. This can happen when the content has never been updated. Since the version is somewhat meaningless
					// in that case, use the symbolic link href.
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Symlink file was missing the latest link. This can happen for content that has never been updated. %s", symbolicLinkHref);

					// In this branch lastModified is the literal text unknown, which the
					// comparison below then stores on the shared resource.
					sharedResourceDescriptor.selfHref = symbolicLinkHref;
					sharedResourceDescriptor.entityId = symbolicLinkHref;
					sharedResourceDescriptor.lastModified = "unknown";
				}
				else
				{
					// With a latest link, the latest href becomes the entity id. It is also
					// recorded in links under the key latestVersion, with the link name latest.
					sharedResourceDescriptor.entityId = latestHref;
					sharedResourceDescriptor.links = new HashMap<String, LinkDescriptor>();

					LinkDescriptor linkDescriptor = new LinkDescriptor();
					linkDescriptor.href = latestHref;
					linkDescriptor.name = "latest";
					sharedResourceDescriptor.links.put("latestVersion", linkDescriptor);

					// A second request to the latest version supplies the Last-Modified and Link
					// headers; its body is closed in its own finally block.
					String latestUrl = _settingsService.createDeliveryUrl(latestHref);
					EntitlementHelper.TokenResponse latestResponse = _entitlementHelper.performBasicHttpRequest(latestUrl, _dynamicContent, _collectionElement.getCollection());

					try
					{
						if (!latestResponse.response.isSuccessful())
						{
							throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, latestResponse.requestUrl, latestResponse.response.code());
						}

						sharedResourceDescriptor.lastModified = latestResponse.response.header("Last-Modified", null);
						String link = latestResponse.response.header("Link", null);
						// selfHref is the Link header from its second character up to the last
						// manifest.json. For example, <content/v2/manifest.json> gives index 12
						// and selfHref content/v2/.
						int index = link.lastIndexOf("manifest.json");
						sharedResourceDescriptor.selfHref = link.substring(1, index);

						DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource lastModified:%s, href:%s, latest:%s, Link:%s, selfHref:%s", sharedResourceDescriptor.lastModified,
								symbolicLinkHref, latestHref, link, sharedResourceDescriptor.selfHref);
					}
					finally
					{
						ResponseBody latestResponseBody = latestResponse.response.body();
						if (latestResponseBody != null)
						{
							latestResponseBody.close();
						}
					}
				}

				// The publication id completes the descriptor before the factory looks up or
				// creates the matching SharedResource.
				sharedResourceDescriptor.publicationId = _dynamicContent.getPublication().getEntityId();
				SharedResource sharedResource = _entityFactory.getOrCreateSharedResource(sharedResourceDescriptor);

				// The stored lastModified is replaced whenever it is null or differs from the new
				// value, including when the new value is the unknown placeholder.
				if (sharedResource.getLastModified() == null || !sharedResource.getLastModified().equals(sharedResourceDescriptor.lastModified))
				{
					sharedResource.setLastModified(sharedResourceDescriptor.lastModified);
				}

				// The latest-version href is written only when none is stored yet, so a later,
				// different latest link does not overwrite it.
				if (sharedResource.getLatestVersionHref() == null && sharedResourceDescriptor.links != null && sharedResourceDescriptor.links.containsKey("latestVersion"))
				{
					sharedResource.setLatestVersionHref(sharedResourceDescriptor.links.get("latestVersion").href);
				}

				sharedResource.persist();

				// Clearing the auto-update flag makes later runs skip this resource at the
				// shouldTryAutoUpdate check until the flag is set again.
				if (unversionedReference != null)
				{
					unversionedReference.setLatest(sharedResource);
					unversionedReference.setTryAutoUpdate(false);
					unversionedReference.persist();
				}

				// Each join type has its own lock. Any content type other than Article or
				// DynamicBanner throws here, after the SharedResource has already been persisted.
				Object databaseLock;
				if (_dynamicContent instanceof Article)
				{
					databaseLock = ArticleSharedResource.DATABASE_LOCK;
				}
				else if (_dynamicContent instanceof DynamicBanner)
				{
					databaseLock = DynamicBannerSharedResource.DATABASE_LOCK;
				}
				else
				{
					throw new IllegalArgumentException("Unsupported content type: " + _dynamicContent.getClass().getSimpleName());
				}

				synchronized (databaseLock)
				{
					// Every join whose shared resource has the same entity id is put in the map;
					// when several match, the last one wins.
					for (DynamicContentSharedResource contentSharedResource : contentSharedResources)
					{
						if (sharedResource.getEntityId().equals(contentSharedResource.getSharedResource().getEntityId()))
						{
							jsonDescriptor.sharedResourcesMap.put(resource, contentSharedResource);
						}
					}

					// With no matching join, one is created. An existing unversioned reference is
					// reused; otherwise one keyed by the shared resource's entity id is fetched or
					// created and pointed at it.
					if (!jsonDescriptor.sharedResourcesMap.containsKey(resource))
					{
						if (unversionedReference == null)
						{
							unversionedReference = _entityFactory.getOrCreateUnversionedReference(sharedResource.getEntityId(), sharedResource);
							unversionedReference.setLatest(sharedResource);
						}
						DynamicContentSharedResource contentSharedResource;

						if (_dynamicContent instanceof Article)
						{
							contentSharedResource = _entityFactory.createArticleSharedResource((Article) _dynamicContent, resource, unversionedReference);
						}
						else if (_dynamicContent instanceof DynamicBanner)
						{
							contentSharedResource = _entityFactory.createDynamicBannerSharedResource((DynamicBanner) _dynamicContent, resource, unversionedReference);
						}
						else
						{
							throw new IllegalArgumentException("Unsupported content type: " + _dynamicContent.getClass().getSimpleName());
						}

						contentSharedResource.persist();
						// Recording the new join keeps the descriptor map in step with the rows
						// just persisted.
						jsonDescriptor.sharedResourcesMap.put(resource, contentSharedResource);
					}
				}
			}
			finally
			{
				if (responseBody != null)
				{
					responseBody.close();
				}
			}
		}

		// When the descriptor came from the content itself, the map updates above have already
		// changed it in place.
		if (_dynamicContent.getManifestJson() == null)
		{
			// We only want to do this if the manifest json was null.
			_dynamicContent.setManifestJson(jsonDescriptor);
		}

		// Purge blockers are refreshed only after every shared resource has been handled.
		_purgeManager.updateSharedResourcePurgeBlockers(_dynamicContent);

		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for dynamicContent %s at path %s", _dynamicContent.getId(), basePath);
	}

}
