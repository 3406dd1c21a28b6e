package com.prirerex.Android.preflightview;

/**
 * Runnable that shows the project view of the fragment.
 */
class ShowProjectViewRunnable implements Runnable
{
    /**
     * Holds a strong reference to the fragment until the runnable is run or discarded.
     */
    final PreflightProjectsFragment _fragment;

    ShowProjectViewRunnable(PreflightProjectsFragment fragment)
    {
        _fragment = fragment;
    }

    @Override
    public void run()
    {
        _fragment.showProjectView();
    }
}
