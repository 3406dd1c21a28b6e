/*
 * Shows one centered line of text under the proofing notification's title and holds no other
 * state.
 */
package com.prirerex.Android.proofing;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.prirerex.Android.R;
import com.prirerex.Android.utils.DpsActivity;

/**
 * Opened from ProofingService's notification: tells that the device is open to proofing
 * connections.
 */
public class ProofingActivity extends DpsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.proofing_notification_title);
        TextView text = new TextView(this);
        // setContentView with a bare view makes it fill the content area, so centering the gravity
        // puts the text mid-screen.
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText(R.string.proofing_notification_subtext);
        setContentView(text);
    }
}
