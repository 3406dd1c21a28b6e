package com.prirerex.Android.model;

import com.prirerex.Android.model.joins.CollectionElement;

/**
 * One card of a browse page: a collection element, shown with its card template at the cell of
 * the CardMatrix where it was placed.
 */
public class Card {

    private final CollectionElement _collectionElement;

    /**
     * The top left cell of the card, set when the card is added to a matrix.
     */
    private CardMatrix.MatrixIndex _location = null;

    public Card(CollectionElement collectionElement) {
        _collectionElement = collectionElement;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public ContentElement<?> getContentElement() {
        return _collectionElement.getContentElement();
    }

    public CardTemplate getTemplate() {
        return _collectionElement.getCardTemplate();
    }

    /**
     * @return the top left cell of the card, or null while it is not in a matrix
     */
    public CardMatrix.MatrixIndex getLocation() {
        return _location;
    }

    void setLocation(CardMatrix.MatrixIndex location) {
        _location = location;
    }
}
