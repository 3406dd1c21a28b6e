/*
 * Loads more elements into a paged chunk, passing the operation's inherited key and the load-more
 * option it was built with.
 */
package com.prirerex.Android.operation.collection;

import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

public class CollectionLoadMoreElementsOperation extends Operation<Void> {

	private final ISignalingPagedChunk _elements;
	private final ISignalingPagedChunk.LoadMoreOption _option;

	public CollectionLoadMoreElementsOperation(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption option) {
		super(true);

		_elements = elements;
		_option = option;
	}

	@Override
	protected void doWork() throws Throwable {
		// _key comes from the Operation base class.
		_elements.loadMore(_key, _option);
	}
}
