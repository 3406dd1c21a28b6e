/*
 * Mutable record carried through chunk-list updates. It holds the chunk being loaded and its load
 * option, plus the neighbouring chunks merged into it and the elements added; those last three
 * start as null.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

import java.util.List;

public class PagedChunkUpdater {
	public ISignalingPagedChunk thisChunk;
	public ISignalingPagedChunk prevChunkMerged;
	public ISignalingPagedChunk nextChunkMerged;
	public ISignalingPagedChunk.LoadMoreOption loadOption;
	public List<CollectionElement> elementsAdded;

	/**
	 * The chunk argument becomes thisChunk.
	 */
	public PagedChunkUpdater(ISignalingPagedChunk nextChunk, ISignalingPagedChunk.LoadMoreOption loadOption) {
		this.loadOption = loadOption;
		this.thisChunk = nextChunk;
		this.prevChunkMerged = null;
		this.nextChunkMerged = null;
		this.elementsAdded = null;
	}
}
