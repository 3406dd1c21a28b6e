/*
 * Decides whether a card gets prefetched. create returns the factory's card prefetch list only
 * when the card's content element is an Article or a Collection, and returns null for any other
 * type, logging either outcome. The card name is captured once at construction and serves as this
 * creator's logging string.
 */
package com.prirerex.Android.operation.prefetch;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationCreator;
import com.prirerex.Android.operation.OperationFactory;

public class PrefetchOperationCreator implements OperationCreator
{

    //region Data members ------------------------------------------------------
    private final OperationFactory _operationFactory;
    /**
     * The card whose content element type is checked on each call to create.
     */
    private final Card _card;
    /**
     * Fixed at construction, so a later change to the element's name doesn't show up in logs.
     */
    private final String _cardName;
    
    //endregion

    //region Constructor -------------------------------------------------------
    public PrefetchOperationCreator(final OperationFactory operationFactory, final Card card)
    {
        _operationFactory = operationFactory;
        _card = card;
        // The content element has to be non-null here, because its name is read immediately.
        _cardName = _card.getContentElement().getName();
    }
    //endregion
    
    //region OperationCreator implementation -----------------------------------
    @Override
    public Operation create()
    {
        // Stays null for unsupported types, so callers of create must handle a null operation.
        Operation operation = null;
        final ContentElement<?> contentElement = _card.getContentElement();
        
        // We only prefetch content for Collections and Articles. If card has a different
        // content element type we don't do anything.
        if (contentElement instanceof Article ||
            contentElement instanceof Collection)
        {
            DpsLog.v(DpsLogCategory.PREFETCH, "Building operation to prefetch card \"%s\"", _cardName);
            // Articles and Collections both get the same card prefetch list, whose stages then
            // branch on the element type.
            operation = _operationFactory.createPrefetchCardOperationsList(_card);
        }
        else
        {
            // The simple class name is logged so it is visible which element type was skipped.
            DpsLog.v(DpsLogCategory.PREFETCH, "Not prefetching content for %s card \"%s\"",
                contentElement.getClass().getSimpleName(), _cardName);
        }
        return operation;
    }

    @Override
    public String getStringForLogging()
    {
        // The same cached name that the prefetch log lines use.
        return _cardName;
    }
    //endregion
    

}
