/*
 * Marks content whose playback is controlled through an IPlayable delegate.
 */
package com.prirerex.Android.content;

import com.prirerex.Android.content.delegates.IPlayable;

public interface IPlayableContent {
    IPlayable getPlayDelegate();
}
