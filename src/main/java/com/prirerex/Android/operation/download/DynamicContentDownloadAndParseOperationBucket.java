/*
 * Runs the download and parse of one DynamicContent as an operation bucket with two items. The
 * first handles the content itself and runs when it is not installed or not parsed; the second
 * handles its shared resources. The shared-resource item registers this bucket as a purge blocker
 * on each shared resource listed in the manifest JSON and records them in _sharedResources. When
 * its operation list finishes work, it swaps in the downloaded versions. triggerCompletion
 * releases the blockers held in that map whether the superclass completion succeeds or throws.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.FileListDownloadProgress;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationBucket;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class DynamicContentDownloadAndParseOperationBucket  extends OperationBucket {

	/**
	 * These fields are set by the injection adapter, not by the constructor, so they are null
	 * until members are injected.
	 */
	@Inject SharedResourceUtils _sharedResourceUtils;
	@Inject OperationFactory _operationFactory;
	@Inject PurgeManager _purgeManager;
	
	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final boolean _isPrefetch;
	
	/**
	 * Shared resources keyed by entity id, each holding a purge blocker registered by this bucket;
	 * access is guarded by synchronizing on the map itself.
	 */
	private final Map<String, SharedResource> _sharedResources = new HashMap<String, SharedResource>();
	/**
	 * Shared resources found uninstalled during the check; whether this list is empty after the
	 * check decides if the shared-resource item runs.
	 */
	private final List<SharedResource> _resourcesToDownload = new ArrayList<SharedResource>();
	
	public DynamicContentDownloadAndParseOperationBucket(CollectionElement collectionElement, DynamicContent dynamicContent, boolean isPrefetch) {
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		_isPrefetch = isPrefetch;
	}

	@Override
	protected OperationBucketItem[] getItems() {
		
		OperationBucketItem downloadAndParse = new OperationBucketItem() {
			
			@Override
			public boolean needsToPerformOperation() {
				
				if(!_dynamicContent.isInstalled() || !_dynamicContent.isParsed()){
					return true;
				}
				else {
					return false;
				}
				
			}
			
			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception{
				Operation op = _operationFactory.createDynamicContentDownloadAndParseOperationList(_dynamicContent, _collectionElement, listener, _isPrefetch);
				op.start();
				return op;
			}
		};
		
		OperationBucketItem sharedResourceDownloadAndParse = new OperationBucketItem() {
			
			@Override
			public boolean needsToPerformOperation() {
								
				// When the manifest JSON needs updating, the item always runs; otherwise it runs
				// only for a non-prefetch with at least one uninstalled shared resource. Example:
				// with three shared resources, two installed and one not, all three get blockers
				// and map entries, the download list holds one, so the result is true.
				if(!_sharedResourceUtils.shouldUpdateManifestJson(_dynamicContent)) {
					
					// skip this block if not needed
					if(_isPrefetch) {
						return false;
					}
					
					synchronized(_sharedResources) {
						
						for(DynamicContentSharedResource dynamicContentSharedResource : _dynamicContent.getManifestJson().sharedResourcesMap.values()) {
							
							UnversionedReference<SharedResource> ref = dynamicContentSharedResource.getSharedResource();
							
							SharedResource sharedResource = ref.getLatest();
							
							// blocks purging whether the shared resource still needs to be downloaded or is already installed
							_purgeManager.registerPurgeBlocker(sharedResource, DynamicContentDownloadAndParseOperationBucket.this, false);
							
							if(!sharedResource.isInstalled()) {
								_resourcesToDownload.add(sharedResource);
							}
							
							// Entries are keyed by entity id, so a second reference to the same
							// resource overwrites the entry rather than adding one.
							_sharedResources.put(sharedResource.getEntityId(), sharedResource);
						}
						
					}
					
					if(_resourcesToDownload.isEmpty()) {
						return false;
					}
				}
				return true;
			}
			
			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception{
				OperationList op = _operationFactory.createDynamicContentSharedResourcesDownloadOperationList(_dynamicContent, _collectionElement, listener, _isPrefetch);
				// The handler is attached before start so it is in place to receive the work-done
				// dispatch.
				op.getWorkDoneSignal().add(_workDoneHandler);
				op.start();
				return op;
			}
			
			// After the shared-resource list finishes work, this moves each manifest reference
			// whose latest version is installed onto that version. It then replaces map entries
			// with the versions the list returns.
			private final Signal.Handler<Operation<OperationProgress>> _workDoneHandler = new Signal.Handler<Operation<OperationProgress>>() {

				@Override
				public void onDispatch(Operation<OperationProgress> operation) {
					
					ManifestJsonDescriptor manifestJsonDescriptor = _dynamicContent.getManifestJson();
					
					if(manifestJsonDescriptor != null) {
						for(DynamicContentSharedResource descriptor : _dynamicContent.getManifestJson().sharedResourcesMap.values()) {
					
							UnversionedReference<SharedResource> ref = descriptor.getSharedResource();
							
							SharedResource latest = ref.getLatest();
							
							if(latest != null && latest.isInstalled()) {
								// Only references whose latest version is installed are updated; a
								// null or uninstalled latest version leaves the reference as it
								// is.
								descriptor.getSharedResource().update(false);
							}
							
						}
					}
					
					// The cast requires the dispatched operation to be a
					// SharedResourcesDownloadOperationList; any other type throws
					// ClassCastException.
					List<SharedResource> sharedResources = ((SharedResourcesDownloadOperationList)operation).getSharedResources();
					
					synchronized(_sharedResources) {
						
						for(SharedResource sharedResource : sharedResources) {
							// put returns the entry it replaced. Example: the map holds version A
							// under id x and the list returns B for x; B is registered, then A is
							// unregistered. If the same instance comes back, nothing is
							// unregistered, so its blocker is kept.
							SharedResource existingVersion = _sharedResources.put(sharedResource.getEntityId(), sharedResource);

							_purgeManager.registerPurgeBlocker(sharedResource, DynamicContentDownloadAndParseOperationBucket.this, false);
							
							if(existingVersion != null && existingVersion != sharedResource){
								_purgeManager.unregisterPurgeBlocker(existingVersion, DynamicContentDownloadAndParseOperationBucket.this, false, false);
							}
						}
						
					}
				}
				
			};
		};
		
		return new OperationBucketItem[]{downloadAndParse, sharedResourceDownloadAndParse};
	}

	@Override
	protected void onOperationSuccess() {
	}

	@Override
	protected void onOperationFailure() {
		// nothing to do		
	}

	@Override
	protected FileListDownloadProgress getInitialDownloadProgress() {
		return null;
	}

	@Override
	protected void triggerCompletion() throws OperationException{

		// Blockers in the map are released on both paths: in the catch before rethrowing, and
		// after the try on success.
		try{
			
			super.triggerCompletion();
		
		}
		catch(Throwable e){
			
			synchronized(_sharedResources) {
				for(SharedResource sharedResource : _sharedResources.values()) {
					_purgeManager.unregisterPurgeBlocker(sharedResource, DynamicContentDownloadAndParseOperationBucket.this, false, false);
				}
			}

			// Rethrows the original throwable unchanged. This compiles because Java's precise
			// rethrow narrows e to what super.triggerCompletion can throw.
			throw e;
		}
		
		synchronized(_sharedResources) {
			for(SharedResource sharedResource : _sharedResources.values()) {
				_purgeManager.unregisterPurgeBlocker(sharedResource, DynamicContentDownloadAndParseOperationBucket.this, false, false);
			}
		}
	}

	/**
	 * Returns the map instance itself, not a copy, so callers see later changes made to it.
	 */
	public Map<String, SharedResource> getSharedResources() {
		synchronized(_sharedResources) {
			return _sharedResources;
		}
	}

	@Override
	public String getThreadDescription() {
		// The content id labels the thread that runs this bucket.
		return _dynamicContent.getId();
	}
	
	
}
