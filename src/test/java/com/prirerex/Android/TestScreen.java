/*
 * Drives CollectionActivity under Robolectric and waits for what its background work shows.
 * launch() makes sure the stub server runs, then builds and sets up the activity. waitUntil()
 * polls a Condition while advancing the main looper's clock, so both posted and delayed messages
 * run. The view searches look only at visible views. The drawer helpers force a layout of the
 * drawer's RecyclerView so its rows exist as children before they are read or clicked.
 * launchHome(), clickDrawerRow() and signInFromDrawer() chain these steps, ending with waits on
 * what the screen shows.
 */
package com.prirerex.Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.CollectionFragment;
import com.prirerex.Android.model.joins.CollectionElement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Runs CollectionActivity against the server stand-in (TestServer, the port the settings name) and
 * waits for what its background work brings to the screen.
 */
public final class TestScreen {
    /**
     * The check polled by waitUntil. An exception it throws is not caught: it ends the wait and
     * fails the test.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    private TestScreen() {
    }

    /**
     * Returns the activity after setup(), that is created, started, resumed and visible, but
     * before any of its loaded content has arrived.
     */
    public static CollectionActivity launch(Intent intent) throws Exception {
        TestServer.get();
        return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
    }

    public static CollectionActivity launchHome() throws Exception {
        CollectionActivity activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Returns only once the focused fragment's element is named home, so callers start from
        // loaded content.
        waitForFocus(activity, "home");
        return activity;
    }

    /**
     * Runs the main looper, and moves its clock on, until the condition holds (30 s at most).
     */
    public static void waitUntil(String what, Condition condition) throws Exception {
        // 600 passes of a 50 ms looper advance give the 30 s of looper time. Each pass also sleeps
        // 50 ms of real time, so the wall time can reach about double that plus the cost of the
        // checks. The condition is first checked after one advance, never before.
        for (int i = 0; i < 600; i++) {
            // idleFor moves the paused looper clock forward, which releases messages posted with
            // delays up to that point and not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.holds()) {
                return;
            }
            // Background threads are not driven by the looper clock, so this real sleep gives them
            // time to make progress.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static CollectionContext waitForFocus(final CollectionActivity activity, final String name) throws Exception {
        waitUntil("focus on " + name, new Condition() {
            @Override
            public boolean holds() {
                // The fragment or its context can still be null while the activity loads; either
                // case counts as not yet focused.
                CollectionElement focus = focusContext(activity) == null ? null : focusContext(activity).getCollectionElementInFocus();
                return focus != null && name.equals(focus.getContentElement().getName());
            }
        });
        // Reads the context again after the wait; it is the one whose focus just matched.
        return focusContext(activity);
    }

    private static CollectionContext focusContext(CollectionActivity activity) {
        CollectionFragment fragment = activity.getFocusCollectionFragment();
        return fragment == null ? null : fragment.getCollectionContext();
    }

    /**
     * The first view of the type in the tree that is shown, or null.
     */
    public static <T extends View> T findShown(View view, Class<T> type) {
        // Pre-order search: the view is tested before its children, so a matching ancestor wins
        // over matching descendants. A hidden subtree is never entered, even if a child inside it
        // is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findShown(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a TextView showing the text is in the tree and shown. */
    public static boolean showsText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares the characters of any CharSequence, so styled text matches on its
        // plain characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The instanceof test in the loop condition doubles as the group check, so a plain view
        // runs zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The drawer's rows (TextViews) as they are laid out now.
     */
    private static List<TextView> drawerRows(CollectionActivity activity) {
        // Runs pending messages so adapter changes are applied before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawer_list);
        // An exact 800 × 2000 pass makes the RecyclerView attach the rows that fit in that area;
        // rows beyond it are not children and are not returned. Children that are not TextViews
        // are left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                rows.add((TextView) list.getChildAt(i));
            }
        }
        return rows;
    }

    public static List<String> drawerTexts(CollectionActivity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView row : drawerRows(activity)) {
            texts.add(row.getText().toString());
        }
        return texts;
    }

    /**
     * Taps the drawer's row that reads the text, once it is there.
     */
    public static void clickDrawerRow(final CollectionActivity activity, final String text) throws Exception {
        // Waits for the row, then lays the list out again and clicks. Every row reading the text
        // gets a click, so duplicate rows are each clicked.
        waitUntil("the drawer row " + text, () -> drawerTexts(activity).contains(text));
        for (TextView row : drawerRows(activity)) {
            if (text.contentEquals(row.getText())) {
                row.performClick();
            }
        }
        // Runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in with the drawer's Sign In row and the native sign-in form.
     */
    public static void signInFromDrawer(final CollectionActivity activity, String id, String password) throws Exception {
        clickDrawerRow(activity, activity.getString(R.string.menu_sign_in));
        // Relies on the click having added the AuthDialog fragment by the time the looper went
        // idle.
        Dialog form = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("AuthDialog")).getDialog();
        ((EditText) form.findViewById(R.id.auth_edit_id)).setText(id);
        ((EditText) form.findViewById(R.id.auth_edit_password)).setText(password);
        form.findViewById(R.id.auth_button_positive).performClick();
        // Both parts must hold: the dialog fragment is gone, and the drawer now offers Sign Out.
        waitUntil("signed in", () -> activity.getFragmentManager().findFragmentByTag("AuthDialog") == null
                && drawerTexts(activity).contains(activity.getString(R.string.menu_sign_out)));
    }
}
