package com.prirerex.Android.operation.purge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.vo.SharedResourceDescriptor;
import com.prirerex.Android.operation.OperationFactory;

import java.io.File;
import java.io.FileOutputStream;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
