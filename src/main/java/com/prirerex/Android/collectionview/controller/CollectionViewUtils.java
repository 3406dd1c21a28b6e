/*
 * Turns launch intents into navigation targets and collection elements. getLoadAtFromIntent picks
 * a LoadAt from intent extras, and getNavToFromIntent builds a navto path from a deep-link URI.
 * getCollectionElementFromLoadAt resolves a LoadAt to a CollectionElement, either by a database
 * lookup or by building in-memory collections for search, sideloaded folders or a PhoneGap server.
 * The sideloading and PhoneGap paths also replace the application's current publication with one
 * built from settings. The factories and settings are instance fields filled by member injection,
 * while the article helper is a static field that must be set before sideloaded folders are
 * scanned.
 */
package com.prirerex.Android.collectionview.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.model.vo.PublicationDescriptor;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.utils.DownloadAndParseArticlesJsonOperation;
import com.prirerex.Android.utils.HttpUtils;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionViewUtils
{
	/**
	 * These are filled by member injection after the empty constructor runs, so they stay null
	 * until injection has happened.
	 */
	@Inject EntityFactory		_entityFactory;
 	@Inject SettingsService		_settingsService;
	@Inject HttpUtils			_httpUtils;
	@Inject OperationFactory	_operationFactory;
	/**
	 * Because this field is static, all instances share it, and it is set by static injection
	 * rather than member injection. Only the sideload folder scan reads it.
	 */
	@Inject static ArticleViewUtils	_articleViewUtils;

	@Inject
	public CollectionViewUtils()
	{
	}

	/**
	 * Extras are checked in a fixed priority: a PhoneGap server, then a sideload directory, then a
	 * serialized LoadAt, then a search query. With no extras, or none of these keys, the result is
	 * top-level content with element id -1.
	 */
	public LoadAt getLoadAtFromIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		LoadAt loadAt = null;

		if(extras != null)
		{
			// Both of these extras are expected to hold Strings, because the branches below cast
			// them.
			Object sideloadDirObject = extras.get("sideload_dir");

			Object phonegapServer = extras.get("phonegapServer");

			if(phonegapServer != null)
			{
				// The returned descriptors are stored in the LoadAt, so the PhoneGap branch of
				// getCollectionElementFromLoadAt builds articles from them without fetching again.
				DownloadAndParseArticlesJsonOperation op = _operationFactory.createDownloadAndParseArticlesJsonOperation();

				ArrayList<ArticleDescriptor> articleDescriptors = op.execute((String)phonegapServer);

				loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_PHONEGAP_SERVER, (String)phonegapServer,articleDescriptors);
			}
			else if(sideloadDirObject != null)
			{
				// The sideloading LoadAt carries a list of directories, but this path only ever
				// adds one.
				ArrayList<String> sideloadDirs = new ArrayList<String>();
				sideloadDirs.add((String)sideloadDirObject);

				loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SIDELOADING, sideloadDirs);
			}
			else if(extras.containsKey("load_at"))
			{
				// A LoadAt stored whole in the extras is returned as it is, without checking its
				// type.
				loadAt = (LoadAt)extras.getSerializable("load_at");
			}
			else if(extras.containsKey("query"))
			{
				String searchQuery = intent.getStringExtra("query");

				// The cast selects the constructor overload that takes a Target.
				loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH, searchQuery, (LoadAt.Target) null );
			}
		}

		if(loadAt == null)
		{
			// An id of -1 means no specific element, so getCollectionElementFromLoadAt falls back
			// to the current publication's top-level content.
			loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, -1);
		}

		return loadAt;
	}

	public String getNavToFromIntent(Intent intent)
	{
		String navTo = null;

		if(intent != null)
		{
			Uri uri = intent.getData();
			
			if(uri != null )
			{
				String scheme = uri.getScheme();
				if(scheme != null && scheme.startsWith("dps."))
				{

					String articleId =  null;
					String collectionId = null;

					String entityRef = intent.getData().getQueryParameter("entityRef");
					String viewRef   = intent.getData().getQueryParameter("viewRef");

					if(entityRef != null)
					{
						// Empty segments are dropped, so a leading or doubled slash still yields
						// four parts. A reference naming a different project id is ignored.
						List<String> parts = Splitter.on('/').omitEmptyStrings().splitToList(entityRef);

						if(parts.size() == 4 && parts.get(0).equals("publication") && parts.get(1).equals(_settingsService.getProjectId()) && parts.get(2).equals("article"))
						{
							// Everything after the first semicolon is cut off, so a1;v2 becomes
							// a1. A value that starts with a semicolon gives an empty id, which
							// the check below treats as absent.
							articleId = Splitter.on(';').splitToList(parts.get(3)).get(0);
						}
					}
					if(viewRef != null)
					{
						List<String> parts = Splitter.on('/').omitEmptyStrings().splitToList(viewRef);

						if(parts.size() == 4 && parts.get(0).equals("publication") && parts.get(1).equals(_settingsService.getProjectId()) && parts.get(2).equals("view"))
						{
							collectionId = Splitter.on(';').splitToList(parts.get(3)).get(0);
						}
					}

					// At least one id must be present. When both are present, the collection
					// segment always comes before the article segment.
					if (!Strings.isNullOrEmpty(collectionId) || !Strings.isNullOrEmpty(articleId))
					{
						navTo = "navto:/";

						if (!Strings.isNullOrEmpty(collectionId))
						{
							navTo = navTo + "/collection/" + collectionId;
						}

						if (!Strings.isNullOrEmpty(articleId))
						{
							navTo = navTo + "/article/" + articleId;
						}
					}
				}
			}
		}

		return navTo;
	}

	/**
	 * Database-backed modes look up a stored element by id under the shared lock. Search, sideload
	 * and PhoneGap modes build collections through the entity factory instead. The result is null
	 * when a lookup fails or a mode lacks its inputs.
	 */
	public CollectionElement getCollectionElementFromLoadAt(LoadAt loadAt)
	{
		CollectionElement collectionElement = null;
		LoadAt.Type type = loadAt.getType();

		if(type == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT )
		{
			// With -1 the query is skipped and the fallback below is used.
			if( loadAt.getCollectionElementId() != -1)
			{
				synchronized(CollectionElement.DATABASE_LOCK)
				{
					try
					{
						collectionElement = CollectionElement.getDao().queryForId(loadAt.getCollectionElementId());
						if(collectionElement != null)
						{
							DpsLog.d(DpsLogCategory.DATABASE, "topLevelContent loatAt.getElementId() == (%s) id(%s) ", loadAt.getCollectionElementId(), collectionElement.getId());
						}
					}
					catch(SQLException e)
					{
						DpsLog.e(DpsLogCategory.DATABASE, e, "Invalid CollectionElementId requested: %s",loadAt.getCollectionElementId());
					}
				}
			}

			// This is reached when no id was given, when no row matched, or when the query threw
			// an exception. Writing the found id back into loadAt means a later call with the same
			// LoadAt takes the id branch.
			if(collectionElement == null)
			{
				// Fall back to the current publication's top level content
				collectionElement  = MainApplication.getPublication().getCurrent().getTopLevelContent();
				if(collectionElement != null)
				{
					loadAt.setCollectionElementId(collectionElement.getId());
				}
			}

		}
		else 
		{

			int elementId = loadAt.getCollectionElementId();
			ArrayList<String> sideloadDirs = loadAt.getSideloadDirs();
			String phonegapServer = loadAt.getPhonegapServer();


			// The three id-based modes share one lookup. With id -1 they match none of the
			// branches below and end in the final else, which only logs.
			if((type == LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT
					||  type == LoadAt.Type.LOAD_VIA_ELEMENT_ID_INDIRECT
					||  type == LoadAt.Type.LOAD_VIA_FIND_ELEMENT)
					&& elementId != -1)
			{
				try
				{
					synchronized(CollectionElement.DATABASE_LOCK)
					{
						collectionElement = CollectionElement.getDao().queryForId(elementId);
					}

					if(collectionElement == null)
					{
						DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Failed to get collectionElement %d", elementId);
					}
				}
				catch(SQLException e)
				{
					DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Invalid CollectionElementId requested: %s",elementId);
				}
			}
			else if(type == LoadAt.Type.LOAD_VIA_GET_ENTITY
				||  type == LoadAt.Type.LOAD_VIA_LOCAL_CACHE)
			{
				// For these two modes the result is a wrapper element, with no containing
				// collection, around a dummy collection whose element list is empty.
				Collection collection  = createDummyCollection(false);

				ArrayList<CollectionElement> collectionElements = new ArrayList<CollectionElement>();
				
				collection.setSideloadedCollectionElements(collectionElements);
				
				collectionElement = _entityFactory.createCollectionElementForSideloading(null, collection, 0, 0);
			}
			else if( type == LoadAt.Type.LOAD_VIA_SEARCH )
			{
				// Two levels are built: a root wrapper whose dummy collection holds a single
				// element, and that element points at a new search collection for the query.
				Collection collection  = createDummyCollection(true);
				Collection searchResultsCollection = createSearchCollection(loadAt.getSearchString());
				
				ArrayList<CollectionElement> collectionElements = new ArrayList<CollectionElement>();
				
				CollectionElement searchCollectionElement = _entityFactory.createCollectionElementForSideloading(collection, searchResultsCollection, 0, 0);
				
				collectionElements.add(searchCollectionElement);
				
				collection.setSideloadedCollectionElements(collectionElements);
				
				collectionElement = _entityFactory.createCollectionElementForSideloading(null, collection, 0, 0);
			}
			else if( type == LoadAt.Type.LOAD_VIA_SEARCH_RESULT )
			{
				Collection collection  = createDummyCollection(true);
				// Unlike the search mode, this goes through getOrCreateFilteredCollection rather
				// than createSearch. It also returns the search element itself instead of a root
				// wrapper.
				Collection searchResultsCollection = getSearchCollection(loadAt.getSearchString());
				
				collectionElement = _entityFactory.createCollectionElementForSideloading(collection, searchResultsCollection, 0, 0);
				

				// When a child target is set, the element starts scrolled to the position named by
				// that target.
				if (loadAt.getChildTarget() != null)
				{
					CollectionScrollPosition scrollPosition = new CollectionScrollPosition(loadAt.getChildTarget().name);
					collectionElement.setScrollPosition(scrollPosition, new NavigationController.ScrollDescriptor(this, false), false);
				}
			}
			else if(type == LoadAt.Type.LOAD_VIA_SIDELOADING
					&& sideloadDirs != null)
			{
				sideloadDirs = loadAt.getSideloadDirs();

				// Each directory is scanned. If no recognizable articles are found, the method
				// logs and leaves the element null.
				List<SideloadedArticle> sideloadArticleList = getSideloadingArticlesFromExtras(sideloadDirs);
				if(sideloadArticleList == null || sideloadArticleList.isEmpty())
				{
					DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Failed to get article list from the activity extras or from the model.");
				}
				else
				{
					// Random UUIDs give each sideload run entity ids that differ from earlier
					// runs. The same UUID serves as id, href and name.
					CollectionDescriptor collectionDescriptor = new CollectionDescriptor();
					collectionDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
					collectionDescriptor.entityId = UUID.randomUUID().toString();
					collectionDescriptor.selfHref = collectionDescriptor.entityId;
					collectionDescriptor.name = collectionDescriptor.entityId;
					collectionDescriptor.isSideloaded = true;

					// The publication descriptor is built from settings, and its top-level content
					// is the new collection. Its entity id is urn: followed by the project id, for
					// example urn:proj.
					PublicationDescriptor shellPublicationDescriptor = new PublicationDescriptor();
					shellPublicationDescriptor.links = new HashMap<String, LinkDescriptor>();
					LinkDescriptor l1 = new LinkDescriptor();
					l1.name = "self";
					l1.href = _settingsService.getPublicationHref();
					LinkDescriptor l2 = new LinkDescriptor();
					l2.name = "latestVersion";
					l2.href = _settingsService.getPublicationHref();
					shellPublicationDescriptor.links.put(l1.name, l1);
					shellPublicationDescriptor.isShell = false;
					shellPublicationDescriptor.topLevelContent = new HashMap<String, CollectionDescriptor>();
					shellPublicationDescriptor.topLevelContent.put("topLevelContent",collectionDescriptor);
					shellPublicationDescriptor.name = _settingsService.getProjectId();
					shellPublicationDescriptor.publicationId = _settingsService.getProjectId();
					shellPublicationDescriptor.entityId = "urn:" + _settingsService.getProjectId();
					shellPublicationDescriptor.selfHref = _settingsService.getPublicationHref();


		            Publication publication = _entityFactory.getOrCreatePublication(shellPublicationDescriptor);
					// This replaces the application-wide current publication, so later reads
					// through MainApplication.getPublication, including the top-level fallback
					// above, see this publication.
					MainApplication.setPublication(_entityFactory.getOrCreateUnversionedReference(shellPublicationDescriptor.entityId, publication));

					Collection collection = _entityFactory.getOrCreateFilteredCollection(collectionDescriptor);
					ArrayList<CollectionElement> sideloadedCollectionElements = new ArrayList<CollectionElement>();

					// Articles keep the order from the sorted scan. The loop index is passed as
					// the last argument, so each element gets a distinct index in that order.
					for(int i = 0; i < sideloadArticleList.size(); ++i)
					{
						SideloadedArticle article = sideloadArticleList.get(i);

						ArticleDescriptor articleDescriptor = new ArticleDescriptor();

						// The article's folder becomes its root, and the folder name becomes both
						// its name and its title. The two links hold bare file names.
						articleDescriptor.root = new File(article.uri.getPath());
						articleDescriptor.entityId = UUID.randomUUID().toString();
						articleDescriptor.selfHref = articleDescriptor.entityId;
						articleDescriptor.isLegacyFolioFormat = article.isLegacyFolioFormat;
						articleDescriptor.isSideloaded = true;

						articleDescriptor.name = articleDescriptor.root.getName();
						articleDescriptor.title = articleDescriptor.name;

						articleDescriptor.links = new HashMap<String, LinkDescriptor>();

						LinkDescriptor l3 = new LinkDescriptor();
						l3.href = "manifest.xml";
						articleDescriptor.links.put("articleFolio", l3);
						LinkDescriptor l4 = new LinkDescriptor();
						l4.href = "Article.xml";
						articleDescriptor.links.put("contentUrl", l4);

						Article article1= _entityFactory.getOrCreateArticle(articleDescriptor);
						sideloadedCollectionElements.add(_entityFactory.createCollectionElementForSideloading(collection, article1, 0, i));
						
					}

					// Children are attached to the collection before the root wrapper is created,
					// and the wrapper has no containing collection.
					collection.setSideloadedCollectionElements(sideloadedCollectionElements);
					collectionElement = _entityFactory.createCollectionElementForSideloading(null, collection, 0, 0);
				}
			}
			else if(type == LoadAt.Type.LOAD_VIA_PHONEGAP_SERVER)
			{
				// The descriptors come from the fetch made in getLoadAtFromIntent. A null or empty
				// list produces no element and no log entry.
				ArrayList<ArticleDescriptor> articleDescriptors = loadAt.getArticleDescriptors();
				if(articleDescriptors != null && !articleDescriptors.isEmpty())
				{
					CollectionDescriptor collectionDescriptor = new CollectionDescriptor();
					collectionDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
					collectionDescriptor.entityId = UUID.randomUUID().toString();
					collectionDescriptor.selfHref = collectionDescriptor.entityId;
					collectionDescriptor.name = collectionDescriptor.entityId;
					collectionDescriptor.isSideloaded = true;

					PublicationDescriptor shellPublicationDescriptor = new PublicationDescriptor();
					shellPublicationDescriptor.links = new HashMap<String, LinkDescriptor>();
					LinkDescriptor l1 = new LinkDescriptor();
					l1.name = "self";
					l1.href = _settingsService.getPublicationHref();
					LinkDescriptor l2 = new LinkDescriptor();
					l2.name = "latestVersion";
					l2.href = _settingsService.getPublicationHref();
					shellPublicationDescriptor.links.put(l1.name, l1);
					shellPublicationDescriptor.isShell = false;
					shellPublicationDescriptor.topLevelContent = new HashMap<String, CollectionDescriptor>();
					shellPublicationDescriptor.topLevelContent.put("topLevelContent",collectionDescriptor);
					shellPublicationDescriptor.name = _settingsService.getProjectId();
					shellPublicationDescriptor.publicationId = _settingsService.getProjectId();
					shellPublicationDescriptor.entityId = "urn:" + _settingsService.getProjectId();
					shellPublicationDescriptor.selfHref = _settingsService.getPublicationHref();


		            Publication publication = _entityFactory.getOrCreatePublication(shellPublicationDescriptor);
					MainApplication.setPublication(_entityFactory.getOrCreateUnversionedReference(shellPublicationDescriptor.entityId, publication));
	
					Collection collection = _entityFactory.getOrCreateFilteredCollection(collectionDescriptor);
					ArrayList<CollectionElement> sideloadedCollectionElements = new ArrayList<CollectionElement>();

					for(int i = 0; i < articleDescriptors.size(); ++i)
					{
						ArticleDescriptor articleDescriptor = articleDescriptors.get(i);

						// Each descriptor is changed in place, so the list held by the LoadAt
						// changes as well.
						articleDescriptor.isLegacyFolioFormat = false;
						articleDescriptor.isSideloaded = true;
						articleDescriptor.isParsed = true;
						articleDescriptor.isTrustedContent = true;
						articleDescriptor.isServedFromPhoneGap = true;

						articleDescriptor.links = new HashMap<String, LinkDescriptor>();

						LinkDescriptor l4 = new LinkDescriptor();
						l4.href = "http://" + phonegapServer + "/" + articleDescriptor.name + "/";
						articleDescriptor.links.put("contentUrl", l4);

						Article article1= _entityFactory.getOrCreateArticle(articleDescriptor);
						sideloadedCollectionElements.add(_entityFactory.createCollectionElementForSideloading(collection, article1, 0, i));
						
					}

					collection.setSideloadedCollectionElements(sideloadedCollectionElements);
					collectionElement = _entityFactory.createCollectionElementForSideloading(null, collection, 0, 0);
				}
			}
			else
			{
				DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "CollectionFragment.getCollectionElementIntent: invalid LoadAt parameters");
			}
		}

		return collectionElement;
	}

	/**
	 * Returns null when the LoadAt names no publication, when no row is found, or when the query
	 * throws. In this method the exception is not logged.
	 */
	public UnversionedReference<Publication> getPublicationFromLoadAt(LoadAt loadAt)
	{
		UnversionedReference<Publication> publicationRef = null;
		String publicationId = loadAt.getPublicationId();

		if(publicationId != null)
		{
			Publication publication = null;

			synchronized(Publication.DATABASE_LOCK)
			{
				try
				{
					publication = Publication.getDao().queryForId(publicationId);
				}
				catch (SQLException sqlException)
				{
					// Returning here exits the synchronized block, which releases the lock.
					return publicationRef;
				}
			}

			if(publication != null)
			{
				publicationRef = _entityFactory.getOrCreateUnversionedReference(publication.getEntityId(), publication);
			}
		}

		return publicationRef;
	}

	/**
	 * Returns null for a null id, a missing row, or a failed query; the SQLException is logged.
	 */
	public CollectionElement getTopLevelCollectionElementFromLoadAt(LoadAt loadAt)
	{
		// Here null, not -1, is the marker for no element.
		Integer collectionElementId = loadAt.getTopLevelCollectionElementId();
		CollectionElement collectionElement = null;
		
		if(collectionElementId != null)
		{
			synchronized(CollectionElement.DATABASE_LOCK)
			{
				try
				{
					collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
				}
				catch (SQLException sqlException)
				{
					DpsLog.e(DpsLogCategory.DATABASE, sqlException, "Invalid top-level CollectionElementId requested: %s", collectionElementId);
				}
			}
		}
		return collectionElement;
	}
	
	/**
	 * Every dummy collection gets a fresh UUID as its id, href and name, opens to the content view
	 * and is marked sideloaded. Callers vary only isSearch.
	 */
	private Collection createDummyCollection(boolean isSearch)
	{
		CollectionDescriptor collectionDescriptor = new CollectionDescriptor();
		collectionDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
		collectionDescriptor.entityId = UUID.randomUUID().toString();
		collectionDescriptor.selfHref = collectionDescriptor.entityId;
		collectionDescriptor.name = collectionDescriptor.entityId;
		collectionDescriptor.isSideloaded = true;
        collectionDescriptor.isSearch = isSearch;
		
		Collection collection = _entityFactory.getOrCreateFilteredCollection(collectionDescriptor);

		return collection;
	}

	/**
	 * The href is derived from the keyword, and each call uses a new random entity id.
	 */
	private Collection createSearchCollection(String keyword)
	{
		CollectionDescriptor searchCollectionDescriptor = new CollectionDescriptor();
		searchCollectionDescriptor.isShell = true;
		searchCollectionDescriptor.entityId = UUID.randomUUID().toString();
		searchCollectionDescriptor.selfHref = _httpUtils.createSearchHref(keyword);
		searchCollectionDescriptor.name = searchCollectionDescriptor.entityId;
		searchCollectionDescriptor.isSearch = true;
		searchCollectionDescriptor.searchKeyword = keyword;
		
		Collection searchCollection = _entityFactory.createSearch(searchCollectionDescriptor);

		return searchCollection;
	}
	
	/**
	 * Only the href, the search flag and the keyword are set. The entity id and name keep the
	 * descriptor's defaults.
	 */
	private Collection getSearchCollection(String keyword)
	{
		CollectionDescriptor searchCollectionDescriptor = new CollectionDescriptor();
		searchCollectionDescriptor.selfHref = _httpUtils.createSearchHref(keyword);
		searchCollectionDescriptor.isSearch = true;
		searchCollectionDescriptor.searchKeyword = keyword;
		
		Collection searchCollection = _entityFactory.getOrCreateFilteredCollection(searchCollectionDescriptor);

		return searchCollection;
	}

	/**
	 * Articles are ordered by URI, which is what the sort after scanning relies on. The flag
	 * records whether the article is in the folio format.
	 */
	private final class SideloadedArticle implements Comparable<SideloadedArticle>
	{
		public final Uri uri;
		public final boolean isLegacyFolioFormat;

		public SideloadedArticle(Uri uri, boolean isLegacyFolioFormat)
		{
			this.uri = uri;
			this.isLegacyFolioFormat = isLegacyFolioFormat;
		}

		@Override
		public int compareTo(SideloadedArticle another)
		{
			return this.uri.compareTo(another.uri);
		}
	}


	/**
	 * Accepts either an ArrayList of paths or a single object whose toString is a path. Null input
	 * gives null; any other input gives a sorted list, which may be empty.
	 */
	private List<SideloadedArticle> getSideloadingArticlesFromExtras(Object obj)
	{
		List<SideloadedArticle> articleList;

		if(obj == null)
		{
			DpsLog.e(DpsLogCategory.ARTICLE_CONTROLLER, "Sideload directory was null");
			articleList = null;
		}
		else
		{
			articleList = new ArrayList<SideloadedArticle>();

			List<?> sideloadedDirs;

			// The sideload location is either a list of paths or a single path
			if (obj instanceof ArrayList<?>)
			{
				sideloadedDirs = (ArrayList<?>)obj;

				for(Object dir : sideloadedDirs)
				{
					File sideloadFile = new File(dir.toString());
					articleList.addAll(getSideloadedArticlesFromFile(sideloadFile));
				}
			}
			else
			{
				final File sideloadFile = new File(obj.toString());
				articleList.addAll(getSideloadedArticlesFromFile(sideloadFile));
			}

			// sort articles by their location
			Collections.sort(articleList);
		}

		return articleList;
	}

	/**
	 * A single article folder yields one entry. An article-collection folder yields one entry for
	 * each direct child classified as an article, and children are not searched deeper. Any other
	 * type yields an empty list.
	 */
	private List<SideloadedArticle> getSideloadedArticlesFromFile(File sideloadFile)
	{
		final List<SideloadedArticle> articleList = new ArrayList<SideloadedArticle>();
		final ArticleViewUtils.DirectoryType directoryType = _articleViewUtils.getSideloadedDirectoryType(sideloadFile);

		switch (directoryType) {
			case FOLIO_ARTICLE:
				// falls through
			case JUPITER_ARTICLE:
				final Uri articleRoot = Uri.fromFile(sideloadFile);
				articleList.add(new SideloadedArticle(articleRoot, directoryType == ArticleViewUtils.DirectoryType.FOLIO_ARTICLE));
				break;
			case ARTICLE_COLLECTION:
				// listFiles returns null when the path is not a directory or cannot be read, and
				// then the list stays empty.
				final File[] fileList = sideloadFile.listFiles();
				if (fileList != null) {
					for (File f : fileList) {
						final ArticleViewUtils.DirectoryType type = _articleViewUtils.getSideloadedDirectoryType(f);
						switch(type) {
							case FOLIO_ARTICLE:
								final Uri uri = Uri.fromFile(f);
								articleList.add(new SideloadedArticle(uri, true));
								break;
							case JUPITER_ARTICLE:
								final Uri uri2 = Uri.fromFile(f);
								articleList.add(new SideloadedArticle(uri2, false));
								break;
							default:
								break;
						}
					}
				}
				break;
		}

		return articleList;
	}
}
