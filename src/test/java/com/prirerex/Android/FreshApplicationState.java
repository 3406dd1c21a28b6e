package com.prirerex.Android;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric makes a new MainApplication for every test in one process, where a device makes one
 * per process. Before each test's application is made, this clears the process-wide state the
 * previous one left: the database helper's one-instance count, the cached publication and the
 * data access objects the model classes keep for the previous test's database.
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
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            ((AtomicInteger) field(loader, "com.prirerex.Android.persistence.ApplicationOpenHelper", "_instanceCount").get(null)).set(0);
            field(loader, "com.prirerex.Android.MainApplication", "_publication").set(null, null);
            for (String owner : DAO_OWNERS) {
                field(loader, "com.prirerex.Android." + owner, "_dao").set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(ClassLoader loader, String className, String name) throws ReflectiveOperationException {
        Field field = Class.forName(className, false, loader).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
