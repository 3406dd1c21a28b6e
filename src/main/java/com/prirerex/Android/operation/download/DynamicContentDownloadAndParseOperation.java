package com.prirerex.Android.operation.download;

import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.AudioOverlay;
import com.prirerex.Android.articlemodel.ButtonOverlay;
import com.prirerex.Android.articlemodel.HyperlinkOverlay;
import com.prirerex.Android.articlemodel.ImageOverlay;
import com.prirerex.Android.articlemodel.ImagePanOverlay;
import com.prirerex.Android.articlemodel.ImageSequenceOverlay;
import com.prirerex.Android.articlemodel.MultiStateOverlay;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.ScrollableFrameOverlay;
import com.prirerex.Android.articlemodel.VideoOverlay;
import com.prirerex.Android.articlemodel.parser.ArticleReaderException;
import com.prirerex.Android.articlemodel.parser.ArticleXmlReader;
import com.prirerex.Android.articlemodel.parser.FolioXmlReader;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.downloadmanager.DpsDownloadTask;
import com.prirerex.Android.downloadmanager.DpsDownloadTaskStatus;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.model.vo.DynamicContentManifestDescriptor;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * An Operation implementation for downloading and parsing the constituent parts of {@link DynamicContent} instances.
 */
public class DynamicContentDownloadAndParseOperation extends AbstractDynamicContentDownloadOperation
{
	
	@Inject
	BackgroundExecutor _executor;
	@Inject
	LoggingService _loggingService;
	@Inject
	ChromeCustomization _chromeCustomization;
	@Inject
	FontUtils _fontUtils;
	
	/**
	 * Keys are resource hrefs, matching both manifest.resources and the source strings removed
	 * below.
	 */
	private final HashMap<String, Resource> _resources = new HashMap<String, Resource>();
	private final boolean _isJupiterHtmlArticle;
	
	// Download tasks for the Article and Overlays XML files.
	private DpsDownloadTask _articleXmlDownloadTask = null;
	private DpsDownloadTask _overlaysXmlDownloadTask = null;

	// State for parsing downloaded Article and Overlay XML files.
	private volatile CountDownLatch _articleAndOverlaysXmlParseLatch = null;
	private volatile Exception _articleAndOverlaysXmlParseException = null;
	private volatile ArticleDescriptor _parsedDescriptor = null;

	// Factories
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;

	// Readers
	private final ArticleXmlReader _articleXmlReader;
	private final FolioXmlReader _folioXmlReader;

	public DynamicContentDownloadAndParseOperation(DynamicContent dynamicContent, Collection parentCollection, FileListDownloadOperation.DownloadTaskProgressListener progressListener,
		DpsDownloadManager downloadManager, ThreadUtils threadUtils, SettingsService settingsService,
		FileUtils fileUtils, StreamFactory streamFactory, ArticleXmlReader articleXmlReader, FolioXmlReader folioXmlReader,
		ArticleViewUtils articleViewUtils) throws IOException
	{
		super(dynamicContent, parentCollection, progressListener, downloadManager, threadUtils, null, settingsService, true);

		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_articleXmlReader = articleXmlReader;
		_folioXmlReader = folioXmlReader;
		// Computed once here; startDownloads() uses it to decide whether the XML files are
		// downloaded first.
		_isJupiterHtmlArticle = articleViewUtils.isJupiterHtmlArticle(_dynamicContent);
	}

	@Override
	protected void startDownloads() throws IOException
	{
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Initializing full download and parse for %s: %s", _dynamicContentClass,
			_dynamicContentId);

		// If the assets are already downloaded, just parse from what is already on disk.
		if (_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS))
		{
			// No XML tasks are created on this path, so the parse is scheduled right away unless
			// the content is already parsed.
			parseArticleAndOverlaysXmlIfNecessary();
		}
		else
		{
			// Start downloading the ArticleXml and Overlays XML (if they exist) immediately so that they can be parsed in
			// parallel with the other downloads.
			
			if(null!=_loggingService)
			{
				// The start report is sent only for content with an id.
				if (_dynamicContentId != null)
				{
					new UriUtils().finishStartedReport(_dynamicContentClass, _dynamicContentId, _loggingService, _dynamicContent);
				}
			}
			DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();

			java.util.Collection<Resource> resources = manifest.resources.values();
			if (resources != null)
			{
				// Maintain priority order for download tasks as we handle the ArticleXml and Overlays XML files.
				PriorityQueue<Resource> prioritizedResources = new PriorityQueue<Resource>(resources);

				// Handle the ArticleXml and Overlays XML file downloads.
				// Jupiter HTML articles are not parsed, so their xml files are not downloaded first.
				if(!_isJupiterHtmlArticle)
				{
					Resource overlaysXmlResource = manifest.resources.get(manifest.overlaysHRef);
					if (overlaysXmlResource != null)
					{
						// Remove the XML resources from the queue so they are not downloaded
						// twice, and start them ahead of every other resource.
						prioritizedResources.remove(overlaysXmlResource);
						_overlaysXmlDownloadTask = prepareAndStartDownload(overlaysXmlResource, true, false);
					}

					Resource articleXmlResource = manifest.resources.get(manifest.indexHRef);
					if (articleXmlResource != null)
					{
						prioritizedResources.remove(articleXmlResource);
						_articleXmlDownloadTask = prepareAndStartDownload(articleXmlResource, true, false);
					}
				}

				// Start parsing now if no XML downloads are pending.
				parseArticleAndOverlaysXmlIfNecessary();

				// Download the remaining resources.
				for (Resource resource = prioritizedResources.poll(); resource != null; resource = prioritizedResources.poll())
				{
					prepareAndStartDownload(resource, true, false);
				}
				
				
			}
		}
	}

	@Override
	public void doWork() throws Throwable
	{
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Beginning download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);

		super.doWork();

		// Only live or finished operations wait for the parse; paused, cancelled or failed states
		// return without blocking.
		switch (getState())
		{
			case ACTIVE:
			case COMPLETED:
				// Even after the work is completed, be sure that the ArticleXml and Overlays XML have been fully parsed.
				if (_articleAndOverlaysXmlParseLatch != null)
				{
					_articleAndOverlaysXmlParseLatch.await();
					
					if (_articleAndOverlaysXmlParseException != null)
					{
						// A parse failure turns an otherwise finished download into a failed
						// operation.
						setState(OperationState.FAILED, _articleAndOverlaysXmlParseException);
					}
					else if (!_dynamicContent.isParsed())
					{
						// If the parsed descriptor is not null, the DynamicContent hasn't yet been parsed; go ahead and
						// finish that now.
						if (_parsedDescriptor != null)
						{
							_dynamicContent.updateWith(_key, this, _parsedDescriptor, false);
						}
						else if(_dynamicContent instanceof Article)
						{
						// Without a descriptor, just mark the Article as parsed.
							((Article)_dynamicContent).setArticleAndOverlaysXmlParsed(_key, this, true);
						}
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public boolean cancel()
	{
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling download and parse Operation for %s: %s", _dynamicContentClass,
			_dynamicContentId);

		return super.cancel();
	}

	@Override
	public boolean pause()
	{
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Pausing download and parse Operation for %s: %s", _dynamicContentClass,
			_dynamicContentId);

		return super.pause();
	}

	@Override
	public boolean resume()
	{
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Resuming download and parse Operation for %s: %s", _dynamicContentClass,
			_dynamicContentId);

		return super.resume();
	}

	@Override
	protected void onOperationSuccess() throws Throwable
	{
		// Mark both parts downloaded and persist only the first time, then send the success report.
		if (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS, DynamicContent.DownloadPart.ARTICLE_AND_OVERLAYS_XML))
		{
			_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS,
				DynamicContent.DownloadPart.ARTICLE_AND_OVERLAYS_XML);

			_dynamicContent.persist();
		}
		if(null!=_loggingService)
		{
			if((null!=_dynamicContentId))
			{
				new UriUtils().finishSuccessReport(_dynamicContentClass, _dynamicContentId, _loggingService, _dynamicContent);
			}
		}	
		
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Successful download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);
	}

	@Override
	protected void onOperationFailure()
	{
		// Articles and dynamic banners each send their own client error event; any other type is
		// only logged locally.
		String errorMessage = "Failed download and parse for " + _dynamicContentClass + ": " + _dynamicContentId;
		DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, errorMessage);
		if(_dynamicContent instanceof Article)
		{	
			_loggingService.createLogBuilder().setEntityId(_dynamicContentId).setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).setMessage(errorMessage).send();
		}
		else if(_dynamicContent instanceof DynamicBanner)
		{
			_loggingService.createLogBuilder().setEntityId(_dynamicContentId).setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError).setMessage(errorMessage).send();
		}
		else
			DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s", 
				_dynamicContent.getClass().getSimpleName(),DpsLog.getName(_dynamicContent));
	}

	@Override
	public String getThreadDescription()
	{
		// The content id names the worker thread.
		return _dynamicContentId;
	}

	/**
	 * Assuming all necessary downloads are complete, finish the parsing of the dynamic content's ArticleXml and Overlays XML
	 * document. This occurs in a separate thread in order to overlap with other downloads. This will end up being a NOOP if
	 * there is a current in-process parsing attempt ongoing.
	 */
	private void parseArticleAndOverlaysXmlIfNecessary()
	{
		if (!_dynamicContent.isParsed())
		{
			synchronized (this)
			{
				// Start at most one parse per operation. The latch being null means no parse has
				// been scheduled yet, and each XML task must be either absent or SUCCEEDED. This
				// is called from the download start path and from each XML task's success
				// callback, so the lock ensures that two callbacks finishing together schedule
				// only one runnable.
				if (_articleAndOverlaysXmlParseLatch == null && (_articleXmlDownloadTask == null || _articleXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED) &&
					(_overlaysXmlDownloadTask == null || _overlaysXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED))
				{
					// Create the latch before submitting the runnable, so that doWork() sees a
					// non-null latch and waits for this parse.
					_articleAndOverlaysXmlParseLatch = new CountDownLatch(1);
					_executor.execute(_articleAndOverlaysXmlParseRunnable);
				}
			}
		}
	}

	/**
	 * Parsing runnable for the ArticleXml and Overlays XML
	 */
	private final Runnable _articleAndOverlaysXmlParseRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				parseArticleAndOverlaysXml();
			}
			catch (Exception ex)
			{
				// This is read by doWork() only after await() returns, so the failure is visible
				// there before the state is decided.
				_articleAndOverlaysXmlParseException = ex;
			}
			finally
			{
				// Count down even when parsing throws. Otherwise doWork() would block forever on
				// await().
				_articleAndOverlaysXmlParseLatch.countDown();
			}
		}
	};

	/**
	 * Parse the ArticleXml and Overlays XML document. This is on a separate thread in order to overlap with other downloads.
	 * If the DynamicContent is already parsed, this is a NOOP.
	 * 
	 * @throws Exception
	 *             if there is a problem loading or reading the Article and Overlays XML
	 */
	private void parseArticleAndOverlaysXml() throws Exception
	{
		DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();

		// Checked again on the worker thread, because the content may have become parsed between
		// scheduling and running.
		if (!_dynamicContent.isParsed())
		{
			// Legacy Folio articles are parsed in the legacy Folio manner. Otherwise, non-HTML content is parsed in the
			// Jupiter manner.
			if (_dynamicContent instanceof Article && ((Article) _dynamicContent).isLegacyFolioFormat())
			{
				parseLegacyFolioFormat();
			}
			else if (manifest == null || !manifest.isHtmlIndexType())
			{
				try
				{
					parseJupiterArticleFormat();
				}
				catch(Exception ex)
				{
					if(_dynamicContent instanceof Article)
					{	
						_loggingService.createLogBuilder().setEntityId(_dynamicContentId).setClientEvent(LoggingService.ClientEvent.ArticleParseError).setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse).setMessage("Error parsing Article or Overlay xml file").send();	
					}
					else if(_dynamicContent instanceof DynamicBanner)
					{
						_loggingService.createLogBuilder().setEntityId(_dynamicContentId).setClientEvent(LoggingService.ClientEvent.DynamicBannerParseError).setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse).setMessage("Error parsing DynamicBanner or Overlay xml file").send();
					}
					else
						DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s", 
							_dynamicContent.getClass().getSimpleName(),DpsLog.getName(_dynamicContent));
					
					// Rethrow so the runnable records the exception and doWork() marks the
					// operation FAILED.
					throw ex;
				}					
			}
		}
	}

	@Override
	protected void onDownloadTaskSuccess(DpsDownloadTask downloadTask)
	{
		// Reference comparison picks out the two XML tasks. Other resource downloads do not affect
		// parsing.
		if (downloadTask == _articleXmlDownloadTask || downloadTask == _overlaysXmlDownloadTask)
		{
			parseArticleAndOverlaysXmlIfNecessary();
		}
	}

	/**
	 * Carry out DynamicContent parsing for the latest Jupiter format article type.
	 */
	private void parseJupiterArticleFormat() throws Exception
	{
		File root = _dynamicContent.getRoot();
		DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning jupiter format article parse for article %s at path %s", _dynamicContentId, root);
		DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();

		// Parse the Article and Overlays. If there is an Overlays XML to handle, throw that into the mix
		File articleXmlFile = _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.indexHRef);

		InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);
		File file = manifest.overlaysHRef == null ? null : _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar +
			manifest.overlaysHRef);
		InputStream isOverlayXml = null;
		if (file != null)
		{
			isOverlayXml = _streamFactory.createFileInputStream(file);
		}

		// isOverlayXml is null when the manifest has no overlaysHRef.
		ArticleDescriptor articleDescriptor = _articleXmlReader.readArticleXml((Article) _dynamicContent, isArticleXml,
			isOverlayXml, root, false);

		// Maintain any assets that haven't been parsed into the ArticleXml/Overlays XML
		_resources.putAll(manifest.resources);
		removeManifestAssetsFromResourceSet(articleDescriptor);

		// Keep these remaining assets as the manifest's shared resources.
		manifest.sharedResources = _resources.values().toArray(new Resource[_resources.size()]);
		articleDescriptor.isParsed = true;

		// Stash the descriptor so it can be applied in doWork().
		_parsedDescriptor = articleDescriptor;
		DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed jupiter format article parse for article %s at path %s", _dynamicContentId, root);
	}

	
	/**
	 * Carry out DynamicContent parsing for the legacy Folio format article type.
	 * 
	 * @throws ArticleReaderException
	 * @throws FileNotFoundException
	 */
	private void parseLegacyFolioFormat() throws FileNotFoundException, ArticleReaderException
	{
		File root = _dynamicContent.getRoot();
		DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning legacy format article parse for article %s at path %s", _dynamicContentId, root);

		// Parse the Article.
		String articleFilePath = root.getAbsolutePath() + File.separatorChar + "Folio.xml";
		File articleXmlFile = _fileUtils.createFile(articleFilePath);
		InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);
		ArticleDescriptor parsedArticleDesc = _folioXmlReader.readArticleFolioXml(isArticleXml, root, false);

		parsedArticleDesc.isParsed = true;

		// Stash the descriptor so it can be applied in doWork().
		_parsedDescriptor = parsedArticleDesc;
		DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed legacy format article parse for article %s at path %s", _dynamicContentId, root);
	}

	/**
	 * Removes manifest assets from the resource set. Note that the assets may be nested within Overlays, so we must inspect
	 * these assets to remove all resources nested within them.
	 * 
	 * @param parsedArticleDesc
	 *            the ArticleDescriptor from XML
	 */
	private void removeManifestAssetsFromResourceSet(ArticleDescriptor parsedArticleDesc)
	{
		if (parsedArticleDesc.tiles != null)
		{
			for (Tile tile : parsedArticleDesc.tiles)
			{
				removeAssetFromResourceSet(tile.browseThumbnail);
				removeAssetFromResourceSet(tile.content);
			}
		}

		if (parsedArticleDesc.overlays != null)
		{
			for (Overlay overlay : parsedArticleDesc.overlays)
			{
				removeOverlaySourcesFromResourceSet(overlay);
			}
		}
	}

	/**
	 * Given an overlay, remove any source resources
	 * 
	 * @param overlay
	 *            the Overlay being scanned
	 */
	private void removeOverlaySourcesFromResourceSet(Overlay overlay)
	{
		if (overlay instanceof ImageOverlay)
		{
			ImageOverlay imageOverlay = (ImageOverlay) overlay;
			removeAssetFromResourceSet(imageOverlay.thumbnail);
			removeAssetFromResourceSet(imageOverlay.asset);
		}
		else if (overlay instanceof HyperlinkOverlay)
		{
			HyperlinkOverlay hyperlinkOverlay = (HyperlinkOverlay) overlay;
			removeSourceFromResourceSet(hyperlinkOverlay.downStateAssetSource);
			removeSourceFromResourceSet(hyperlinkOverlay.upStateAssetSource);
		}
		else if (overlay instanceof MultiStateOverlay)
		{
			for (MultiStateOverlay.State state : ((MultiStateOverlay) overlay).states.values())
			{
				for (Overlay msoChild : state.children)
				{
					removeOverlaySourcesFromResourceSet(msoChild);
				}
			}
		}
		else if (overlay instanceof ButtonOverlay)
		{
			ButtonOverlay buttonOverlay = (ButtonOverlay) overlay;
			removeAssetFromResourceSet(buttonOverlay.downAsset);
			removeAssetFromResourceSet(buttonOverlay.normalAsset);
			removeAssetFromResourceSet(buttonOverlay.selectedAsset);
		}
		else if (overlay instanceof ScrollableFrameOverlay)
		{
			for (Overlay scrollChild : ((ScrollableFrameOverlay) overlay).children)
			{
				removeOverlaySourcesFromResourceSet(scrollChild);
			}
		}
		else if (overlay instanceof VideoOverlay)
		{
			final VideoOverlay videoOverlay = (VideoOverlay) overlay;
			removeSourceFromResourceSet(videoOverlay.source);
		}
		else if (overlay instanceof ImageSequenceOverlay)
		{
			final ImageSequenceOverlay imageSequenceOverlay = (ImageSequenceOverlay) overlay;
			removeAssetListFromResourceSet(imageSequenceOverlay.assets);
		}
		else if (overlay instanceof ImagePanOverlay)
		{
			final ImagePanOverlay imagePanOverlay = (ImagePanOverlay) overlay;
			removeAssetFromResourceSet(imagePanOverlay.asset);
		}
		else if (overlay instanceof AudioOverlay)
		{
			final AudioOverlay audioOverlay = (AudioOverlay) overlay;
			removeSourceFromResourceSet(audioOverlay.source);
			removeAssetListFromResourceSet(audioOverlay.pauseAssets);
			removeAssetListFromResourceSet(audioOverlay.playAssets);
		}
	}

	/**
	 * Removes a list of Assets from the resource set
	 * 
	 * @param assets
	 *            the List of Assets
	 */
	private void removeAssetListFromResourceSet(List<Asset> assets)
	{
		if (assets != null)
		{
			for (Asset asset : assets)
			{
				removeSourceFromResourceSet(asset.source);
			}
		}
	}

	/**
	 * If not null, removes an Asset's source from the resource set
	 * 
	 * @param asset
	 *            the Asset
	 */
	private void removeAssetFromResourceSet(Asset asset)
	{
		if (asset != null)
		{
			removeSourceFromResourceSet(asset.source);
		}
	}

	/**
	 * If not null, removes a source from the resource set
	 * 
	 * @param source
	 *            the String source name
	 */
	private void removeSourceFromResourceSet(String source)
	{
		if (source != null)
		{
			// Removing a source that is not a manifest key leaves the map unchanged.
			_resources.remove(source);
		}
	}
}
