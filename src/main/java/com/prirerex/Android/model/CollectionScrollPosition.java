package com.prirerex.Android.model;

import android.annotation.SuppressLint;

import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Represents the position of a browse list.
 */
public class CollectionScrollPosition extends ScrollPosition {

// ------------------------------ FIELDS ------------------------------

    private static final long serialVersionUID = 304L;

    /** Index of focus in the list. This is the Entity (Card) the user has currently selected. Default is 0 */
    private int    _focusIndex      = 0;
    /**
     * Only this field survives serialization. The indexes, chunk and element list come back as 0
     * or null.
     */
    private String _focusEntityName = null;
    private int _leftIndex = 0;
    private int _rightIndex = 0;

    private ISignalingPagedChunk      _chunk;
    private List<CollectionElement> _viewableElements;

// --------------------------- CONSTRUCTORS ---------------------------

    public CollectionScrollPosition(int leftIndex, int rightIndex, int focusIndex, String focusEntityName, ISignalingPagedChunk chunk, List<CollectionElement> viewableElements) {
        // The full constructor requires a chunk and an element list. The name-only constructor
        // leaves both null and all indexes at 0.
        if ( chunk == null ) {
            throw new IllegalArgumentException("Chunk must not be null. If we don't know the full position, use the other constructor.");
        }
        if ( viewableElements == null ) {
            throw new IllegalArgumentException("Viewable elements must not be null. If we don't know the full position, use the other constructor.");
        }

        _leftIndex = leftIndex;
        _rightIndex = rightIndex;
        _focusIndex = focusIndex;
        _focusEntityName = focusEntityName;
        _chunk = chunk;
        _viewableElements = viewableElements;
    }

    /**
     * With all indexes 0, isValid is true, while getFocusElement returns null because there is no
     * element list.
     */
    public CollectionScrollPosition(String focusEntityName) {
        _focusEntityName = focusEntityName;
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public int getLeftIndex() {
        return _leftIndex;
    }


    public int getRightIndex() {
        return _rightIndex;
    }

    /** @return  The focus element's index within the viewable elements */
    public int getFocusIndex() {
        return _focusIndex;
    }

    /** @return The name of the focused element or null if there isn't one */
    public String getFocusEntityName() {
        return _focusEntityName;
    }

    public CollectionElement getFocusElement() {
        return getElementAtViewableIndex(_focusIndex);
    }

    public CollectionElement getElementAtViewableIndex(int viewableIndex) {
        // Returns null instead of throwing when the list is missing or the index is out of range.
        return ((_viewableElements != null) && (viewableIndex >= 0) && (viewableIndex < _viewableElements.size())) ? _viewableElements.get(viewableIndex) : null;
    }

    public ISignalingPagedChunk getChunk() {
        return _chunk;
    }

    public List<CollectionElement> getViewableElements() {
        return _viewableElements;
    }

    /**
     * @param elementName The name of the element to find the viewable position of
     * @return The viewable position of the named Element, or -1 if it isn't viewable
     */
    public int getViewablePosition(String elementName) {
        int pos = 0;
        if (elementName != null && _viewableElements != null) {
            for (CollectionElement element : _viewableElements) {
                // Matches on the content element's name, and the first match wins if names repeat.
                if (elementName.equals(element.getContentElement().getName())) {
                    return pos;
                }
                ++pos;
            }
        }

        return -1;
    }

// ------------------------ CANONICAL METHODS ------------------------

    @Override
    public boolean equals(Object other) {
        if ( this == other ) {
            return true;
        }

        CollectionScrollPosition otherPosition = (other instanceof CollectionScrollPosition) ? (CollectionScrollPosition) other : null;

        // Equality ignores the chunk and the element list. Positions with the same indexes and
        // focus name are equal even over different lists.
        return otherPosition != null  &&
                otherPosition._leftIndex == _leftIndex   &&
                otherPosition._rightIndex == _rightIndex   &&
                otherPosition._focusIndex == _focusIndex &&
                ( otherPosition._focusEntityName == _focusEntityName || (_focusEntityName != null && _focusEntityName.equals(otherPosition._focusEntityName)) ) ;
    }

// -------------------------- OTHER METHODS --------------------------

    /**
     *
     * @param other the other position to compare
     * @return true if this object's interval window equals the other scrollPosition's interval window, false otherwise
     */
    @Override
    public boolean equalsIntervalIndexWindow(ScrollPosition other) {
        boolean result = false;

        if ( other instanceof CollectionScrollPosition ) {
            CollectionScrollPosition otherPosition = (CollectionScrollPosition) other;

            // Unlike equals, the focus index is not compared. Moving focus inside the same window
            // still counts as equal.
            result = _leftIndex == otherPosition._leftIndex &&
                    _rightIndex == otherPosition._rightIndex &&
                    (otherPosition._focusEntityName == _focusEntityName || (_focusEntityName != null && _focusEntityName.equals(otherPosition._focusEntityName)));
        }

        return result;
    }

    @Override
    public boolean isValid() {
        // The focus must lie within left..right inclusive. With left 2 and right 5, a focus of 5
        // is valid and 6 is not. The element count is not checked.
        return ( _leftIndex <= _focusIndex ) && ( _focusIndex <= _rightIndex );
    }

    @Override
    public int hashCode() {
        // Uses only the focus name, which equal positions always share, so it agrees with equals.
        // A null name gives -1.
        return _focusEntityName == null ? -1 : _focusEntityName.hashCode();
    }

    /**
     * Writes the object to the stream; only the focus entity name is persisted
     *
     * @param out Object store
     * @throws java.io.IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // A long header is written first, and readObject must read it in the same order. A null
        // name is written as "" because writeUTF rejects null.
        out.writeLong(serialVersionUID);
        out.writeUTF(_focusEntityName == null ? "" : _focusEntityName);
    }

    /**
     * Reads back in the persisted object
     *
     * @param in Object store
     * @throws java.io.IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The header is read and discarded, so a different stored value is not detected here.
        in.readLong();
        _focusEntityName 	= in.readUTF();

        // An empty name stands for no focused entity
        if ( Strings.isNullOrEmpty(_focusEntityName) ) {
            // Together with writeObject, this turns a null name into "" on write and back into
            // null on read.
            _focusEntityName = null;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%s: Left: %d, Right: %d, Focus: %d, Focus entity name: %s", this.getClass().getSimpleName(), _leftIndex, _rightIndex, _focusIndex, _focusEntityName );
    }


}
