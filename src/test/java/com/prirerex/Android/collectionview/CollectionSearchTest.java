/*
 * Sends ACTION_SEARCH intents to CollectionActivity, either to a running one through onNewIntent
 * or as the launch intent. Each test then polls the focused collection fragment for its results.
 * "quarterly" is expected to find the article report and "xylophone" nothing. hasCard walks a view
 * tree depth-first for an ImageCardView whose content element has the given name.
 */
package com.prirerex.Android.collectionview;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.browseview.view.ImageCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ACTION_SEARCH, from the toolbar's search to the running CollectionActivity or starting it, loads
 * the results through the publication's search link of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionSearchTest {

    @Test
    public void searchForTitleWordListsThatArticle() throws Exception {
        final CollectionActivity activity = TestScreen.launchHome();

        // Delivered as to an activity already running.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "quarterly"));

        TestScreen.waitUntil("a search result card for report", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                CollectionFragment fragment = activity.getFocusCollectionFragment();
                // isSearch makes sure the report card found belongs to the results and not to
                // home, which holds report too.
                return fragment.getCollectionContext() != null && fragment.getCollectionContext().getCollection().isSearch()
                        && hasCard(fragment.getView(), "report");
            }
        });
    }

    @Test
    public void searchAtColdStartListsResults() throws Exception {
        // Here the search is the launch intent, so the test only waits for the report card.
        final CollectionActivity activity = TestScreen.launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "quarterly"));

        TestScreen.waitUntil("a search result card for report", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                CollectionFragment fragment = activity.getFocusCollectionFragment();
                return fragment.getCollectionContext() != null && hasCard(fragment.getView(), "report");
            }
        });
    }

    @Test
    public void searchMatchingNothingSaysSo() throws Exception {
        final CollectionActivity activity = TestScreen.launchHome();

        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "xylophone"));

        // The no-results text is resolved once, outside the polled condition.
        final String noResults = activity.getString(R.string.no_results_found);
        TestScreen.waitUntil("the no-results message", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return TestScreen.showsText(activity.getFocusCollectionFragment().getView(), noResults);
            }
        });
    }

    private static boolean hasCard(View view, String name) {
        if (view instanceof ImageCardView) {
            // Matches on the name of the card's content element, not its shown title.
            return name.equals(((ImageCardView) view).getCard().getContentElement().getName());
        }
        // The instanceof test in the loop condition lets leaf views skip the loop and return
        // false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasCard(((ViewGroup) view).getChildAt(i), name)) {
                return true;
            }
        }
        return false;
    }
}
