/*
 * Checks under Robolectric that the acknowledgement screen shows its bundled HTML as plain text.
 * The activity is built and set up, and its text view must hold a known license line with no raw
 * list tag left in it.
 */
package com.prirerex.Android.library.settings;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.prirerex.Android.R;
import com.prirerex.Android.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcknowledgementActivityTest {
    @Test
    public void showsAcknowledgementTextFromRawHtml() throws Exception {
        TestServer.get();
        AcknowledgementActivity activity = Robolectric.buildActivity(AcknowledgementActivity.class).setup().get();

        String text = ((TextView) activity.findViewById(R.id.text_view)).getText().toString();
        // Both checks must pass: the license line is present and no "<li>" survived, so the HTML
        // was rendered rather than shown as source.
        assertTrue(text, text.contains("Apache Cordova, Apache License 2.0") && !text.contains("<li>"));
    }
}
