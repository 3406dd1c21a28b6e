/*
 * Builds an article collection element through the app's EntityFactory and asks SocialShareService
 * for its share intent. The result is a chooser that wraps an ACTION_SEND intent and carries an
 * IntentSender callback. Firing that callback with a chosen component must broadcast to a receiver
 * registered for an action ending in the id passed to getShareIntent.
 */
package com.prirerex.Android.socialshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Looper;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.vo.ArticleDescriptor;

import java.util.ArrayList;
import java.util.List;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The share chooser carries the article's title and link, and the app the user picks is
 * broadcast to this package's receiver, as CollectionActivity registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareServiceTest {
    @Test
    public void pickedAppReachesTheShareReceiver() throws Exception {
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        EntityFactory factory = graph.get(EntityFactory.class);
        // The descriptor gives the article the title and share URL from which the share text is
        // built.
        ArticleDescriptor desc = new ArticleDescriptor();
        desc.selfHref = "/publication/pub1/article/intro;version=1";
        desc.entityId = "urn:pub1:article:intro";
        desc.name = "intro";
        desc.version = "1";
        desc.title = "Introduction";
        desc.socialShareUrl = "http://127.0.0.1/share/intro";
        Article article = factory.getOrCreateArticle(desc);
        // The element wraps the article, with null or zero for its other arguments.
        CollectionElement element = factory.createCollectionElement(null, article, 0, 0, null, null);

        Context context = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("social.analytics.r1"));

        Intent chooser = graph.get(SocialShareService.class).getShareIntent(context, element, "r1");
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is the title, one space, then the share URL.
        assertEquals("Introduction http://127.0.0.1/share/intro", share.getStringExtra(Intent.EXTRA_TEXT));

        ComponentName picked = new ComponentName("org.example.mail", "org.example.mail.Send");
        // The chooser's callback (its extra's name depends on the platform version).
        IntentSender callback = null;
        // The callback is found by type; if more than one extra held an IntentSender, the last one
        // seen would be used.
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                callback = (IntentSender) chooser.getExtras().get(key);
            }
        }
        // Fills in the chosen component as the chooser would after the user picks an app.
        callback.sendIntent(context, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked), null, null);
        // The broadcast is delivered through the main looper, so it reaches the receiver only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        // The broadcast is limited to this app's package and carries the picked component
        // unchanged.
        assertEquals(context.getPackageName(), received.get(0).getPackage());
        assertEquals(picked, received.get(0).getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT));
    }
}
