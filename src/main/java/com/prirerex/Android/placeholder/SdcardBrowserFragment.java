/*
 * An otherwise empty support-library fragment that holds a New Relic trace and reports its own
 * start and stop to the agent's ApplicationStateMonitor.
 */
package com.prirerex.Android.placeholder;

import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class SdcardBrowserFragment extends Fragment implements TraceFieldInterface
{
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace)
    {
        _nr_trace = trace;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each onStart reports activityStarted, paired with the activityStopped call in onStop
        // below.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
