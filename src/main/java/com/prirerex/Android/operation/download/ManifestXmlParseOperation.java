package com.prirerex.Android.operation.download;

import com.prirerex.Android.articlemodel.parser.DynamicContentManifestXmlReader;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.vo.DynamicContentManifestDescriptor;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Parses this content's manifest.xml into a descriptor. Before install, it also copies resources
 * whose md5 matches from other versions of the same content.
 */
public class ManifestXmlParseOperation extends Operation<OperationProgress>
{
	private final DynamicContent _dynamicContent;
	
	private final FileUtils _fileUtils;
	
	private final DatabaseUtils _databaseUtils;
	
	private final StreamFactory _streamFactory;
	
	private final DynamicContentManifestXmlReader _dynamicContentManifestXmlReader;
	
	@Inject
	PurgeManager _purgeManager;
	
	public ManifestXmlParseOperation(DynamicContent dynamicContent, FileUtils fileUtils, DatabaseUtils databaseUtils, StreamFactory streamFactory, DynamicContentManifestXmlReader dynamicContentManifestXmlReader)
	{
		super(true);
		
		_isCancelable = true;
		
		_dynamicContent = dynamicContent;
		
		_fileUtils = fileUtils;
		
		_databaseUtils = databaseUtils;
		
		_streamFactory = streamFactory;
		
		_dynamicContentManifestXmlReader = dynamicContentManifestXmlReader;
	}
	
	@Override
	public void doWork() throws Throwable
	{
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse:%s", DpsLog.getName(_dynamicContent));

		// Parsing runs only while no manifest is set, so a rerun after success does nothing.
		if (_dynamicContent.getManifest() == null)
		{
			String basePath = _dynamicContent.getRoot().getAbsolutePath();
			
			DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning manifest parse for %s %s at path %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath);
			
			// get the manifest.xml
			File manifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.xml");
			InputStream isManifestXml = _streamFactory.createFileInputStream(manifestXmlFile);
			DynamicContentManifestDescriptor manifest = _dynamicContentManifestXmlReader.readManifestXml(isManifestXml);
			
			// find any dynamicContent with the same ID but different version, copy any resources from their
			// filesystem, and if it's successful, give this dynamicContent versions of the resources that
			// have an md5 match
			if (!_dynamicContent.isInstalled())
			{
				// get this dynamicContent's list of resources
				Collection<Resource> resources = manifest.resources.values();
				
				// get all other versions of this dynamicContent
				List<DynamicContent> otherDynamicContents = _databaseUtils.getOtherVersionDynamicContent(_dynamicContent);
				
				if (!otherDynamicContents.isEmpty())
				{
					DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Found %d other versions of the dynamicContent to copy files from: %s", otherDynamicContents.size(), _dynamicContent.getId());
					
					// The flag is OR-ed across all other versions, so one successful copy from any
					// version triggers the size update.
					boolean wasFileCopied = false;
					
					// cut the begin of the complete resource path, so that it is relative within the dynamicContent
					int hrefDestinationFrontTrim = _dynamicContent.getManifestHref().length() - 1;
					
					for (DynamicContent otherDynamicContent : otherDynamicContents)
					{
						// add a purge blocker so that we aren't purging an entity while we are going through it
						_purgeManager.registerPurgeBlocker(otherDynamicContent, this, false);

						try
						{
							// if the other dynamicContent instance has a manifest.xml
							if (otherDynamicContent.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML))
							{
								DpsLog.v(DpsLogCategory.CONTENT_PROCESSING, "Other dynamicContent version %s has something downloaded. Checking for files to copy to new version. %s", otherDynamicContent.getLocalStorageId(), _dynamicContent.getLocalStorageId());

								DynamicContentManifestDescriptor priorDescriptor = otherDynamicContent.getManifest();
								// If the other version has no descriptor in memory, it is rebuilt
								// from that version's file on disk.
								if (priorDescriptor == null)
								{
									String otherBasePath = otherDynamicContent.getRoot().getAbsolutePath();

									DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning manifest json parse of old other version dynamicContent \"%s\" at path \"%s\"", otherDynamicContent.getId(), otherBasePath);

									File manifestJsonFile = _fileUtils.createFile(otherBasePath + File.separatorChar + "manifest.xml");

									InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
									priorDescriptor = _dynamicContentManifestXmlReader.readManifestXml(isManifestJson);
								}
								
								// we're going to be matching resources between the old and current, based on their MD5 hash keys,
								// so use the old version's MD5 hash as the key for this resource
								HashMap<String, Resource> priorResourceMap = new HashMap<String, Resource>();
								// The map is keyed by md5. If two prior resources share an md5,
								// the last one put wins.
								for (Resource priorResource : priorDescriptor.resources.values())
								{
									priorResourceMap.put(priorResource.md5, priorResource);
								}
								
								// cut the begin of the complete resource path, so that it is relative within the dynamicContent
								int hrefSourceFrontTrim = otherDynamicContent.getManifestHref().length() - 1;
								
								// copy files to destination
								wasFileCopied |= _fileUtils.copyMatchingResourcesBetweenPurgeables(otherDynamicContent, priorResourceMap, hrefSourceFrontTrim, _dynamicContent, resources, hrefDestinationFrontTrim);
							}
						}
						// catch any exceptions copying a file and log it. We'll still do the best "match" we can with what is downloaded
						catch (Exception e)
						{
							DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Failed to copy files from dynamicContent \"%s\"", otherDynamicContent.getId());
						}
						// whatever we do, unregister the purge blocker
						finally
						{
							_purgeManager.unregisterPurgeBlocker(otherDynamicContent, this, false, false);
						}
					}
					
					// update the cached size of this purgeable
					if (wasFileCopied)
					{
						// The cached size is recomputed only when at least one file was copied.
						_purgeManager.updatePurgeableSize(_dynamicContent);
					}
				}
				else
				{
					DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Couldn't find any other versions of the dynamicContent to copy files from: %s", _dynamicContent.getId());
				}
			}
			
			// if this is an HTML Index type, populate shared resources
			if (manifest.isHtmlIndexType() == true)
			{
				Collection<Resource> resource = manifest.resources.values();
				// Shared resources become an array of every resource in the manifest.
				manifest.sharedResources = resource.toArray(new Resource[resource.size()]);
			}
			
			// The manifest is stored last. If any earlier step throws, it stays null and the next
			// run parses again.
			_dynamicContent.setManifest(_key, this, manifest);
			
			DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed manifest parse for %s %s at path %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath);

			DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse Done: %s", DpsLog.getName(_dynamicContent));
		}
	}
	
	/**
	 * The content id names the thread.
	 */
	@Override
	public String getThreadDescription()
	{
		return _dynamicContent.getId();
	}
}
