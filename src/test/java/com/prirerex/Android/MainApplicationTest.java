/*
 * Runs under Robolectric and checks that the started application has its object graph and reads
 * the project id "sample" from its settings. It also checks that the publication reference has the
 * entity id "urn:sample", is cached, and is in the end written to the database. TestServer.get()
 * is called once, before the class's tests.
 */
package com.prirerex.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.joins.UnversionedReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void startStoresThePublicationUnderItsProjectUrn() throws Exception {
        MainApplication application = MainApplication.getApplication();
        assertNotNull("onCreate ran to the end", application.getApplicationGraph());
        String projectId = application.getApplicationGraph().get(SettingsService.class).getProjectId();
        assertEquals("sample", projectId);

        final UnversionedReference<Publication> publication = MainApplication.getPublication();
        assertEquals("urn:sample", publication.getEntityId());
        // A second call gives back the same instance, so the reference is cached rather than built
        // again.
        assertSame(publication, MainApplication.getPublication());

        // The row may not exist yet when getPublication returns, so the test polls until it does.
        TestScreen.waitUntil("the publication stored", new TestScreen.Condition() {
            @Override
            public boolean holds() throws Exception {
                synchronized (UnversionedReference.DATABASE_LOCK) {
                    return UnversionedReference.getDao().queryForId("urn:sample") != null;
                }
            }
        });
    }
}
