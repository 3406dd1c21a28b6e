package com.prirerex.Android.model;

import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of a browse page: a fixed number of cells per row and as many rows as the placed cards
 * need. Cards are counted in the order they were added. Only the width is stored with the
 * collection; the cards hold live collection elements, so they are transient and a loaded matrix
 * starts empty.
 */
public class CardMatrix implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A cell of the matrix.
     */
    public static class MatrixIndex {
        public int row;
        public int column;

        public MatrixIndex(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    private final int _width;

    private transient List<Card> _cards;

    /**
     * One array of cells per row; a cell holds the card covering it, or null.
     */
    private transient List<Card[]> _rows;

    private transient MatrixIndex _nextPagingIndex;

    private transient SignalFactory.SignalImpl<Integer> _cardsAddedSignal;

    public CardMatrix(int width) {
        _width = width;
        init();
    }

    private void init() {
        _cards = new ArrayList<Card>();
        _rows = new ArrayList<Card[]>();
        _nextPagingIndex = new MatrixIndex(0, 0);
        _cardsAddedSignal = new SignalFactory().createSignal();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        init();
    }

    /**
     * The number of cells per row.
     */
    public int getWidth() {
        return _width;
    }

    /**
     * The number of rows that hold at least part of a card.
     */
    public synchronized int getHeight() {
        return _rows.size();
    }

    public synchronized int getCount() {
        return _cards.size();
    }

    /**
     * @return the card added at the given position, in the order of adding
     */
    public synchronized Card get(int position) {
        return _cards.get(position);
    }

    /**
     * The cell from which the layout looks for free space for the next cards. The returned object
     * is the matrix's own, so the layout moves it on as it places cards.
     */
    public synchronized MatrixIndex getNextPagingIndex() {
        return _nextPagingIndex;
    }

    /**
     * True when every cell the card would cover with its top left at (row, column) lies inside
     * the width and is free. A template width of -1 spans the whole row.
     */
    public synchronized boolean canFit(int row, int column, Card card) {
        int width = getCardWidth(card);
        int height = getCardHeight(card);
        if (row < 0 || column < 0 || column + width > _width) {
            return false;
        }
        for (int r = row; r < row + height && r < _rows.size(); r++) {
            Card[] cells = _rows.get(r);
            for (int c = column; c < column + width; c++) {
                if (cells[c] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Places the card with its top left at (row, column), adding rows as needed. The caller checks
     * canFit first; cells already taken are overwritten.
     */
    public synchronized void add(int row, int column, Card card) {
        int width = Math.min(getCardWidth(card), _width - column);
        int height = getCardHeight(card);
        while (_rows.size() < row + height) {
            _rows.add(new Card[_width]);
        }
        for (int r = row; r < row + height; r++) {
            Card[] cells = _rows.get(r);
            for (int c = column; c < column + width; c++) {
                cells[c] = card;
            }
        }
        card.setLocation(new MatrixIndex(row, column));
        _cards.add(card);
    }

    /**
     * Removes every card and starts the layout again from the top left cell.
     */
    public synchronized void clear() {
        _cards.clear();
        _rows.clear();
        _nextPagingIndex = new MatrixIndex(0, 0);
    }

    /**
     * Dispatches the position of the last card, once the layout has placed a batch of cards.
     */
    public void notifyApplyDone() {
        _cardsAddedSignal.dispatch(getCount() - 1);
    }

    public Signal<Integer> getCardsAddedSignal() {
        return _cardsAddedSignal;
    }

    private int getCardWidth(Card card) {
        int width = card.getTemplate().getWidth();
        return width == -1 ? _width : width;
    }

    private int getCardHeight(Card card) {
        return Math.max(1, card.getTemplate().getHeight());
    }
}
