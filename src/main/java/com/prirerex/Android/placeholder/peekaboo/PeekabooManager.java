/*
 * Singleton, built by constructor injection, that keeps the operating context and the preferences
 * service. It also holds two lookup maps: one from each collection view to its PeekabooController
 * strip, and one from an entity view controller back to the collection view that holds it.
 */
package com.prirerex.Android.placeholder.peekaboo;

import android.content.Context;

import com.prirerex.Android.collectionview.controller.AbstractEntityViewController;
import com.prirerex.Android.collectionview.view.CollectionView;
import com.prirerex.Android.utils.PreferencesService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PeekabooManager {

    private final Context _context;
    private final PreferencesService _preferencesService;
    private Map<CollectionView, PeekabooController> _collectionViewMap = new HashMap<CollectionView, PeekabooController>();
    private Map<AbstractEntityViewController, CollectionView> _viewControllerMap =
           new HashMap<AbstractEntityViewController, CollectionView>();

    /**
     * This is the main constructor.
     * @param context The operating context.
     * @param preferencesService The preferences service.
     */
    @Inject
    public PeekabooManager(Context context,
                           PreferencesService preferencesService) {
        _context = context;
        _preferencesService = preferencesService;
    }
}
