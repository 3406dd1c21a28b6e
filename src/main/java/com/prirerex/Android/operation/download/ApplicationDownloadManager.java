/*
 * Coordinates a stack of fragment-level download managers in which only the top one is active.
 * Lower managers get a blocker that cancels their downloads. The top manager's pending-download
 * signal drives a handler that blocks low-priority operations and pauses pin downloads while
 * downloads are pending, and undoes both when they stop. Separately, a non-empty set of pending
 * Glide views also blocks low-priority operations. Adding and removing managers must happen on the
 * main thread.
 */
package com.prirerex.Android.operation.download;

import android.view.View;

import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.operation.OperationManager;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.concurrent.CalledFromWrongThreadException;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationDownloadManager {
   /**
    * Only the manager on top has the handler attached to its signal; every manager below it
    * carries this class as a download blocker.
    */
   private final Stack<AbstractEntityDownloadManager> _fragmentDownloadManagers = new Stack<AbstractEntityDownloadManager>();
   private final ThreadUtils _threadUtils;
   private final PinManager _pinManager;
   private final OperationManager _operationManager;
   /**
    * Last value applied by the handler, so repeated identical values neither re-register the
    * blocker nor pause or resume pins again.
    */
   private boolean _cachingWindowHasPendingDownloads = false;

   /**
    * On a change to true it registers the handler itself as a low-priority blocker and pauses pin
    * downloads; on a change to false it unregisters and resumes. Using the handler as the blocker
    * key keeps it apart from the Glide-view blocker, which uses the manager.
    */
   private final Signal.Handler<Boolean> _cachingWindowHasDownloadsHandler = new Signal.Handler<Boolean>() {
      @Override
      public void onDispatch(Boolean hasDownloads) {
         synchronized (this) {
            if (_cachingWindowHasPendingDownloads != hasDownloads) {
               _cachingWindowHasPendingDownloads = hasDownloads;
               DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Caching window has pending article downloads: %b", _cachingWindowHasPendingDownloads);
               if (_cachingWindowHasPendingDownloads) {
                  _operationManager.registerBlockerOnLowPriorityOperations(_cachingWindowHasDownloadsHandler);
                  _pinManager.pauseDownloads();
               } else {
                  _operationManager.unregisterBlockerOnLowPriorityOperations(_cachingWindowHasDownloadsHandler);
                  _pinManager.resumeDownloads();
               }
            }
         }
      }
   };

   /**
    * Views still loading; the set is non-empty exactly while this manager is registered as a
    * low-priority blocker.
    */
   private final Set<View> _pendingGlideViews = new HashSet<View>();

   @Inject
   public ApplicationDownloadManager(ThreadUtils threadUtils,
                                     PinManager pinManager,
                                     OperationManager operationManager) {
      _threadUtils = threadUtils;
      _pinManager = pinManager;
      _operationManager = operationManager;
   }

   public void addFragmentDownloadManager(AbstractEntityDownloadManager manager) {
      // The stack is not guarded against concurrent access, so callers are limited to the main
      // thread.
      if (!_threadUtils.isMainThread()) {
         throw new CalledFromWrongThreadException("Must add fragment download managers on the main thread. Not thread safe.");
      }

      // The previous top is blocked with cancellation and its signal detached, so only the new top
      // drives the caching-window state.
      if (!_fragmentDownloadManagers.empty()) {
         AbstractEntityDownloadManager previousManager = _fragmentDownloadManagers.peek();
         DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Pausing fragment level download manager for entity %s", previousManager.getEntity().getId());
         previousManager.addDownloadBlocker(this, true);
         previousManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
      }

      DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Adding fragment level download manager for entity %s", manager.getEntity().getId());

      _fragmentDownloadManagers.push(manager);
      manager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);

      // The signal fires only on changes, so the current state is applied now. Example: a manager
      // that already has pending downloads might never dispatch true again.
      _cachingWindowHasDownloadsHandler.onDispatch(manager.hasPendingDownloads()); // In case the signal will never be fired in the future
   }

   public void removeFragmentDownloadManager(AbstractEntityDownloadManager manager) {
      if (!_threadUtils.isMainThread()) {
         throw new CalledFromWrongThreadException("Must remove fragment download managers on the main thread. Not thread safe.");
      }

      if (_fragmentDownloadManagers.empty()) {
         DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager when there are none to remove.");
      } else if (_fragmentDownloadManagers.peek() == manager) {
         _fragmentDownloadManagers.pop();
         manager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
         DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Removing fragment level download manager for entity %s", manager.getEntity().getId());
         if (!_fragmentDownloadManagers.empty()) {
            AbstractEntityDownloadManager previousManager = _fragmentDownloadManagers.peek();
            previousManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
            _cachingWindowHasDownloadsHandler.onDispatch(previousManager.hasPendingDownloads());
            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Resuming fragment level download manager for entity %s", previousManager.getEntity().getId());
            previousManager.removeDownloadBlocker(this);
         } else {
            // With an empty stack, false is applied so low-priority operations and pin downloads
            // resume.
            _cachingWindowHasDownloadsHandler.onDispatch(false);
         }
      } else if (_fragmentDownloadManagers.remove(manager)) {
         DpsLog.w(DpsLogCategory.ENTITY_DOWNLOAD, "Removed a download manager that was not at the top of the download manager stack.");
      } else {
         DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager that was not in the download manager stack.");
      }
   }

   public void registerPendingGlideView(View glideView) {
      synchronized (_pendingGlideViews) {
         // The blocker is registered only when the first view is added; a duplicate view makes add
         // return false and changes nothing. Example: adding A registers, adding B does not,
         // removing A does not, removing B unregisters.
         if (_pendingGlideViews.add(glideView) && _pendingGlideViews.size() == 1) {
            _operationManager.registerBlockerOnLowPriorityOperations(this);
         }
      }
   }

   public void unregisterPendingGlideView(View glideView) {
      synchronized (_pendingGlideViews) {
         // The blocker is unregistered only when the last view leaves; removing a view that was
         // never added does nothing.
         if (_pendingGlideViews.remove(glideView) && _pendingGlideViews.isEmpty()) {
            _operationManager.unregisterBlockerOnLowPriorityOperations(this);
         }
      }
   }
}
