/*
 * Iterator that starts at a chosen index and then spreads outward, alternating one step below and
 * one above the start, or above first for OUTWARD_HIGH_INDEX_FIRST. With wrapping, indices past
 * either end wrap modulo the list size. Without wrapping, a step that would leave the list is
 * spent on the other side instead. next moves the cursor, getNextIndex picks each outward index
 * from two counters, and iteration ends after the number of outward steps equals the count of
 * elements outside the start range, so each element is returned once.
 */
package com.prirerex.Android.utils;

import java.util.Iterator;
import java.util.List;

public class DpsIterator<T> implements Iterator<T>
{
    public static enum TraversalType {
        OUTWARD_HIGH_INDEX_FIRST, OUTWARD_LOW_INDEX_FIRST
    }

    private final List<T> _list;
    private int _currentIndex = 0;
    private final int _firstInitialIndex;
    private final int _lastInitialIndex;
    /**
     * The lowest and highest indices reached so far; the outward steps grow them away from the
     * start range.
     */
    private int _backwardCounter = 0;
    private int _forwardCounter = 0;
    private final TraversalType _traversalType;
    private final boolean _wrapsAround;
    /**
     * Counts outward steps and also decides their side: even steps and odd steps go in opposite
     * directions.
     */
    private int _numIterations = 0;

    public DpsIterator(List<T> list, int initialIndex, TraversalType type, boolean wrapsAround)
    {
        this(list, initialIndex, initialIndex, type, wrapsAround);
    }

    private DpsIterator(List<T> list, int firstInitialIndex, int lastInitialIndex, TraversalType type, boolean wrapsAround)
    {
        if (list == null)
        {
            throw new IllegalArgumentException("List must not be null");
        }
        // An empty list skips index validation; hasNext is then false at once, because 0 is not
        // below size 0.
        if (!list.isEmpty())
        {
            if (firstInitialIndex < 0 || firstInitialIndex >= list.size())
            {
                throw new IllegalArgumentException("First index " + firstInitialIndex + " is not contained within the list size " + list.size());
            }
            if (lastInitialIndex < 0 || lastInitialIndex >= list.size())
            {
                throw new IllegalArgumentException("Last index " + lastInitialIndex + " is not contained within the list size " + list.size());
            }
            if (lastInitialIndex < firstInitialIndex)
            {
                throw new IllegalArgumentException("Last index " + lastInitialIndex + " must be greater than or equal to first index " + firstInitialIndex);
            }
        }

        this._firstInitialIndex = firstInitialIndex;
        this._lastInitialIndex = lastInitialIndex;
        this._list = list;
        this._currentIndex = _backwardCounter = _firstInitialIndex;
        this._forwardCounter = _lastInitialIndex;
        this._traversalType = type;
        this._wrapsAround = wrapsAround;
    }

    @Override
    public boolean hasNext()
    {
        return _currentIndex >= 0 && _currentIndex < _list.size();
    }

    @Override
    public T next()
    {
        // Callers must check hasNext first; at index -1, List.get throws
        // IndexOutOfBoundsException.
        T next = _list.get(_currentIndex);

        // Walks the range from first to last index in order; when both are equal, as the public
        // constructor makes them, this branch is skipped.
        if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex)
        {
            ++_currentIndex;
        }
        else
        {
            // The stop limit is size - 1 - (last - first), the count of elements outside the start
            // range. For size 5 starting at 2, low-first without wrapping, the limit is 4 and the
            // order is 2, 1, 3, 0, 4.
            switch (_traversalType)
            {
            case OUTWARD_LOW_INDEX_FIRST:
            case OUTWARD_HIGH_INDEX_FIRST:
                // Once every element has been visited, -1 ends the iteration. This is what
                // stops wrapping traversal, which would otherwise cycle forever.
                _currentIndex = _numIterations >= _list.size() - 1 - (_lastInitialIndex - _firstInitialIndex) ? -1 : getNextIndex();
                break;
            default:
                throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
            }
        }

        return next;
    }

    private int getNextIndex()
    {
        int nextIndex;

        switch (_traversalType)
        {
        case OUTWARD_LOW_INDEX_FIRST:
            // The increment here is the only place _numIterations grows, so it counts outward
            // steps taken.
            if ((_numIterations++ % 2) == 0)
            {
                nextIndex = --_backwardCounter;
            }
            else
            {
                nextIndex = ++_forwardCounter;
            }
            break;

        case OUTWARD_HIGH_INDEX_FIRST:
            if ((_numIterations++ % 2) == 0)
            {
                nextIndex = ++_forwardCounter;
            }
            else
            {
                nextIndex = --_backwardCounter;
            }
            break;

        default:
            throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
        }

        // Without wrapping, from 0 in a list of 5, low-first gives 0, 1, 2, 3, 4, because each
        // step below is redirected upward. With wrapping, the same start gives 0, 4, 1, 3, 2.
        if (nextIndex < 0)
        {
            if (_wrapsAround)
            {
                nextIndex += _list.size();
            }
            else
            {
                nextIndex = ++_forwardCounter;
            }
        }
        else if (nextIndex >= _list.size())
        {
            if (_wrapsAround)
            {
                nextIndex %= _list.size();
            }
            else
            {
                nextIndex = --_backwardCounter;
            }
        }

        return nextIndex;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException("Remove is not implemented.");
    }

    public int getIndexOfNextItem()
    {
        // Returns -1 once next has set the cursor to -1 or it is otherwise outside the list.
        return hasNext() ? _currentIndex : -1;
    }
}
