package com.prirerex.Android.collectionview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prirerex.Android.InAppBrowserActivity;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.content.overlays.ButtonOverlayView;
import com.prirerex.Android.content.overlays.ImageOverlayView;
import com.prirerex.Android.content.overlays.MultiStateOverlayView;
import com.prirerex.Android.content.overlays.binding.IBindableOverlayView;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.Signal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sample fixed-layout article "gallery" (protected: the reader signs in first), opened on the
 * main screen, shows its page with its overlays; a tap on its button opens the bound link and a
 * tap on its multi-state overlay steps it to its next state.
 */
@RunWith(RobolectricTestRunner.class)
public class FixedLayoutArticleTest {
    @Test
    public void galleryPageShowsOverlaysAndAnswersTaps() throws Exception {
        TestServer.get();
        MainApplication.getApplication().getApplicationGraph().get(AuthenticationModel.class)
                .signIn("reader@example.com", "reader-password").waitForCompletion();
        CollectionActivity activity = TestScreen.launch(new Intent("dps.action.NAVTO", Uri.parse("navto://article/gallery")));
        TestScreen.waitForFocus(activity, "gallery");
        final View root = activity.getWindow().getDecorView();
        TestScreen.waitUntil("the gallery page", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return TestScreen.findShown(root, ImageOverlayView.class) != null
                        && TestScreen.findShown(root, MultiStateOverlayView.class) != null;
            }
        });

        // Taps go to the overlays' gesture listeners: under Robolectric's default (legacy) graphics the
        // button's pooled bitmap decode gives null, so the page never becomes ready and its splash
        // stays over it, taking taps that come through the activity.
        ButtonOverlayView button = TestScreen.findShown(root, ButtonOverlayView.class);
        MotionEvent tap = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0);
        button.getOnGestureListener().onDown(tap);
        button.getOnGestureListener().onUp(tap);
        TestScreen.waitUntil("the link opened", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").endsWith("/article/welcome/contents/index.html"));

        MultiStateOverlayView colours = TestScreen.findShown(root, MultiStateOverlayView.class);
        final String[] state = {null};
        Signal.Handler<IBindableOverlayView.PropertyChange> stateHandler = new Signal.Handler<IBindableOverlayView.PropertyChange>() {
            @Override
            public void onDispatch(IBindableOverlayView.PropertyChange change) {
                state[0] = change.name + "=" + change.value;
            }
        };
        colours.getPropertyChangeSignal().add(stateHandler);
        colours.getOnGestureListener().onDown(tap);
        colours.getOnGestureListener().onSingleTapUp(tap);
        TestScreen.waitUntil("the next state", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return state[0] != null;
            }
        });
        colours.getPropertyChangeSignal().remove(stateHandler);
        // Its default state is red.
        assertEquals("state=blue", state[0]);
    }

    /**
     * With the host's native graphics, as the start command draws the screen, the page's and the
     * overlays' images are decoded from their files off the main thread and the page becomes ready.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryImagesDecodeWithNativeGraphics() throws Exception {
        TestServer.get();
        MainApplication.getApplication().getApplicationGraph().get(AuthenticationModel.class)
                .signIn("reader@example.com", "reader-password").waitForCompletion();
        CollectionActivity activity = TestScreen.launch(new Intent("dps.action.NAVTO", Uri.parse("navto://article/gallery")));
        final CollectionElement gallery = TestScreen.waitForFocus(activity, "gallery").getCollectionElementInFocus();
        TestScreen.waitUntil("the gallery ready", gallery::isReady);
    }
}
