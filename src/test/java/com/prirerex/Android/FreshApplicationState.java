package com.prirerex.Android;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric makes a new MainApplication for every test in one process, where a device makes one
 * per process. Before each test's application is made, this clears the process-wide state the
 * previous one left: the database helper's one-instance count, the cached publication, the data
 * access objects the model classes keep for the previous test's database, Glide (made on the
 * previous application's context), Firebase's default app with its token store, and what the
 * previous test's background work posted to the main looper.
 */
public class FreshApplicationState implements TestEnvironmentLifecyclePlugin {
    private static final String[] DAO_OWNERS = {"model.FilteredCollectionData", "model.PagedChunk",
            "model.preflight.MasterAccount", "model.SharedResource", "model.Banner", "model.CardTemplate",
            "model.Publication", "model.Collection", "model.Layout", "model.joins.CollectionElement",
            "model.joins.ArticleSharedResource", "model.joins.LayoutCardTemplate",
            "model.joins.DynamicBannerSharedResource", "model.joins.UnversionedReference", "model.DynamicBanner",
            "model.Article", "entitlement.Entitlement"};

    @Override
    public void onSetupApplicationState() {
        try {
            awaitBackgroundWork();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            ((AtomicInteger) field(loader, "com.prirerex.Android.persistence.ApplicationOpenHelper", "_instanceCount").get(null)).set(0);
            field(loader, "com.prirerex.Android.MainApplication", "_publication").set(null, null);
            for (String owner : DAO_OWNERS) {
                field(loader, "com.prirerex.Android." + owner, "_dao").set(null, null);
            }
            field(loader, "com.bumptech.glide.Glide", "glide").set(null, null);
            // Firebase keeps the default app, and Instance ID its token store on the first app's context.
            // Loading FirebaseApp needs the main looper, which exists once a test has run in this sandbox.
            if (Class.forName("android.os.Looper", true, loader).getMethod("getMainLooper").invoke(null) != null) {
                Class.forName("com.google.firebase.FirebaseApp", true, loader).getMethod("clearInstancesForTest").invoke(null);
                // What the previous test's background work posted after its loopers were reset is dropped.
                Class.forName("org.robolectric.shadows.ShadowPausedLooper", true, loader).getMethod("resetLoopers").invoke(null);
            }
            for (Field store : Class.forName("com.google.firebase.iid.FirebaseInstanceId", false, loader).getDeclaredFields()) {
                if (Modifier.isStatic(store.getModifiers()) && store.getType().getName().startsWith("com.google.firebase.iid.")) {
                    store.setAccessible(true);
                    store.set(null, null);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits (10 s at most) until no thread runs the previous application's code, which would
     * otherwise set the cleared state again from the previous test's data.
     */
    private static void awaitBackgroundWork() throws InterruptedException {
        for (int i = 0; i < 200 && runsApplicationCode(); i++) {
            Thread.sleep(50);
        }
    }

    private static boolean runsApplicationCode() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() != Thread.currentThread() && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.prirerex.Android.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static Field field(ClassLoader loader, String className, String name) throws ReflectiveOperationException {
        Field field = Class.forName(className, false, loader).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
