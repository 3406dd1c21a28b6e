package com.prirerex.Android.collectionview.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prirerex.Android.collectionview.gesture.DpsGestureListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Swiping between the pages of a CollectionView, with the gestures handed out by
 * DpsGestureListener from the view under the finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollectionViewTest {
    private static final int WIDTH = 1000;
    private static final int HEIGHT = 500;

    private final List<Integer> _selected = new ArrayList<>();
    private DpsGestureListener _gestures;
    private CollectionView _pager;

    @Test
    public void swipesTurnPagesOnlyWhenHorizontalAndFarOrFastEnough() {
        setUpPager(3);

        // Dragged more than half a page to the left: the next page.
        swipe(600, 0, 0);
        assertEquals(1, _pager.getCurrentPage());

        // Dragged a little: stays.
        swipe(100, 0, 0);
        // Mostly vertical: the pager does not move at all.
        swipe(5, 300, 0);
        assertEquals(1, _pager.getCurrentPage());

        // A short fast fling to the left turns the page.
        swipe(50, 0, -3000);
        assertEquals(2, _pager.getCurrentPage());

        // There is no page after the last one.
        swipe(50, 0, -3000);
        assertEquals(2, _pager.getCurrentPage());
        assertEquals("[1, 2]", _selected.toString());
    }

    private void setUpPager(int pages) {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        _pager = new CollectionView(context);
        root.addView(_pager, new FrameLayout.LayoutParams(WIDTH, HEIGHT));
        for (int i = 0; i < pages; i++) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WIDTH, HEIGHT);
            params.leftMargin = WIDTH * i;
            _pager.addView(new View(context), params);
        }
        _pager.setPageCount(pages);
        _pager.setListener(new CollectionView.Listener() {
            @Override public void onPageSelected(int index) {
                _selected.add(index);
            }

            @Override public void onPagesVisible(int first, int last) {
            }

            @Override public void onSizeChanged(int width, int height) {
            }
        });
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);

        _gestures = new DpsGestureListener();
        _gestures.setRoot(root);
    }

    /**
     * A drag by (dx, dy) from the middle of the screen in steps, then a fling or a release.
     */
    private void swipe(int dx, int dy, float velocityX) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, WIDTH / 2f, HEIGHT / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, WIDTH / 2f - dx, HEIGHT / 2f - dy, 0);
        _gestures.onDown(down);
        for (int step = 0; step < 5; step++) {
            _gestures.onScroll(down, up, dx / 5f, dy / 5f);
        }
        if (velocityX != 0) {
            _gestures.onFling(down, up, velocityX, 0);
        }
        _gestures.onUp(up);
        // Let the pager settle on its page.
        _pager.scrollTo(_pager.getCurrentPage() * WIDTH, 0);
    }
}
