/*
 * Robolectric tests of FilteredCollection, the per-visibility-hash view of a collection that
 * EntityFactory builds from a CollectionDescriptor. Pin state and download parts are changed only
 * by running operations to completion. The view is then read back from the database after the
 * Collection and FilteredCollectionData caches are cleared. Other tests check that a collection's
 * chunk list deserializes to the live leading chunk, and that one hash always yields the same view
 * while different hashes give different views over one shared collection.
 */
package com.prirerex.Android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.entitlement.ContentVisibilityResponse;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.ContentDescriptor;
import com.prirerex.Android.model.vo.ElementsDescriptor;
import com.prirerex.Android.model.vo.LayoutDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.persistence.ModelObjectCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import dagger.ObjectGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A filtered view of a collection keeps its pin state and download parts in its
 * FilteredCollectionData, which survive a reload from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class FilteredCollectionTest {

    private ObjectGraph _graph;
    private EntityFactory _factory;

    @Before
    public void setUp() {
        _graph = MainApplication.getApplication().getApplicationGraph();
        _factory = _graph.get(EntityFactory.class);
    }

    /**
     * A minimal non-shell collection at version 2 with a three-cell layout, no card templates and
     * visibility hash "h1"; tests may change the hash on the returned object.
     */
    private static CollectionDescriptor descriptor() {
        CollectionDescriptor desc = new CollectionDescriptor();
        desc.selfHref = "/publication/pub1/collection/news;version=2";
        desc.entityId = "urn:pub1:collection:news";
        desc.name = "news";
        desc.version = "2";
        desc.isShell = false;
        desc.layout = new LayoutDescriptor();
        desc.layout.selfHref = "/publication/pub1/layout/grid;version=1";
        desc.layout.entityId = "urn:pub1:layout:grid";
        desc.layout.name = "grid";
        desc.layout.isShell = false;
        desc.layout.cellsPerLine = 3;
        desc.layout.cardTemplates = new ArrayList<CardTemplateDescriptor>();
        desc.contentVisibilityResponse = new ContentVisibilityResponse();
        desc.contentVisibilityResponse.hash = "h1";
        desc.contentVisibilityResponse.contentVisibilityMap = new HashMap<>();
        return desc;
    }

    /**
     * Starts the operation, blocks until it ends, and fails the test unless it ended COMPLETED.
     */
    private static void run(Operation<?> operation) throws Exception {
        operation.start();
        operation.waitForCompletion();
        assertEquals(OperationState.COMPLETED, operation.getState());
    }

    /**
     * Reads the view back through the same path as an unversioned reference does after a restart.
     */
    private FilteredCollection reload(String id) throws Exception {
        // Both caches are cleared so the query builds new objects from the stored rows instead of
        // returning the live ones.
        ModelObjectCache cache = _graph.get(ModelObjectCache.class);
        cache.clear(Collection.class);
        cache.clear(FilteredCollectionData.class);
        return (FilteredCollection) Entity.queryForId(id, "FilteredCollection");
    }

    @Test
    public void pinStateAndDownloadPartsSurviveAReload() throws Exception {
        FilteredCollection collection = _factory.getOrCreateFilteredCollection(descriptor());
        // The id joins the type, the self href and the visibility hash with "::::", so a new hash
        // gives a new id.
        assertEquals("FilteredCollection::::/publication/pub1/collection/news;version=2::::h1", collection.getId());
        assertEquals("news", collection.getName());
        // A new view has no pin flags and no downloaded parts.
        assertTrue(collection.isPinStateSet(FilteredCollection.PinState.NONE));
        assertTrue(collection.isDownloaded(FilteredCollection.DownloadPart.NOTHING));

        run(collection.getOrCreateSetPinInProgressOperation(true));
        // Passing true sets the silent in-progress flag, which removes NONE.
        assertTrue(collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT));
        assertFalse(collection.isPinStateSet(FilteredCollection.PinState.NONE));

        // Pinning the browse page of a collection without cards marks it initiated, then done.
        run(_graph.get(OperationFactory.class).createPinCollectionBrowsePageOperation(collection, null));
        assertTrue(collection.isDownloaded(FilteredCollection.DownloadPart.DOWNLOAD_INITIATED, FilteredCollection.DownloadPart.BROWSE_PAGE));

        // This operation is what makes the reload below report PINNED with the in-progress flag
        // gone.
        run(collection.getOrCreateSetPinnedOperation());

        FilteredCollection loaded = reload(collection.getId());
        assertNotSame(collection, loaded);
        assertEquals("news", loaded.getName());
        // The visibility hash comes back through the loaded FilteredCollectionData.
        assertEquals("h1", loaded.getFilteredCollectionData().getVisibilityHash());
        assertTrue(loaded.isPinStateSet(FilteredCollection.PinState.PINNED));
        assertFalse(loaded.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT));
        assertTrue(loaded.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE));
        assertEquals(collection.getRoot(), loaded.getRoot());

        // Purging the loaded view drops its download parts, and the pin state is cleared apart.
        run(_graph.get(OperationFactory.class).createPurgeOperation(loaded));
        run(loaded.getOrCreateClearPinFlagsOperation());

        FilteredCollection purged = reload(collection.getId());
        assertTrue(purged.isDownloaded(FilteredCollection.DownloadPart.NOTHING));
        assertFalse(purged.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE));
        assertTrue(purged.isPinStateSet(FilteredCollection.PinState.NONE));
    }

    @Test
    public void storedChunksReadBackAsTheLiveChunksOfTheirCollection() throws Exception {
        CollectionDescriptor desc = descriptor();
        desc.elements = new ElementsDescriptor();
        desc.elements.elements = new ArrayList<ContentDescriptor>();
        // The chunks belong to the collection behind the filtered view, built here with an empty
        // element list.
        Collection collection = _factory.getOrCreateFilteredCollection(desc).getEdsCollection();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(collection.getChunks());
        }
        // After deserialization the leading chunk is the very object the live collection holds,
        // not a copy.
        IChunkList loaded = (IChunkList) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertNotNull(loaded.getLeadingChunk());
        assertSame(collection.getLeadingChunk(), loaded.getLeadingChunk());
    }

    @Test
    public void viewsOfOneCollectionAreKeptPerVisibilityHash() {
        CollectionDescriptor desc = descriptor();
        FilteredCollection first = _factory.getOrCreateFilteredCollection(desc);
        // Asking again with the same descriptor returns the cached instance.
        assertSame(first, _factory.getOrCreateFilteredCollection(desc));

        desc.contentVisibilityResponse.hash = "h2";
        // Only the hash changed, so a second view is created, yet both wrap one underlying
        // collection.
        FilteredCollection second = _factory.getOrCreateFilteredCollection(desc);
        assertNotSame(first, second);
        assertSame(first.getEdsCollection(), second.getEdsCollection());
        assertEquals("FilteredCollection::::/publication/pub1/collection/news;version=2::::h2", second.getId());
    }
}
