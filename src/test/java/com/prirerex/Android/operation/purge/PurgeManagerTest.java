package com.prirerex.Android.operation.purge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.prirerex.Android.FreshApplicationState;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.pinning.PinView;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.vo.SharedResourceDescriptor;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.utils.DatabaseUtils;

import java.io.File;
import java.io.FileOutputStream;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PurgeManagerTest {

    private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

    /**
     * A downloaded shared resource of the given size, last accessed at the given time.
     */
    private SharedResource downloaded(String name, int size, long accessedTime) throws Exception {
        SharedResourceDescriptor desc = new SharedResourceDescriptor();
        desc.selfHref = "/publication/pub/sharedresource/" + name;
        desc.entityId = "urn:pub:sharedresource:" + name;
        desc.name = name;
        SharedResource resource = _graph.get(EntityFactory.class).getOrCreateSharedResource(desc);
        resource.getRoot().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(resource.getRoot(), "data.bin"))) {
            out.write(new byte[size]);
        }
        OperationFactory operations = _graph.get(OperationFactory.class);
        UpdateAccessedTimeOperation update = operations.createUpdateAccessedTimeOperation(resource, accessedTime);
        update.start();
        update.waitForCompletion();
        return resource;
    }

    @Test
    public void diskFullPurgesLeastRecentlyAccessedUnblockedContent() throws Exception {
        PurgeManager purgeManager = _graph.get(PurgeManager.class);
        SharedResource blocked = downloaded("blocked", 1000, 1000L);
        SharedResource oldest = downloaded("oldest", 4000, 2000L);
        SharedResource recent = downloaded("recent", 1000, 3000L);
        purgeManager.registerPurgeBlocker(blocked, this, false);
        purgeManager.updatePurgeableSize(blocked);
        purgeManager.updatePurgeableSize(oldest);
        purgeManager.updatePurgeableSize(recent);

        // Frees half of the 6000 bytes: the oldest unblocked one is enough.
        purgeManager.onDiskFullFailure();

        for (int i = 0; i < 200 && oldest.getRoot().exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        assertFalse(oldest.getRoot().exists());
        assertTrue(blocked.getRoot().exists());
        assertTrue(recent.getRoot().exists());
    }

    /**
     * With little free space (as StatFs reports it) and the server stand-in stopped, opening an
     * article whose download then fails purges the article read earlier, now closed and not
     * pinned.
     */
    @Test
    public void failedDownloadWithLittleFreeSpacePurgesTheArticleReadEarlier() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        CollectionActivity activity = TestScreen.launchHome();
        final File welcome = read(activity, "welcome").getRoot();

        TestServer.stop();
        try {
            activity.navigateTo(Uri.parse("navto://article/report"));
            TestScreen.waitUntil("welcome purged", () -> !welcome.exists());
        } finally {
            TestServer.get();
        }
    }

    /**
     * The same after a restart: the article read in the earlier run goes, the article of the
     * collection pinned then stays. The restart is as close as Robolectric comes to one: the
     * activity is destroyed, the process-wide state is cleared as before each test
     * (FreshApplicationState) and the application builds its graph again (a new PurgeManager and
     * PinManager), on the same database and files.
     */
    @Test
    public void afterARestartAFailedDownloadPurgesTheArticleReadInTheEarlierRunButNotAPinnedOne() throws Exception {
        // "more" holds only the report and is for Premium readers (a pin that no entitlement holds
        // is dropped at the next start); the gallery is free.
        File data = TestServer.copyOfSample();
        File more = new File(data, "view/more/entity.json");
        TestServer.replace(more, ",\n    {\"type\": \"article\", \"name\": \"gallery\", \"cardTemplate\": \"wide\"}", "");
        TestServer.replace(more, "\"productIds\": []", "\"productIds\": [\"com.example.sample.premium\"]");
        TestServer.replace(new File(data, "article/gallery/entity.json"), "protected", "free");
        TestServer.serve(data);
        try {
            ActivityController<CollectionActivity> earlierRun = Robolectric.buildActivity(CollectionActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            TestScreen.waitForFocus(earlierRun.get(), "home");
            AuthenticationModel authenticationModel = _graph.get(AuthenticationModel.class);
            authenticationModel.signIn("reader@example.com", "reader-password");
            TestScreen.waitUntil("signed in", authenticationModel::isSignedIn);
            earlierRun.get().navigateTo(Uri.parse("navto://collection/more"));
            final FilteredCollection pinned = (FilteredCollection) TestScreen.waitForFocus(earlierRun.get(), "more")
                    .getCollectionElementInFocus().getContentElement();
            final View screen = earlierRun.get().getWindow().getDecorView();
            TestScreen.waitUntil("the toolbar's pin button", () -> TestScreen.findShown(screen, PinView.class) != null);
            TestScreen.findShown(screen, PinView.class).performClick();
            TestScreen.waitUntil("more pinned", () -> pinned.isPinStateSet(FilteredCollection.PinState.PINNED) && pinned.isEntitled());
            File report = _graph.get(DatabaseUtils.class).getLatestArticleByName("report").getRoot();
            // Read after the report's download: a purge that missed the pin would take the report
            // first and stop before the welcome article.
            earlierRun.get().navigateTo(Uri.parse("navto://collection/home"));
            final File welcome = read(earlierRun.get(), "welcome").getRoot();
            earlierRun.pause().stop().destroy();
            new FreshApplicationState().onSetupApplicationState();
            MainApplication.getApplication().onCreate();

            CollectionActivity activity = TestScreen.launchHome();
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
            TestServer.stop();
            activity.navigateTo(Uri.parse("navto://article/gallery"));
            TestScreen.waitUntil("welcome purged", () -> !welcome.exists());
            assertTrue(report.exists());
        } finally {
            TestServer.serve(TestServer.SAMPLE);
        }
    }

    /** Opens the article from home, waits for its files and goes back to home. */
    private static Article read(CollectionActivity activity, String name) throws Exception {
        activity.navigateTo(Uri.parse("navto://article/" + name));
        final Article article = (Article) TestScreen.waitForFocus(activity, name).getCollectionElementInFocus().getContentElement();
        TestScreen.waitUntil(name + " downloaded", article::isInstalled);
        activity.onBackPressed();
        TestScreen.waitForFocus(activity, "home");
        return article;
    }
}
