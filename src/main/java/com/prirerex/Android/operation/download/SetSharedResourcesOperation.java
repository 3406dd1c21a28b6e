/*
 * Operation that copies the shared resources of a piece of dynamic content out of its JSON
 * manifest, once. The SHARED_RESOURCE_OBJECTS download flag gates the work. The flag is set after
 * the resources and persisted along with them, so a later run sees it and does nothing.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;

import java.util.ArrayList;

public class SetSharedResourcesOperation extends Operation<OperationProgress>
{
	private final DynamicContent _dynamicContent;
	
	public SetSharedResourcesOperation(DynamicContent dynamicContent)
	{
		super(true);
		
		_isCancelable = true;
		
		_dynamicContent = dynamicContent;
	}
	
	@Override
	public void doWork() throws Throwable
	{
		// only set the shared resources if they haven't been set yet
		if (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS))
		{
			DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning set shared resource operation for content %s", _dynamicContent.getId());
			
			// The map values are copied into a new list, so what is passed on is a snapshot of the
			// map at this moment.
			_dynamicContent.setSharedResources(_key, new ArrayList<>(_dynamicContent.getManifestJson().sharedResourcesMap.values()));

			_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
			
			// persist the dynamic content
			_dynamicContent.persist();
			
			DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed set shared resource operation for content %s", _dynamicContent.getId());
		}
	}
	
	@Override
	public String getThreadDescription()
	{
		return _dynamicContent.getId();
	}
}
