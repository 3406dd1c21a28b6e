package com.prirerex.Android.collectionview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.browseview.CardAdapter;
import com.prirerex.Android.browseview.view.BrowseView;
import com.prirerex.Android.browseview.view.ImageCardView;
import com.prirerex.Android.collectionview.CollectionActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start shows the browse page of the sample publication's top-level collection "home",
 * served by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseViewControllerTest {

    @Test
    public void samplePageBindsOneCardPerElement() throws Exception {
        CollectionActivity activity = TestScreen.launchHome();
        final View root = activity.getWindow().getDecorView();
        TestScreen.waitUntil("the cards of home", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                BrowseView browseView = TestScreen.findShown(root, BrowseView.class);
                return browseView != null && browseView.getAdapter() != null && !imageCards(browseView).isEmpty();
            }
        });
        BrowseView browseView = TestScreen.findShown(root, BrowseView.class);

        // home holds a dynamic banner, three articles, a banner and a collection: one card each,
        // and the spinning wheel after them.
        CardAdapter adapter = (CardAdapter) browseView.getAdapter();
        assertEquals(6, adapter.getCardMatrix().getCount());
        assertEquals(7, adapter.getItemCount());

        // Each image card on screen shows its own element's title through the {{title}} token.
        List<ImageCardView> cards = imageCards(browseView);
        assertFalse(cards.isEmpty());
        for (ImageCardView card : cards) {
            assertEquals(card.getCard().getContentElement().getTitle(),
                    ((TextView) card.findViewById(R.id.card_textfield_1)).getText().toString());
        }
    }

    private static List<ImageCardView> imageCards(BrowseView browseView) {
        List<ImageCardView> cards = new ArrayList<>();
        for (int i = 0; i < browseView.getChildCount(); i++) {
            if (browseView.getChildAt(i) instanceof ImageCardView) {
                cards.add((ImageCardView) browseView.getChildAt(i));
            }
        }
        return cards;
    }
}
