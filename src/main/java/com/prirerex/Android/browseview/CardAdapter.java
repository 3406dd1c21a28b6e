package com.prirerex.Android.browseview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.prirerex.Android.browseview.view.BrowseView;
import com.prirerex.Android.browseview.view.CardView;
import com.prirerex.Android.browseview.view.HtmlCardView;
import com.prirerex.Android.browseview.view.ImageCardView;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.CardMatrix;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DistilledCardTemplate;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Implementation of RecyclerView.Adapter that operates on a CardMatrix.
 * In addition to returning cards as recyclerView view holders it also supports
 * infinite scrolling by adding a final card with the 'spinning wheel' when the component
 * needs to load data.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    /**
     * Cards are shown in matrix order; the matrix must not be null, and the constructor enforces
     * this.
     */
    private final Collection _collection;
    private final CollectionElement _collectionElement;
    private final CardMatrix _cardMatrix;
    private final ViewFactory _viewFactory;
    private final CollectionContext _collectionContext;
    private final ThreadUtils _threadUtils;

    /**
     * Item count as last announced to the RecyclerView. It is cached rather than read from the
     * matrix so that getItemCount only changes together with the insert notifications.
     */
    private int _count = 0;
    private SparseArray<DistilledCardTemplate> _distilledTemplates = null;
    private boolean _isDestroyed = false;

    /**
     * WeakReferences of all viewHolders handed out to the RecyclerView to perform its scrolling function.
     */
    private final Set<ViewHolder> _viewHolders = Collections.newSetFromMap(new WeakHashMap<ViewHolder, Boolean>());


    /**
     * Constructs a new CardAdapter for a CardMatrix.
     *
     * @param cardMatrix an instance of the CardMatrix to adapt.
     * @param collectionContext the CollectionContext passed on to the child card views.
     * @param parentCollectionElement the CollectionElement passed on to the child card views as their parent.
     * @param collection the Collection that the bound Card belongs to.
     */
    public CardAdapter(CardMatrix cardMatrix, CollectionContext collectionContext, CollectionElement parentCollectionElement, Collection collection, ThreadUtils threadUtils, ViewFactory viewFactory) {

        if (cardMatrix == null) {
            throw new IllegalArgumentException("The CardMatrix provided to the CardAdapter cannot be null");
        }

        _cardMatrix = cardMatrix;
        _collectionContext = collectionContext;
        _collectionElement = parentCollectionElement;
        _collection = collection;
        _threadUtils = threadUtils;
        _viewFactory = viewFactory;
        // Snapshot of the matrix size. Later growth is reported through the cards-added signal.
        _count = _cardMatrix.getCount();

        // Keeps the cached count and the RecyclerView in step as the matrix grows during paging.
        _cardMatrix.getCardsAddedSignal().add(_cardsInsertedHandler);
    }

    /**
     * Sets the distilled templates used when creating view holders.
     *
     * @param distilledTemplates the cached distilled templates
     */
    public void setDistilledTemplates(SparseArray<DistilledCardTemplate> distilledTemplates) {
        _distilledTemplates = distilledTemplates;
    }

    /**
     * @return the CardMatrix backing this adapter.
     */
    public CardMatrix getCardMatrix() {
        return _cardMatrix;
    }

    /**
     * Destroys this card adapter and unbinds the cards of its child view holders.
     */
    public void destroyAdapter() {

        // Only sets a flag. The create and bind callbacks log if they run after this, but they
        // still proceed.
        _isDestroyed = true;

        // Entries are weak, so collected holders drop out. The null check guards against a null
        // holder stored by onCreateViewHolder.
        for (ViewHolder viewHolder : _viewHolders) {
            if (viewHolder != null && viewHolder.itemView instanceof CardView) {
                ((CardView)viewHolder.itemView).setCard(null);
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        if (_isDestroyed) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Adapter is destroyed. We should not be creating new view holders.");
        }

        ViewHolder viewHolder = null;
        DistilledCardTemplate distilledTemplate;

        // View types: a template index of 0 or more means an image card, -1 means the spinning
        // wheel, and -2 or less means an HTML banner.
        if (viewType >= 0) { // Card
            ImageCardView listItemView = _viewFactory.createImageCardView(parent);
            // setDistilledTemplates must be called before the first card holder is created, or
            // this dereferences null.
            distilledTemplate = _distilledTemplates.get(viewType);
            if(distilledTemplate != null) {
                listItemView.setDistilledTemplate(distilledTemplate);
            } else {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Unknown viewType specified: %d, %s", viewType, _collection.getName());
            }
            viewHolder = new ViewHolder(listItemView);

        } else if (viewType == -1) { // SpinningWheelCard
            View listItemView = _viewFactory.createSpinningWheelCardView(parent);
            viewHolder = new ViewHolder(listItemView);
        } else if(viewType <= -2) { // HtmlCard
            // The parent must be a BrowseView for HTML cards.
            HtmlCardView listItemView = _viewFactory.createHtmlCardView((BrowseView)parent);
            // Decodes -(index) - 2. For example, -5 gives template index 3.
            distilledTemplate = _distilledTemplates.get(-viewType-2);
            if(distilledTemplate != null) {
                listItemView.setDistilledTemplate(distilledTemplate);
            } else {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Unknown ViewType specified: " + viewType);
            }
            viewHolder = new ViewHolder(listItemView);
        }

        _viewHolders.add(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        if (_isDestroyed) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Adapter is destroyed. We should not be binding data.");
        }

        // The spinning-wheel position equals the matrix count, so nothing is bound to it.
        if (position < _cardMatrix.getCount()) {
            Card c = _cardMatrix.get(position);

            if (viewHolder.itemView instanceof CardView) {
                CardView cv = (CardView)viewHolder.itemView;
                cv.setParentCollectionElement(_collectionElement);
                cv.setCollectionContext(_collectionContext);
                cv.setCard(c);
            }
        }
    }

    /**
     * The item count is always at least 1, even for an empty matrix.
     */
    @Override
    public int getItemCount() {
        // Size of the matrix plus one to account for spinning wheel for infinite scrolling
        return _count + 1;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public Collection getCollection() {
        return _collection;
    }

    @Override
    public int getItemViewType(int position) {
        int index;
        if (_cardMatrix != null) {
            // The last position, one past the cards, is the spinning wheel.
            if (position == _cardMatrix.getCount()) {
                index = -1;
            } else {
                Card card = _cardMatrix.get(position);
                // Html banners get negative view types, below the spinning wheel's -1
                 if(card.getContentElement() instanceof DynamicBanner) {
                    // Template index 0 maps to -2, and index 3 maps to -5. This keeps banners
                    // distinct from the spinner and from image cards.
                    index =  -_cardMatrix.get(position).getTemplate().getIndex() - 2;
                 } else {
                    index = _cardMatrix.get(position).getTemplate().getIndex();
                }
            }
        } else {
            index = Integer.MIN_VALUE;
        }
        return index;
    }

    private final Signal.Handler<Integer> _cardsInsertedHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(final Integer lastIndex) {

            // RecyclerView change notifications must run on the main thread.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Announces positions from the old count through lastIndex inclusive. For
                    // example, with a count of 10 and a lastIndex of 13, positions 10 to 13 are
                    // inserted.
                    for (int i = _count; i <= lastIndex; i++) {
                        notifyItemInserted(i);
                    }

                    // Resyncs with the matrix after notifying, ready for the next batch.
                    _count = _cardMatrix.getCount();
                }
            });
        }
    };

    /**
     * Implementation of RecyclerView.ViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
        }
    }
}
