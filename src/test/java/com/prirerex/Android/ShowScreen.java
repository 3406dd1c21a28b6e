/*
 * Renders CollectionActivity as it first appears and saves the result to files. show() starts the
 * stub server through TestServer.get() and launches the activity with a launcher intent. It then
 * lets background work and main-looper messages run for SETTLE_MILLIS, and write() draws the
 * window's decor view into a PNG and lists its visible text. settle() and write() are public
 * static so other tests can reuse them in the same order: settle first, so the drawn tree already
 * holds loaded data.
 */
package com.prirerex.Android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirerex.Android.collectionview.CollectionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): boots MainApplication, launches CollectionActivity from the launcher
 * intent against the server stand-in, and writes what the screen shows to target/screen.png and
 * target/screen.txt. Surefire leaves it out of the plain test run; `-Dtest=ShowScreen` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {
    /**
     * The settle time in milliseconds comes from the show.settle system property (for example
     * -Dshow.settle=3000). Long.getLong falls back to 8000 when the property is absent or not a
     * number.
     */
    private static final long SETTLE_MILLIS = Long.getLong("show.settle", 8000);

    @Test
    public void show() throws Exception {
        // The server is started before the activity is built, so it is already listening for
        // anything the activity requests while it is being created.
        TestServer.get();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.prirerex.Android", CollectionActivity.class.getName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // decor view has a size by the time write() measures it.
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class, launcher).setup();
        settle(SETTLE_MILLIS);
        // The output folder is resolved against the working directory.
        write(controller.get().getWindow().getDecorView(), new File("target"));
    }

    /** Lets the background work finish and the main looper run what it posts. */
    public static void settle(long millis) throws InterruptedException {
        // Polls in wall-clock time. Each pass runs what is queued on the main looper, then sleeps
        // 50 ms so background threads can post more. With millis 0 the loop is skipped and only
        // the final idle runs.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void write(View root, File dir) throws Exception {
        dir.mkdirs();
        // Measures and lays out with exact specs at the root's current size, so views added while
        // settling are placed before drawing. A width or height of 0 makes Bitmap.createBitmap
        // throw IllegalArgumentException.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws. PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Written as UTF-8 so non-ASCII screen text keeps its characters.
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            texts(root, out);
        }
        System.out.println("Wrote " + new File(dir, "screen.png") + " and " + new File(dir, "screen.txt"));
    }

    /**
     * Walks the tree depth-first in child order and prints one line per non-empty TextView,
     * including subclasses such as buttons and edit fields. A view that is not VISIBLE is skipped
     * together with all of its descendants.
     */
    private static void texts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
