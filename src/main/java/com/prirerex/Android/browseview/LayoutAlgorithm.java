/*
 * Places cards into a CardMatrix of fixed width: island cards go first at their preset row and
 * column, then each flexible card goes to the first slot where it fits, scanning rows from the
 * matrix's paging index. Cards with no template, a shell template or a width above the matrix
 * width are logged and skipped. Afterwards the matrix is notified.
 */
package com.prirerex.Android.browseview;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.CardMatrix;
import com.prirerex.Android.model.CardTemplate;

import java.util.List;

/**
 * All the logic needed to map a set of cards into a 2D matrix of fixed size.
 */
public class LayoutAlgorithm {


    /**
     * Maps a set of cards to a matrix.
     * @param cardMatrix CardMatrix
     * @param cards Cards to be mapped to a 2D matrix.
     * @param islandCards Cards with a fixed location specified, they will be placed on the matrix before the cards with a flexible layout.
     */
    public static void apply(CardMatrix cardMatrix, List<Card> cards, List<Card> islandCards) {
        CardMatrix.MatrixIndex startPoint = cardMatrix.getNextPagingIndex();

        if (islandCards != null) {
            for (Card island : islandCards) {
                if (island.getLocation() != null) {
                    cardMatrix.add(island.getLocation().row, island.getLocation().column, island);
                } else {
                    // Islands earlier in the list have already been added when this throws.
                    throw new IllegalArgumentException("All island cards must have a preset location");
                }
            }
        }

        if (cards != null && cards.size() > 0) {
            DpsLog.v(DpsLogCategory.BROWSE_VIEW, "Loading %d cards into the browse view matrix. Starting at index %d with element %s", cards.size(), cardMatrix.getCount(), cards.get(0).getContentElement().getId());
            for (Card card : cards) {
                CardTemplate t = card.getTemplate();

                if (t == null) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Missing card template for card %s in collection %s.", card.getContentElement().getName(), card.getCollectionElement().getCollection().getName());
                    continue;
                }
                if (t.isShell()) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Attempting to apply layout algorithm using shell Template: " + t.getName());
                    continue;
                }

                int cardSize;
                int matrixSize = cardMatrix.getWidth();
                // A template width of -1 means the card spans the full matrix width, e.g. 4
                // columns on a 4-wide matrix.
                if (t.getWidth() == -1) {
                    cardSize = matrixSize;
                } else {
                    cardSize = t.getWidth();
                }

                if (matrixSize < cardSize) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "The card with id %s does not fit in the layout (cardSize: %d, matrixSize: %d)", card.getCollectionElement().getId(), cardSize, matrixSize);
                    continue;
                }

                int row = startPoint.row;
                int column = startPoint.column;
                boolean cardPlaced = false;

                while (!cardPlaced) {
                    // Only columns that leave room for the card's width are tried; with matrix
                    // width 4 and card size 3 that is columns 0 and 1.
                    while (column < cardMatrix.getWidth() && cardMatrix.getWidth() - column >= cardSize) {
                        if (cardMatrix.canFit(row, column, card)) {
                            cardMatrix.add(row, column, card);
                            cardPlaced = true;
                            break;
                        }
                        column++;
                    }
                    // This also runs after a placement's break, so once the card is placed, row is
                    // one past the card's row and column is 0.
                    column = 0;
                    row++;
                }

                // Only 1x1 cards move the start point, to the placed row at column 0; larger cards
                // leave it, so later cards still scan from the earlier start and can fill gaps
                // before them.
                if (cardSize == 1 && t.getHeight() == 1) {
                    startPoint.row = row - 1;
                    startPoint.column = column;
                }
            }

            // Not reached when cards is null or empty, even if islands were added.
            cardMatrix.notifyApplyDone();
        }
    }
}
