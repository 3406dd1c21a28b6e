/*
 * Tests how CardMatrix places cards through LayoutAlgorithm.apply in a matrix three cells wide.
 * The card helper uses EntityFactory to build a real Card from a banner and a card template of the
 * given width, so placement follows the template's width. The matrix records each card's row and
 * column, reports the index of the last card added through its cards-added signal, and tracks the
 * row where the next page starts looking. Serialization keeps the width but none of the placed
 * cards.
 */
package com.prirerex.Android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.browseview.LayoutAlgorithm;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.vo.BannerDescriptor;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;
import com.prirerex.Android.signal.Signal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The browse page layout places cards of different widths into a matrix three cells wide.
 */
@RunWith(RobolectricTestRunner.class)
public class CardMatrixTest {

    private EntityFactory _factory;
    /**
     * Counts the cards built so far; it gives each card a distinct banner id and position.
     */
    private int _cardCount = 0;

    @Before
    public void setUp() {
        _factory = MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class);
    }

    /**
     * A banner card with a template of the given width (-1 spans the row) and a height of one cell.
     */
    private Card card(int width) {
        CardTemplateDescriptor template = new CardTemplateDescriptor();
        // Templates are keyed by width, so cards of equal width share one template href.
        template.selfHref = "/cardTemplate/w" + width;
        template.entityId = "w" + width;
        template.name = "w" + width;
        template.width = width;
        template.height = 1;
        template.isShell = false;

        BannerDescriptor banner = new BannerDescriptor();
        banner.selfHref = "/banner/b" + _cardCount;
        banner.entityId = "b" + _cardCount;
        banner.name = "b" + _cardCount;

        // The counter is passed as the element's position and then incremented.
        return new Card(_factory.createCollectionElement(null, _factory.getOrCreateBanner(banner), 0, _cardCount++, null,
                _factory.getOrCreateCardTemplate(template)));
    }

    private static void assertAt(Card card, int row, int column) {
        assertEquals(row, card.getLocation().row);
        assertEquals(column, card.getLocation().column);
    }

    @Test
    public void cardsFillTheGapsOfEarlierRowsAndPagingGoesOnBelow() {
        CardMatrix matrix = new CardMatrix(3);
        final List<Integer> lastIndexes = new ArrayList<>();
        Signal.Handler<Integer> handler = new Signal.Handler<Integer>() {
            @Override
            public void onDispatch(Integer lastIndex) {
                lastIndexes.add(lastIndex);
            }
        };
        matrix.getCardsAddedSignal().add(handler);

        // Trace at width 3: wideA takes row 0 cells 0-1. wideB needs two cells but row 0 has one
        // left, so it takes row 1 cells 0-1. small fills row 0 cell 2. full (-1) needs a whole
        // row, so it takes row 2. last fills row 1 cell 2.
        Card wideA = card(2), wideB = card(2), small = card(1), full = card(-1), last = card(1);
        LayoutAlgorithm.apply(matrix, Arrays.asList(wideA, wideB, small, full, last), null);

        assertAt(wideA, 0, 0);
        // Too wide for the cell left in row 0.
        assertAt(wideB, 1, 0);
        // A small card fills the gap left above.
        assertAt(small, 0, 2);
        assertAt(full, 2, 0);
        assertAt(last, 1, 2);
        assertEquals(5, matrix.getCount());
        assertEquals(3, matrix.getHeight());
        // get takes the insertion index, so index 3 is the fourth card passed in, full, not a
        // position in row order.
        assertSame(full, matrix.get(3));
        // Cell (0,2) is taken; at row 3 a width-2 card from column 2 would need cells 2 and 3,
        // past width 3, but from column 1 it fits.
        assertFalse(matrix.canFit(0, 2, card(1)));
        assertFalse(matrix.canFit(3, 2, card(2)));
        assertTrue(matrix.canFit(3, 1, card(2)));
        // The next page starts looking on the row of the last small card.
        assertEquals(1, matrix.getNextPagingIndex().row);
        // The single apply call dispatched once, with 4, the index of the last of the five cards.
        assertEquals(Arrays.asList(4), lastIndexes);

        Card next = card(1);
        LayoutAlgorithm.apply(matrix, Arrays.asList(next), null);
        // Rows 0 to 2 are full, so the next small card starts row 3, and the signal now also
        // carries index 5.
        assertAt(next, 3, 0);
        assertEquals(Arrays.asList(4, 5), lastIndexes);
    }

    @Test
    public void storedMatrixKeepsItsWidthAndStartsEmpty() throws Exception {
        CardMatrix matrix = new CardMatrix(3);
        LayoutAlgorithm.apply(matrix, Arrays.asList(card(2)), null);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(matrix);
        }
        // Reading the bytes back creates a new matrix through Java serialization.
        CardMatrix loaded = (CardMatrix) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(3, loaded.getWidth());
        // The placed card was not stored: the loaded matrix has no cards, so a full-row card goes
        // to row 0 again.
        assertEquals(0, loaded.getCount());
        Card card = card(-1);
        LayoutAlgorithm.apply(loaded, Arrays.asList(card), null);
        assertAt(card, 0, 0);
    }
}
