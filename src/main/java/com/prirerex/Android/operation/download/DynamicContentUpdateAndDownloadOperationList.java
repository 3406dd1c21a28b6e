/*
 * Brings one DynamicContent up to date and then downloads it, as an operation list of two items.
 * The first is an update step; the second starts a DynamicContentDownloadAndParseOperationBucket.
 * The update runs for shell content, or for an Article that ArticleViewUtils reports as needing an
 * update. The download step checks entitlement, install and parse state, and each shared resource.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;

import java.io.FileNotFoundException;
import java.util.List;

import javax.inject.Inject;

public class DynamicContentUpdateAndDownloadOperationList extends OperationList {

	@Inject OperationFactory _operationFactory;
	@Inject ArticleViewUtils _articleViewUtils;
	
	private final Collection _collection;
	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final boolean _isPrefetch;
	
	public DynamicContentUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement, DynamicContent dynamicContent, boolean isPrefetch) {
		_collection = collection;
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		_isPrefetch = isPrefetch;
	}
	
	@Override
	protected OperationListItem[] getItems() {

		OperationListItem update = new OperationListItem() {
			
			@Override
			public boolean needsToPerformOperation() {
				// Content that is neither a shell nor an Article never runs the update.
				return _dynamicContent.isShell() || (_dynamicContent instanceof Article && _articleViewUtils.needsUpdateOperation((Article)_dynamicContent, _collection));
			}
			
			@Override
			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
				Operation op = _operationFactory.createDynamicContentUpdateOperationList(_dynamicContent, _collection);
				op.start();
				return op;
			}
		};
		
		OperationListItem downloadAndParse = new OperationListItem() {
			
			@Override
			public boolean needsToPerformOperation() {
				
				// A prefetch skips unentitled content entirely, even when that content is not
				// installed.
				if(_isPrefetch && !_dynamicContent.isEntitled()){
					return false;
				}
								
				if(!_dynamicContent.isInstalled() || !_dynamicContent.isParsed()){
					return true;
				}
				else {
										
					List<DynamicContentSharedResource> contentSharedResources = _dynamicContent.getSharedResources();
					
					// Returns true at the first shared resource that should try auto-update or
					// whose current version is not installed; an empty list falls through to
					// false. Example: with two resources, the first installed and not
					// auto-updating, the second flagged for auto-update, the first is skipped and
					// the second returns true.
					for(DynamicContentSharedResource contentSharedResource : contentSharedResources) {
						
						UnversionedReference<SharedResource> ref = contentSharedResource.getSharedResource();
						
						if(!ref.shouldTryAutoUpdate() && ref.getCurrent().isInstalled()) {
							continue;
						}
						
						return true;						
					}
				}
				
				return false;
			}
			
			@Override
			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
				// The bucket receives _collectionElement, not _collection, together with the
				// prefetch flag.
				Operation op = _operationFactory.createDynamicContentDownloadAndParseOperationBucket(_dynamicContent, _collectionElement, _isPrefetch);
				op.start();
				return op;
			}
		};
		
		return new OperationListItem[]{ update, downloadAndParse };
	}
}
