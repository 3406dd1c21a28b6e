/*
 * Robolectric tests of the browse page that TestScreen.launchHome opens, each test waiting through
 * waitForCards until a shown BrowseView has laid out at least one ImageCardView. They check the
 * adapter's counts and each card's bound title, the version suffix turned on through TestService,
 * a tap on an article card, pull-to-refresh against an edited copy of the sample data, and
 * thumbnails loaded by Glide. The touch helper turns a finger path into down, move and up events,
 * idling the main looper between them so event times advance. serveSample runs after every test
 * and points TestServer back at the sample data, because one test serves an edited copy instead.
 */
package com.prirerex.Android.collectionview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.browseview.CardAdapter;
import com.prirerex.Android.browseview.view.BrowseView;
import com.prirerex.Android.browseview.view.ImageCardView;
import com.prirerex.Android.browseview.view.UpdatePill;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.view.DpsSwipeRefreshView;
import com.prirerex.Android.entitlement.EdgeAuthToken;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.placeholder.TestService;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start shows the browse page of the sample publication's top-level collection "home",
 * served by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseViewControllerTest {

    @Test
    public void samplePageBindsOneCardPerElement() throws Exception {
        BrowseView browseView = waitForCards(TestScreen.launchHome());

        // home holds a dynamic banner, three articles, a banner and a collection: one card each,
        // and the spinning wheel after them.
        CardAdapter adapter = (CardAdapter) browseView.getAdapter();
        // The card matrix counts only content cards, while the adapter adds one item after them,
        // so 6 + 1 = 7.
        assertEquals(6, adapter.getCardMatrix().getCount());
        assertEquals(7, adapter.getItemCount());

        // Each image card on screen shows its own element's title through the {{title}} token.
        List<ImageCardView> cards = imageCards(browseView);
        // Without this check the loop below would pass with no card checked at all when no image
        // card is laid out.
        assertFalse(cards.isEmpty());
        for (ImageCardView card : cards) {
            assertEquals(card.getCard().getContentElement().getTitle(),
                    ((TextView) card.findViewById(R.id.card_textfield_1)).getText().toString());
        }
    }

    @Test
    public void cardsShowTheirVersionWithTheTestSettingOn() throws Exception {
        // The service command runs before home is launched, so the cards are bound with the
        // setting already on.
        Robolectric.buildService(TestService.class, new Intent("SHOW_BROWSE_ENTITY_VERSION")).create().startCommand(0, 1);
        for (ImageCardView card : imageCards(waitForCards(TestScreen.launchHome()))) {
            ContentElement element = card.getCard().getContentElement();
            // The expected text is the title, a space, then the version in parentheses.
            assertEquals(element.getTitle() + " (" + element.getVersion() + ")",
                    ((TextView) card.findViewById(R.id.card_textfield_1)).getText().toString());
        }
    }

    @Test
    public void tappingArticleCardOpensIt() throws Exception {
        CollectionActivity activity = TestScreen.launchHome();
        ImageCardView article = null;
        for (ImageCardView card : imageCards(waitForCards(activity))) {
            // The null check keeps the first article card in layout order, so later article cards
            // don't replace it.
            if (article == null && card.getCard().getContentElement() instanceof Article) {
                article = card;
            }
        }

        // The tap lands on the card's centre in window coordinates; with fromY equal to toY, touch
        // sends no move events and the gesture is a plain tap.
        int[] at = new int[2];
        article.getLocationInWindow(at);
        float y = at[1] + article.getHeight() / 2f;
        touch(activity, at[0] + article.getWidth() / 2f, y, y);
        // TestScreen.waitForFocus is given the article's name, so the test goes on only once that
        // article is the element in focus.
        TestScreen.waitForFocus(activity, article.getCard().getContentElement().getName());
        // Opening the article from home adds exactly one entry to the support fragment back stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * pullToRefreshFetchesCollectionAgainAndOffersChange serves an edited copy, so resetting here
     * keeps the next test on the unedited sample.
     */
    @After
    public void serveSample() throws Exception {
        TestServer.serve(TestServer.SAMPLE);
    }

    @Test
    public void pullToRefreshFetchesCollectionAgainAndOffersChange() throws Exception {
        // Working on a copy leaves the sample's own files unchanged while the test edits one of
        // them.
        File data = TestServer.copyOfSample();
        TestServer.serve(data);
        final CollectionActivity activity = TestScreen.launchHome();
        waitForCards(activity);
        // The title is changed only after the cards are shown, so the first load sees the old
        // entity and only the refresh's fetch sees the new one.
        TestServer.replace(new File(data, "view/home/entity.json"), "\"title\": \"Home\"", "\"title\": \"Front Page\"");
        final Collection home = (Collection) activity.getFocusCollectionFragment().getCollectionContext()
                .getCollectionElementInFocus().getContentElement();
        // Kept to be compared by reference below, so any newly assigned token object counts as a
        // change, even one equal in content.
        final EdgeAuthToken before = home.getEdgeAuthToken();
        final DpsSwipeRefreshView refreshView = TestScreen.findShown(activity.getWindow().getDecorView(), DpsSwipeRefreshView.class);

        // Drags down from y 100 to y 400 at x 160: moves go at y 120, 140 and so on up to 400,
        // which is 15 moves with 10 ms idled before each, then 50 ms before the lift.
        touch(activity, 160, 100, 400);
        // Robolectric draws no frames: the spinner's animation is ended as a frame past its end
        // would end it, and that end starts the refresh.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < refreshView.getChildCount(); i++) {
            // Only children that still carry an animation are ended, so views with nothing running
            // are left untouched.
            if (refreshView.getChildAt(i).getAnimation() != null) {
                onAnimationEnd.invoke(refreshView.getChildAt(i));
            }
        }

        // The update check's answer brings a new edge auth token for the collection, and the
        // update pill offers the changed collection.
        TestScreen.waitUntil("home fetched again", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                // All three must hold together: a replaced token, the refresh finished, and an
                // UpdatePill shown.
                return home.getEdgeAuthToken() != before && !refreshView.isRefreshing()
                        && TestScreen.findShown(activity.getWindow().getDecorView(), UpdatePill.class) != null;
            }
        });
    }

    @Test
    public void cardThumbnailsAreFetchedThroughGlide() throws Exception {
        final BrowseView browseView = waitForCards(TestScreen.launchHome());
        TestScreen.waitUntil("the thumbnails of home", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                int shown = 0;
                for (ImageCardView card : imageCards(browseView)) {
                    // Only cards whose element has a dynamic thumbnail href are checked; the
                    // others are neither required nor counted.
                    if (card.getCard().getContentElement().getDynamicThumbnailHref() != null) {
                        Drawable drawable = ((ImageView) card.findViewById(R.id.card_thumbnail)).getDrawable();
                        // A TransitionDrawable is a cross-fade, and its layer at index 1 is the
                        // image being faded in, so that layer is the one checked.
                        if (drawable instanceof TransitionDrawable) {
                            drawable = ((TransitionDrawable) drawable).getDrawable(1);
                        }
                        if (!(drawable instanceof GlideBitmapDrawable)) {
                            // A single thumbnail not yet loaded by Glide fails this poll, so the
                            // condition holds only once every such card shows one.
                            return false;
                        }
                        shown++;
                    }
                }
                // Requiring at least one keeps the condition from holding on a page where no card
                // has a thumbnail.
                return shown > 0;
            }
        });
    }

    /**
     * A finger put down at (x, fromY), moved down to toY and lifted, handed to the activity as the
     * screen hands touches on; a tap when both are the same.
     */
    private static void touch(CollectionActivity activity, float x, float fromY, float toY) {
        // All events of the gesture share this down time, while each later event takes the current
        // uptime, which the idleFor calls move forward.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (float y = fromY + 20; y <= toY; y += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The pause before the lift separates the last move from the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static BrowseView waitForCards(CollectionActivity activity) throws Exception {
        final View root = activity.getWindow().getDecorView();
        TestScreen.waitUntil("the cards of home", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                // The BrowseView is looked up again on every poll, since it may not be shown yet
                // when waiting starts.
                BrowseView browseView = TestScreen.findShown(root, BrowseView.class);
                return browseView != null && browseView.getAdapter() != null && !imageCards(browseView).isEmpty();
            }
        });
        // The view found inside the condition isn't kept, so it is looked up once more to return
        // it.
        return TestScreen.findShown(root, BrowseView.class);
    }

    /**
     * Only direct children that are ImageCardView instances are collected, so the spinning wheel
     * and other kinds of card are skipped.
     */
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
