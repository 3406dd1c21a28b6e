/*
 * Contract for a list of paged chunks. It loads a chunk for a target, exposes the leading chunk,
 * signals chunks added, removed and merged, and applies PagedChunkUpdater results, including
 * merging overlapping chunks.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.collectionview.controller.LoadAtTarget;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

import java.util.List;

public interface IChunkList {

	List<ISignalingPagedChunk> getChunks();

	/**
	 * Declared to throw Throwable, so callers must catch or rethrow any error.
	 */
	ISignalingPagedChunk loadAt(LoadAtTarget loadAtTarget) throws Throwable;

	ISignalingPagedChunk getLeadingChunk();

	Signal<ISignalingPagedChunk> getChunkAddedSignal();

	Signal<ISignalingPagedChunk> getChunkRemovedSignal();

	Signal<PropertyChange<IChunkList>> getChunkMergedSignal();

	void handleUpdate(PagedChunkUpdater updater);

	void mergeChunkIfOverlapped(PagedChunkUpdater updater);

}
