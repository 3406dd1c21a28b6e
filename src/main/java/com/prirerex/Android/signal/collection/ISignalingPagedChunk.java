package com.prirerex.Android.signal.collection;

import com.prirerex.Android.model.ChunkElementsAddedData;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.OperationOwner;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.ModificationKey;

import java.util.LinkedList;
import java.util.List;

/**
 * A paged chunk of collection elements that loads neighbouring pages on demand and signals when
 * elements are added.
 */
public interface ISignalingPagedChunk extends OperationOwner
{
	public enum LoadMoreOption
	{
		INIT,	//Initialize the List element either through it's previous or next page
		PREV,	//Load the view of previous page in memory
		NEXT	//Load the view of next page in memory
	}
	
	public int getId();
	public Signal<ChunkElementsAddedData> getElementsAddedSignal();
	public LinkedList<CollectionElement> getViewableElements();
	public LinkedList<CollectionElement> getElements();
	public String getPrevPage();
	public String getNextPage();
	public CollectionElement getViewableElement(int index);
	public boolean isEmpty();
	public boolean isComplete();
	public int currentViewableSize();
	public int currentSize();
	public int totalSize();
	public List<CollectionElement> getElementsClone();
	public int pageSize();
	
	/**
	 * Loads a page in the direction given by the option. Any failure surfaces as
	 * DistributionException, and the key is passed along with the load.
	 */
	public void loadMore(ModificationKey key, LoadMoreOption pageLoadOption)  throws DistributionException;
}
