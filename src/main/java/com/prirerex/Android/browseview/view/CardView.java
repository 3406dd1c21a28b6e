/*
 * Base view for one card in the browse grid. Subclasses receive the card, its parent collection
 * element, the collection context and the distilled template, and they report when their content
 * download finishes. Download state is reset whenever a different card instance is set, and the
 * listener is notified only when the state turns from false to true. dispatchDraw paints four
 * borders from the distilled template over the children, so a template has to be set before the
 * first draw.
 */
package com.prirerex.Android.browseview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.DistilledCardTemplate;
import com.prirerex.Android.model.joins.CollectionElement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A View class that holds a reference to a Card as well as required state for BrowseView
 */
public abstract class CardView extends ViewGroup {
    /**
     * Notified once each time a card's download status turns to complete.
     */
    public interface CardViewListener {
        void onDownloadDone();
    }

    protected Card _card;
    protected CollectionElement _parentCollectionElement = null;
    protected CollectionContext _collectionContext = null;
    protected DistilledCardTemplate _distilledTemplate = null;
    /**
     * volatile makes a listener set on one thread visible to any thread that calls
     * setDownloadComplete.
     */
    private volatile CardViewListener _cardViewListener = null;
    private final AtomicBoolean _isDownloadDone = new AtomicBoolean(false);
    protected Context _context;

    public CardView(Context context) {
        super(context);
        _context = context;
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public void setParentCollectionElement(CollectionElement parentCollectionElement) { _parentCollectionElement = parentCollectionElement; }

    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }

    public void setCard(Card card) {
        // The comparison is by identity, so setting the same card again keeps its download status.
        if (card != _card) {
            // New card.  Reset download status to not complete.
            setDownloadComplete(false);
        }

        _card = card;
    }

    public Card getCard() { return _card; }

    public abstract void setDistilledTemplate(DistilledCardTemplate template);

    public void setCardViewListener(CardViewListener listener) {
        _cardViewListener = listener;
    }

    protected void setDownloadComplete(boolean isComplete) {
        // Only update if new value
        if (_isDownloadDone.compareAndSet(!isComplete, isComplete)) {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] CardView.setDownloadComplete(%b)", hashCode(), isComplete);
            if(_cardViewListener != null && isComplete) {
                _cardViewListener.onDownloadDone();
            }
        }
    }

    public boolean isDownloadDone() {
        return _isDownloadDone.get();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // _distilledTemplate must be non-null here; borders are drawn only when the template
        // reports that it is initialized.
        if(_distilledTemplate.initialized) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            Paint p = new Paint();

            // right
            p.setColor(_distilledTemplate.borderRight.color);
            // Each border is a filled strip along one edge, as wide as its stroke; for example,
            // width 300 and stroke 2 cover x from 298 to 300. The top strip is drawn last, so it
            // covers the corners where it overlaps the side strips.
            canvas.drawRect(width - _distilledTemplate.borderRight.stroke, 0, width, height, p);

            // left
            p.setColor(_distilledTemplate.borderLeft.color);
            canvas.drawRect(0, 0, _distilledTemplate.borderLeft.stroke, height, p);

            // bottom
            p.setColor(_distilledTemplate.borderBottom.color);
            canvas.drawRect(0, height - _distilledTemplate.borderBottom.stroke, width, height, p);

            // top
            p.setColor(_distilledTemplate.borderTop.color);
            canvas.drawRect(0, 0, width, _distilledTemplate.borderTop.stroke, p);
        }
    }
}
