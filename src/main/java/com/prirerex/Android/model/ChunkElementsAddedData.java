/*
 * Carries one addition to a paged chunk in three public final fields: the chunk, the elements
 * added, and whether they were placed at the front or the back.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * Provides a wrapper for the data associated with elements being added to a paged chunk.
 *
 */
public class ChunkElementsAddedData {

// ------------------------------ FIELDS ------------------------------

    public final ISignalingPagedChunk chunk;
    /**
     * The list reference is kept as passed, so later changes the caller makes to that list show
     * through here.
     */
    public final List<CollectionElement> elementsAdded;
    public final LocationAdded locationAdded;

// --------------------------- CONSTRUCTORS ---------------------------

    public ChunkElementsAddedData(ISignalingPagedChunk chunk,
                                  List<CollectionElement> elementsAdded,
                                  LocationAdded locationAdded) {
        this.chunk = chunk;
        this.elementsAdded = elementsAdded;
        this.locationAdded = locationAdded;
    }

// -------------------------- ENUMERATIONS --------------------------

    public static enum LocationAdded {
        FRONT,
        BACK;
    }
}
