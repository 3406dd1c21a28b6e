/*
 * Base for per-entity download managers. It tracks whether downloads are pending and publishes
 * each change of that flag through a Boolean signal. Subclasses supply the entity and the blocker
 * handling that pauses or resumes their downloads.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.model.Entity;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;

public abstract class AbstractEntityDownloadManager {
   private boolean _hasPendingDownloads = false;

   private final SignalFactory.SignalImpl<Boolean> _hasDownloadsSignal;

   protected AbstractEntityDownloadManager(SignalFactory signalFactory) {
      _hasDownloadsSignal = signalFactory.createSignal();
   }

   public Signal<Boolean> getHasDownloadsSignal() {
      return _hasDownloadsSignal;
   }

   /**
    * Dispatches only on an actual change, so setting the same value twice sends nothing; a new
    * listener must read hasPendingDownloads for the current state.
    */
   protected synchronized void setHasPendingDownloads(boolean hasPendingDownloads) {
      if (_hasPendingDownloads != hasPendingDownloads) {
         _hasPendingDownloads = hasPendingDownloads;
         _hasDownloadsSignal.dispatch(_hasPendingDownloads);
      }
   }

   synchronized boolean hasPendingDownloads() {
      return _hasPendingDownloads;
   }

   abstract Entity getEntity();

   abstract void addDownloadBlocker(Object obj, boolean shouldCancel);

   abstract void removeDownloadBlocker(Object obj);
}
