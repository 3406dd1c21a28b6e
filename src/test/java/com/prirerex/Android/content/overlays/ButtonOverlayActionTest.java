/*
 * Checks that tapping a button overlay moves a separate multi-state overlay to its next state.
 * Both views come from the application's overlay factory for the focused home collection and share
 * one in-memory data store. Both must be put in view before the tap, since only then does each
 * join the binding service that carries the click action from the button to its target. The test
 * listens to the multi-state view's property changes and waits for the first one, which names the
 * state it moved to.
 */
package com.prirerex.Android.content.overlays;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.articlemodel.ButtonOverlay;
import com.prirerex.Android.articlemodel.ImageOverlay;
import com.prirerex.Android.articlemodel.MultiStateOverlay;
import com.prirerex.Android.articlemodel.NextStateOverlayAction;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.content.overlays.binding.IBindableOverlayView;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.signal.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A button overlay and the multi-state overlay it targets, built by OverlayFactory in the main
 * screen's collection context: a tap on the button runs its bound next-state action on the
 * multi-state overlay through OverlayBindingActionService.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonOverlayActionTest {
    /**
     * Builds the target: a 200x100 overlay whose id, colours, is the same string the button's
     * action names as its target. It has two states, red and blue, each holding one image the size
     * of the overlay. Red is the default, so one step forward should land on blue.
     */
    private static MultiStateOverlay colours() {
        MultiStateOverlay colours = new MultiStateOverlay("colours");
        colours.bounds = new Rect(0, 100, 200, 200);
        for (String id : new String[] {"red", "blue"}) {
            MultiStateOverlay.State state = new MultiStateOverlay.State(id, colours);
            ImageOverlay picture = new ImageOverlay(id + "-picture");
            picture.bounds = new Rect(0, 0, 200, 100);
            state.children.add(picture);
            colours.states.put(id, state);
        }
        colours.defaultState = colours.states.get("red");
        return colours;
    }

    @Test
    public void tapOnButtonStepsTheTargetMultiStateOverlay() throws Exception {
        // Waits for the home collection to take focus, because the overlays are built in its
        // collection context.
        CollectionContext context = TestScreen.waitForFocus(TestScreen.launchHome(), "home");

        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.entityId = "urn:sample:article:gallery";
        descriptor.name = "gallery";
        Article article = new Article(descriptor);
        DynamicContentContext contentContext = new DynamicContentContext(context.getCollectionElement(), article, new ArrayList<>());

        ButtonOverlay button = new ButtonOverlay("next");
        button.bounds = new Rect(0, 0, 100, 50);
        // The click binding carries a next-state action aimed at colours; without it the button
        // would have nothing to run when tapped.
        OnEventOverlayBinding click = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
        NextStateOverlayAction next = new NextStateOverlayAction(true);
        next.target = "colours";
        click.action = next;
        button.bindings.add(click);

        // A HashMap-backed store that both views receive, so any state they save per overlay lasts
        // only for this test.
        final Map<Overlay, Object> data = new HashMap<>();
        IOverlayDataStore store = new IOverlayDataStore() {
            @Override public void storeDataForOverlay(Overlay overlay, Object value) { data.put(overlay, value); }
            @Override public Object retrieveDataForOverlay(Overlay overlay) { return data.get(overlay); }
        };
        OverlayFactory factory = MainApplication.getApplication().getApplicationGraph().get(OverlayFactory.class);
        ButtonOverlayView buttonView = (ButtonOverlayView) factory.contentForOverlay(context, contentContext, button, 1f, store);
        MultiStateOverlayView coloursView = (MultiStateOverlayView) factory.contentForOverlay(context, contentContext, colours(), 1f, store);
        // In view, each registers with the binding service.
        buttonView.getLifecycleDelegate().onInView();
        coloursView.getLifecycleDelegate().onInView();
        // A one-element array lets the anonymous handler record the latest change as name=value,
        // for example state=blue.
        final String[] state = {null};
        Signal.Handler<IBindableOverlayView.PropertyChange> stateHandler = new Signal.Handler<IBindableOverlayView.PropertyChange>() {
            @Override public void onDispatch(IBindableOverlayView.PropertyChange change) { state[0] = change.name + "=" + change.value; }
        };
        coloursView.getPropertyChangeSignal().add(stateHandler);

        long now = SystemClock.uptimeMillis();
        // Both events are at (10,10), inside the button's 100x50 bounds, with the up 50 ms after
        // the down. They go straight to the view's gesture listener rather than through touch
        // dispatch.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        buttonView.getOnGestureListener().onDown(down);
        buttonView.getOnGestureListener().onUp(up);

        // The state change may arrive after onUp returns, so the test polls until the handler has
        // recorded something.
        TestScreen.waitUntil("the next state", () -> state[0] != null);
        // It was in its default state, red.
        assertEquals("state=blue", state[0]);
    }
}
