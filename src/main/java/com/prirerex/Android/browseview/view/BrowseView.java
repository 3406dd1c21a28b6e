/*
 * Lays out a card matrix as a fixed grid inside a recycler view. setAdapter takes the matrix,
 * collection and collection element from the CardAdapter, builds a distilled template per layout
 * template, and clears cached sizes. onMeasure turns the layout's margins, gutter and aspect ratio
 * into a cell width and a view height. Once a cell width exists, the ready latch is released
 * either at once or after a background distill pass posts back to the view. Dynamic-banner web
 * views are cached per card, dropped when they no longer match the shared resources, and cleared
 * on memory signals. unload detaches those handlers and destroys the adapter.
 */
package com.prirerex.Android.browseview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.browseview.BrowseViewLayoutManager;
import com.prirerex.Android.browseview.CardAdapter;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.view.DpsRecyclerView;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.CardMatrix;
import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DistilledCardTemplate;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.LayoutCardTemplate;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.UiUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * A custom view that renders a card matrix
 */
public class BrowseView extends DpsRecyclerView {
    @Inject
    BackgroundExecutor _executor;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    MemoryManager _memoryManager;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    /**
     * Stays null until setAdapter; while it is null, onMeasure reports a 0x0 size.
     */
    CardMatrix _matrix = null;

    private BrowseViewLayoutManager _layoutManager;
    private CollectionElement _collectionElement = null;

    private Context _context;
    private DisplayMetrics _displayMetrics;

    // Margins/gutter expressed in px
    private int _lateralMarginPx = -1;
    @SuppressWarnings("UnusedDeclaration")
    private int _lateralErrorPx = 0; // Caused by pixel rounding

    /**
     * A value of -1 means "not computed yet". The private getters fill it lazily, and resetView
     * sets it back to -1.
     */
    private int _topMarginPx = -1;

    private int _gutterPx = -1;

    private Collection _collection = null;

    private int _cellWidth = 0;
    /**
     * -1f is the "not read yet" marker; getCellAspectRatio replaces it with the layout's ratio
     * once a collection is set.
     */
    private float _cellAspectRatio = -1f;

    /**
     * Keyed by template index. It is filled in setAdapter and handed to the adapter, and the
     * distill runnable later completes these same objects in place.
     */
    private SparseArray<DistilledCardTemplate> _distilledTemplates = new SparseArray<>();

    // This cache is for dynamic banners
    private HashMap<Card, HtmlCardWebView> _cachedDynamicBanners = new HashMap<>();

    /**
     * Holds a single count that is released once per adapter, when layout and distilling are done;
     * callers obtain it through getReadyLatch to wait for readiness.
     */
    private CountDownLatch _readyLatch = new CountDownLatch(1);

    private boolean _isOnFocus = false;
    private boolean _isDistilled = false;

    public BrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        // Injection has to come before the signal registration below, because that code reads
        // _memoryManager.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _displayMetrics = context.getResources().getDisplayMetrics();

        // Register listener to clear cache when memory warnings are received
        _memoryManager.getLowMemorySignal().add(_clearCacheRunnable);
        _memoryManager.getOutOfMemorySignal().add(_clearCacheRunnable);

        DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%x)", hashCode());
    }

    @Override
    protected boolean canScrollVertically() {
        // Delegates to the layout manager, so this throws if it is called before setLayoutManager.
        return _layoutManager.canScrollVertically();
    }

    @Override
    protected void trackScroll() {
        _collectionEvents.trackScroll(_collectionElement);
    }

    public CountDownLatch getReadyLatch() {
        return _readyLatch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Never intercept touch events
        return false;
    }

    @Override
    public void setLayoutManager(LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        // Any layout manager that is not a BrowseViewLayoutManager fails this cast with a
        // ClassCastException.
        _layoutManager = (BrowseViewLayoutManager)layoutManager;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The adapter has to be a CardAdapter; the three casts assume it.
        _matrix = ((CardAdapter) adapter).getCardMatrix();
        _collectionElement = ((CardAdapter) adapter).getCollectionElement();
        _collection = ((CardAdapter) adapter).getCollection();

        // Starts as true and stays true only if every template already has a distilled form for
        // this matrix and usable screen size. Any miss stores an empty DistilledCardTemplate
        // placeholder, which the background pass fills once a cell width is known.
        _isDistilled = true;
        for (LayoutCardTemplate layoutTemplate : _collection.getLayout().getCardTemplates()) {
            CardTemplate template = layoutTemplate.getCardTemplate();
            if (template.hasDistilled(_matrix, _deviceUtils.getUsableScreenDimensions(_context))) {
                _distilledTemplates.put(template.getIndex(), template.getDistilled(_matrix, _deviceUtils.getUsableScreenDimensions(_context)));
            } else {
                _isDistilled = false;
                _distilledTemplates.put(template.getIndex(), new DistilledCardTemplate());
            }
        }
        ((CardAdapter) adapter).setDistilledTemplates(_distilledTemplates);

        // Reset BrowseView's state
        resetView();

        // State is reset before the base class takes the adapter, so the next measure recomputes
        // margins, gutter and ratio for the new collection.
        super.setAdapter(adapter);
    }

    public void setIsOnFocus(boolean isOnFocus) {
        _isOnFocus = isOnFocus;
    }

    public boolean getIsOnFocus() {
        return _isOnFocus;
    }

    /**
     * Uses the measured width, which is 0 before the first measure. The cached value, once set, is
     * returned unchanged whatever width is used later.
     */
    public int getLateralMarginPx() {
        return getLateralMarginPx(getMeasuredWidth());
    }

    public int getTopMarginPx() {
        return getTopMarginPx(getMeasuredHeight());
    }

    public int getGutterPx() {
        return getGutterPx(getMeasuredWidth());
    }

    /**
     * Returns -1 while no collection is set. Otherwise the layout's dimension string is resolved
     * against viewWidth on the first call only, and the result is cached until resetView.
     */
    private int getLateralMarginPx(int viewWidth) {
        if (_collection != null && _lateralMarginPx == -1) {
            _lateralMarginPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getLateralMargin(), 0, viewWidth, _displayMetrics);
        }
        return _lateralMarginPx;
    }

    private int getTopMarginPx(int viewHeight) {
        if (_collection != null && _topMarginPx == -1) {
            _topMarginPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getTopMargin(), 0, viewHeight, _displayMetrics);
        }
        return _topMarginPx;
    }

    private int getGutterPx(int viewWidth) {
        if (_collection != null && _gutterPx == -1) {
            _gutterPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getGutter(), 0, viewWidth, _displayMetrics);
        }
        return _gutterPx;
    }

    public int getCellWidth() {
        return _cellWidth;
    }

    public float getCellAspectRatio() {
        if (_collection != null && _cellAspectRatio == -1f) {
            _cellAspectRatio = _collection.getLayout().getCellAspectRatio();
        }
        return _cellAspectRatio;
    }

    public int getCellHeight() {
        // Cell height is the width divided by the ratio and truncated. For example, a width of 313
        // and a ratio of 1.5 give 208.
        return (int) (_cellWidth / getCellAspectRatio());
    }

    private void resetView() {
        // A count of 0 means an earlier adapter already released the latch. A fresh latch makes
        // callers of getReadyLatch wait again, while a latch that is still pending is kept for its
        // existing waiters.
        if(_readyLatch.getCount() == 0) {
            _readyLatch = new CountDownLatch(1);
        }

        _lateralMarginPx = -1;
        _topMarginPx = -1;
        _gutterPx = -1;
        _cellWidth = 0;
        _cellAspectRatio = -1f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both stay 0 when there is no matrix yet.
        int viewWidth = 0, viewHeight = 0;
        if (_matrix != null) {
            // First measure the view based on its parents measure spec
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // Compute what size the view would want
            switch (widthMode) {
                case MeasureSpec.AT_MOST: // Parent gives a maximum size
                case MeasureSpec.EXACTLY: // Parent size defined
                    viewWidth = widthSize;
                    break;
                default:
                // UNSPECIFIED and any other mode give 100px per column; for example, 4 columns
                // give a width of 400.
                case MeasureSpec.UNSPECIFIED: // 100px per column
                    viewWidth = _matrix.getWidth() * 100;
                    break;
            }

            // Compute cell width based on measured width
            int deadSpace = calculateDeadSpace(widthSize);

            // Margins and gutter are dropped when the dead space leaves less than one pixel per
            // column.
            if (deadSpace > widthSize - _matrix.getWidth()) {
                // Example: widthSize 100 with 4 columns allows up to 96px of dead space. Margin 20
                // and gutter 20 give 20*2+20*3=100, which is more than 96, so both are forced to
                // 0. Those zeros stay cached until resetView.
                _lateralMarginPx = 0;
                _gutterPx = 0;
                deadSpace = calculateDeadSpace(widthSize);

                DpsLog.w(DpsLogCategory.BROWSE_VIEW, "Layout's gutter and margin are too big. Ignoring " +
                        "them to make viewer usable");

                if (widthSize < _matrix.getWidth()) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Number of columns is larger than the device's width size.");
                }
            }

            if (_matrix.getWidth() > 0) {
                // Integer division drops the remainder. Example: viewWidth 1000, margin 20, gutter
                // 10 and 3 columns give a dead space of 60 and a cell width of 940/3=313.
                _cellWidth = (viewWidth - deadSpace) / _matrix.getWidth();
            }

            int totalWidth = _cellWidth * _matrix.getWidth() + deadSpace;
            // Continuing the example: 313*3+60=999, so the error is 1px.
            int error = viewWidth - totalWidth;
            if (error != 0) {
                if (getLateralMarginPx() > 0) { // Adjust margins with error
                    // We must correct the layout because of rounding errors.
                    // for example, 100 pixels / 3 columns = 33.333333 ~ 33.
                    // The error is split between both sides.
                    DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Adjusting margins by %dpx", error);
                    // Half of the leftover pixels is recorded per side; with an error of 1,
                    // integer division gives 0.
                    _lateralErrorPx = error / 2;
                } else { // No margins to adjust, so make the view smaller.
                    DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Adjusting BrowseView width by %dpx", error);
                    // With no margins, the view shrinks to exactly the columns plus the gutters,
                    // for example from 1000 to 999.
                    viewWidth -= error;
                }
            }

            // BrowseView's height depends on the number of rows and the BrowseView's width.
            int normalHeight = getTopMarginPx(widthSize) + getGutterPx(widthSize) * _matrix.getHeight() + getCellHeight() * _matrix.getHeight();
            // normalHeight is the top margin plus one gutter and one cell height per row. For
            // example, a top margin of 20, gutter 10, 2 rows and a cell height of 200 give
            // 20+20+400=440. Here the top margin is resolved against widthSize, and whichever
            // getter runs first fixes the cached value.
            switch (heightMode) {
                case MeasureSpec.AT_MOST: // Parent gives a maximum size
                    // Make sure we return lowest number OR max of a given size.
                    viewHeight = Math.min(normalHeight, heightSize);
                    break;
                case MeasureSpec.EXACTLY: // Parent size defined
                    viewHeight = heightSize;
                    break;
                default:
                case MeasureSpec.UNSPECIFIED:
                    viewHeight = normalHeight;
            }

            // Fires only while the latch is pending and a positive cell width exists. If the
            // templates are not distilled, every such measure queues the distill runnable again.
            if (_readyLatch.getCount() > 0 && _cellWidth > 0) {
                if (_isDistilled) {
                    _readyLatch.countDown();
                } else {
                    _executor.execute(_distillTemplatesRunnable);
                }
            }
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    private int calculateDeadSpace(int viewWidth) {
        // Two lateral margins plus one gutter between each pair of columns; 3 columns have 2
        // gutters.
        return getLateralMarginPx(viewWidth) * 2 + getGutterPx(viewWidth) * (_matrix.getWidth() - 1);
    }

    /**
     * Posted from the distill runnable, so the latch is released on the view's thread.
     */
    private final Runnable _invalidateAndReady = new Runnable() {
        @Override
        public void run() {
            _readyLatch.countDown();
        }
    };

    /**
     * Runs on the executor. It reads the cell size and margins already set by onMeasure, and fills
     * the placeholder objects in place, so the adapter's shared array sees the results. It then
     * sets the flag and posts the latch release.
     */
    private final Runnable _distillTemplatesRunnable = new Runnable() {
        @Override
        public void run() {
            for (LayoutCardTemplate template : _collection.getLayout().getCardTemplates()) {
                template.getCardTemplate().distill(_distilledTemplates.get(template.getCardTemplate().getIndex()),
                        getCellWidth(),
                        getCellHeight(),
                        getLateralMarginPx(getMeasuredWidth()),
                        getGutterPx(getMeasuredWidth()),
                        _matrix.getWidth(),
                        _displayMetrics,
                        _matrix,
                        _deviceUtils.getUsableScreenDimensions(_context));
            }
            _isDistilled = true;
            post(_invalidateAndReady);
        }
    };

    public Collection getCollection() {
        return _collection;
    }

    public HtmlCardWebView getCachedWebview(Card card, List<SharedResource> sharedResources) {
        // The lookup depends on Card's equals and hashCode, because the cache is a HashMap keyed
        // by card.
        HtmlCardWebView cardWebView = _cachedDynamicBanners.get(card);
        if (cardWebView == null) {
            return null;
        } else {
            // A stale entry is removed, so this call and later ones return null until the caller
            // adds a new web view.
            if (!isUpToDate(cardWebView, card, sharedResources)) {
                // Discard cached webview since it's no longer in sync with shared resources
                DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Cached WebView is not up to date. Discarding cached version.");
                _cachedDynamicBanners.remove(card);
                cardWebView = null;
            }
        }
        return cardWebView;
    }

    boolean isUpToDate(HtmlCardWebView cachedWebview, Card card, List<SharedResource> sharedResources) {
        DynamicContentContext context = cachedWebview.getContentContext();
        // The values of the cached context's shared-resource map are copied into a list, so they
        // can be compared with the current list.
        List<SharedResource> cachedSharedResources = new ArrayList<>(context.getSharedResources().values());
        return _sharedResourceUtils.isUpToDate(
                (DynamicContent) card.getContentElement(),
                sharedResources,
                context.getDynamicContent(),
                cachedSharedResources);
    }

    public void addCachedWebview(Card card, HtmlCardWebView cardWebView) {
        // Under low memory the new web view is not cached, and the existing entries are dropped as
        // well.
        if (_memoryManager.isLowMemory()) {
            clearCache();
        } else {
            DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%x).addCachedWebView(%x)", hashCode(), cardWebView.hashCode());
            _cachedDynamicBanners.put(card, cardWebView);
        }
    }

    /**
     * Registered on both the low-memory and out-of-memory signals in the constructor, and removed
     * in unload.
     */
    private final Signal.Handler<Void> _clearCacheRunnable = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void _data) {
            clearCache();
        }
    };

    public void unload() {
        // Removing the handler with the same instance detaches it; after this, memory signals no
        // longer touch this view.
        _memoryManager.getLowMemorySignal().remove(_clearCacheRunnable);
        _memoryManager.getOutOfMemorySignal().remove(_clearCacheRunnable);

        // Release the adapter too
        CardAdapter adapter = (CardAdapter) getAdapter();
        // No adapter is set before setAdapter, so the null check covers a view that is unloaded
        // early.
        if(adapter != null) {
            adapter.destroyAdapter();
        }

        clearCache();
    }

    private void clearCache() {
        DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%x).clearCache", hashCode());

        if (!_cachedDynamicBanners.isEmpty()) {
            _cachedDynamicBanners.clear();
        }
    }
}
