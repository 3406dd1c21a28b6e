package com.prirerex.Android.collectionview.paywall;

import android.app.Activity;
import android.widget.Toast;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.ArticleEvents;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeToast;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.controller.CollectionScrollPositionManager;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ArticleScrollPosition;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.ScrollPosition;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Records article view time and registers a view with Entitlements when
 * an article page has been displayed long enough.
 *
 */
public class MeteringDwellManager {
   /**
    * Dwell length in seconds, as the runnable waits with TimeUnit.SECONDS. It is 25 on tablets and
    * 15 on phones when the setting is absent.
    */
   private final int _dwellTime;
   private CollectionElement _focusElement = null;
   private final Set<CollectionElement> _dwellableElements = new HashSet<>();
   /**
    * Non-null only while a dwell is pending. One countDown ends the background wait early, which
    * the runnable reads as a stopped dwell.
    */
   private CountDownLatch _dwellLatch = null;
   private long _analyticsDwellTimestamp = 0;
   private ContentElement _analyticsCachedContent = null;
   /**
    * Set when a dwell runnable is queued and cleared when that runnable starts. While it is set, a
    * second restart does not queue another runnable.
    */
   private final AtomicBoolean _dwellRequested = new AtomicBoolean(false);
   private boolean _isFragmentStopped = false;
   private CollectionScrollPosition _scrollPosition = null;
   private final CollectionScrollPositionManager _scrollPositionManager;
   private final CollectionContext _context;

   @Inject BackgroundExecutor _executor;
   @Inject EntitlementService _entitlementService;
   @Inject DeviceUtils _deviceUtils;
   @Inject SettingsService _settingsService;
   @Inject ThreadUtils _threadUtils;
   @Inject ArticleEvents _articleEvents;
   @Inject ChromeCustomization _chromeCustomization;
   @Inject FontUtils _fontUtils;

   public MeteringDwellManager(
      CollectionContext context,
      CollectionScrollPositionManager scrollPositionManager) {

      // Injection has to come first, because the settings lookup below uses the injected
      // _settingsService.
      MainApplication.getApplication().getApplicationGraph().inject(this);

      // Read dwell settings.
      boolean isTablet = MainApplication.isTablet();
      String settingName = isTablet ? "MeteringDwell/Tablet" : "MeteringDwell/Phone";
      Integer setting = _settingsService.getInteger(settingName);
      if (setting == null)
         _dwellTime = isTablet ? 25 : 15;
      else
         _dwellTime = setting;

      // Set up initial variables & event handlers.
      _scrollPositionManager = scrollPositionManager;
      _scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
      _scrollPosition = _scrollPositionManager.getScrollPosition();

      _context = context;
      // Starts stopped when the hosting activity is already stopped, so no dwell begins until the
      // started signal arrives.
      _isFragmentStopped = _context.getActivity() instanceof DpsActivity && _context.getActivity().isActivityStopped();

      _context.getFragment().getStoppedSignal().add(_fragmentStoppedHandler);
      _context.getFragment().getStartedSignal().add(_fragmentStartedHandler);
   }

   /**
    * Always cancels the current dwell first. A new one starts only if the fragment is running and the
    * focus element is registered as dwellable; a pending request reuses its queued runnable. A null
    * focus never dwells, because null is never added to the set.
    */
   private synchronized void restartDwell() {
      stopDwell();

      if (!_isFragmentStopped && _dwellableElements.contains(_focusElement)) {
         // A count of one lets a single stopDwell call end the wait.
         _dwellLatch = new CountDownLatch(1);

         // Queue up a dwell! (NOTE: We only *wait* in the background thread.)
         if (!_dwellRequested.getAndSet(true))
            _executor.execute(_dwellRunnable);

         // Listen for article page changes of articles that are not smooth-scrolling.
         ContentElement content = _focusElement.getContentElement();
         // Only paged articles restart the dwell on page change. Smooth-scrolling articles dwell
         // once per focus.
         if (content instanceof Article && !((Article) content).isSmoothscrolling())
            _focusElement.getChangedSignal().add(_articlePageChangedHandler);

         if (_entitlementService.shouldShowMeteringToast()) {
            // The toast must be shown on the UI thread.
            _threadUtils.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  ChromeToast.show(MainApplication.getAppContext(), String.format(MainApplication.getAppContext().getResources().getString(R.string.paywall_metering_toast), _deviceUtils.getApplicationLabel()), Toast.LENGTH_LONG, _chromeCustomization);
               }
            });
         }
      }
   }

   /**
    * Safe to call repeatedly. Releasing the latch makes the waiting runnable see a count of zero
    * and log a partial dwell.
    */
   private synchronized void stopDwell() {
      if (_dwellLatch != null) {
         DpsLog.v(DpsLogCategory.METERING, "Stopping dwell");
         _dwellLatch.countDown();
         _dwellLatch = null;
      }
   }

   /**
    * Detaches the page handler from the old focus first, so only the current focus element can
    * restart the dwell.
    */
   private synchronized void updateFocusIndex(int newFocusIndex) {
      if (_focusElement != null) {
         _focusElement.getChangedSignal().remove(_articlePageChangedHandler);
         _focusElement = null;
      }

      // NOTE: If the scroll position hasn't been updated with the latest viewable elements,
      // we may have a viewable index whose element is null. We control this by checking whether
      // the viewable elements in the scroll position have changed when handling updates.
      CollectionElement viewableElement = _scrollPosition.getElementAtViewableIndex(newFocusIndex);
      if (viewableElement != null) {
         _focusElement = viewableElement;
         restartDwell();
      }
   }

   /**
    * Rejects null. Only articles that are unentitled, in an unentitled collection and previewable
    * are metered. A duplicate registration returns false from add and does not restart the dwell.
    */
   public synchronized void registerDisplayedElement(CollectionElement element) {
      if (element == null)
         throw new IllegalArgumentException("Cannot register null element.");

      // The focus is resolved lazily on the first registration.
      if (_focusElement == null)
         updateFocusIndex(_scrollPosition.getFocusIndex());

      ContentElement content = element.getContentElement();
      if (content instanceof Article) {
         Article article = (Article)content;

         // Only meter if the collection is not entitled and the article both is NOT entitled and can be previewed.
         final boolean meter = !element.getCollection().isEntitled() && !article.isEntitled() && article.canPreview();
         if (meter && _dwellableElements.add(element)) {
            DpsLog.v(DpsLogCategory.METERING, "Registered dwellable content element %s", article.getId());

            if (_focusElement == element)
               restartDwell();
         }
      }
   }

   public synchronized void unregisterDisplayedElement(CollectionElement element) {
      if (element == null)
         throw new IllegalArgumentException("Cannot unregister null element.");

      // Only a dwellable element can stop the dwell, and only while it has focus.
      if (_dwellableElements.remove(element)) {
         DpsLog.v(DpsLogCategory.METERING, "Unregistered dwellable content element %s", element.getContentElement().getId());

         if (_focusElement == element)
            stopDwell();
      }
   }

   private Runnable _dwellRunnable = new Runnable() {
      @Override
      public void run() {
         // Initialize dwell variables.
         CountDownLatch dwellLatch = null;
         // The latch and start data are captured under the lock. The wait below runs outside it,
         // so the synchronized methods can still stop the dwell meanwhile.
         synchronized (MeteringDwellManager.this) {
            if (_dwellRequested.getAndSet(false)) {
               dwellLatch = _dwellLatch;

               _analyticsDwellTimestamp = System.currentTimeMillis();
               _analyticsCachedContent = _focusElement == null ? null : _focusElement.getContentElement();
            }
         }

         // If a dwell was requested, we'll wait.
         if (dwellLatch != null) {
            DpsLog.v(DpsLogCategory.METERING, "Starting new dwell.");
            try {
               // NOTE: If the wait times out, the dwell has completed.
               dwellLatch.await(_dwellTime, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
               DpsLog.e(DpsLogCategory.METERING, "Dwell timer interrupted. We should decrement the latch instead.");
               return;
            }

            // If the dwell was stopped before the timeout...
            if (dwellLatch.getCount() == 0) {

               // Track the partial dwell for analytics.
               if((_analyticsCachedContent != null) && (_analyticsCachedContent instanceof Article)){
                  Article article = (Article)_analyticsCachedContent;
                  if(article.canPreview()){
                     // Measured partial dwell, for example 7250 ms gives 7.25 seconds.
                     long dwellTimeMillis = System.currentTimeMillis() - _analyticsDwellTimestamp;
                     double dwellTimeSeconds = dwellTimeMillis / 1000.0;
                     _articleEvents.trackPreview(_analyticsCachedContent, dwellTimeSeconds);
                  }
               }

               DpsLog.v(DpsLogCategory.METERING, "Stopped dwell");
            }

            // Otherwise, register content to be marked as viewed.
            else {
               Article article = null;
               // The focus may have changed during the wait, so it is checked again under the lock
               // before the view is registered.
               synchronized (MeteringDwellManager.this) {
                  // Check that the content is still valid.
                  ContentElement content = _focusElement == null ? null : _focusElement.getContentElement();
                  if (_dwellableElements.contains(_focusElement) && content instanceof Article)
                     article = (Article)content;
               }

               // It is now safe to register content.
               if (article != null && article.canPreview()) {
                  DpsLog.d(DpsLogCategory.METERING, "Dwell completed for article %s", article.getId());
                  _entitlementService.registerArticleViewed(article);
                  // A completed dwell is reported as the configured _dwellTime, not as measured
                  // time.
                  _articleEvents.trackPreview(article, _dwellTime);
               }
            }
         }
      }
   };

   private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
      @Override
      public void onDispatch(PropertyChange<CollectionScrollPositionManager> collectionScrollPositionManager) {
         if ("scrollPosition".equals(collectionScrollPositionManager.getPropertyName())) {
            CollectionScrollPosition oldValue = (CollectionScrollPosition)collectionScrollPositionManager.getOldValue();
            // Viewable element lists are compared by reference, so any new list instance
            // re-resolves the focus.
            _scrollPosition = (CollectionScrollPosition)collectionScrollPositionManager.getNewValue();

            // Check the scroll position. Only update the focus if something important changed.
            if (oldValue.getFocusIndex() != _scrollPosition.getFocusIndex() || oldValue.getViewableElements() != _scrollPosition.getViewableElements())
               updateFocusIndex(_scrollPosition.getFocusIndex());
         }
      }
   };

   private final Signal.Handler<List<PropertyChange<CollectionElement>>> _articlePageChangedHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
      @Override
      public void onDispatch(List<PropertyChange<CollectionElement>> collectionElementChangeEvent) {
         for (PropertyChange<CollectionElement> changeEvent : collectionElementChangeEvent) {
            if ("scrollPosition".equals(changeEvent.getPropertyName())) {
               ScrollPosition oldValue = (ScrollPosition)changeEvent.getOldValue();
               ScrollPosition newValue = (ScrollPosition)changeEvent.getNewValue();

               // Restarts only when the article page index changes, or when the first article
               // scroll position arrives.
               if (newValue instanceof ArticleScrollPosition)
                  if (!(oldValue instanceof ArticleScrollPosition) || (((ArticleScrollPosition) oldValue).getFocusIndex() != ((ArticleScrollPosition)newValue).getFocusIndex()))
                     restartDwell();
            }
         }
      }
   };

   private final Signal.Handler<Void> _fragmentStoppedHandler = new Signal.Handler<Void>() {
      @Override
      public void onDispatch(Void data) {
         Activity activity = _context.getActivity();

         // Unless the activity is only changing configurations (e.g. orientation change), stop the dwell timer.
         if (!activity.isChangingConfigurations()) {
            _isFragmentStopped = true;
            stopDwell();

            // If the activity is finishing, we need to remove all handlers and clean up.
            if (activity.isFinishing()) {
               // Once the activity is finishing, every handler added by this class is removed so
               // the manager no longer receives signals.
               _context.getFragment().getStoppedSignal().remove(_fragmentStoppedHandler);
               _context.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
               _scrollPositionManager.getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);

               if (_focusElement != null)
                  _focusElement.getChangedSignal().remove(_articlePageChangedHandler);
            }
         }
      }
   };

   private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>() {
      @Override
      public void onDispatch(Void data) {
         // Mirrors the stopped handler: configuration changes do not restart the dwell.
         if (!_context.getActivity().isChangingConfigurations()) {
            _isFragmentStopped = false;
            restartDwell();
         }
      }
   };

}
