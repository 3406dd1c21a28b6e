/*
 * Turns overlay actions from the article model into Runnables. createTaskForAction dispatches on
 * the action's type and recurses into groups. A parallel group submits its children to the
 * BackgroundExecutor and waits for all of them, while a sequence group runs its children one after
 * another on the calling thread. Leaf tasks sleep, open a link on the UI thread, or hand an action
 * to a target overlay view through a delegate. Cancellation travels as CancellationException:
 * interrupts and delegate cancels are turned into it, and group tasks catch it to end their loops.
 */
package com.prirerex.Android.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.articlemodel.BaseOverlayAction;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.OpenLinkAction;
import com.prirerex.Android.articlemodel.OverlayAction;
import com.prirerex.Android.articlemodel.OverlayActionGroup;
import com.prirerex.Android.articlemodel.SleepOverlayAction;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.NavigationController;
import com.prirerex.Android.content.overlays.ButtonOverlayView;
import com.prirerex.Android.content.overlays.IOverlayView;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OverlayActionTasks {

  /**
   * Logs and returns null for a null action, an unlisted type, or a group whose type is neither
   * PARALLEL nor SEQUENCE. forGroup is true only for children of a group, and it decides whether a
   * SimpleActionTask waits on its target.
   */
  private static Runnable internalCreateTaskForAction(CollectionContext context,
                                                      BaseOverlayAction action,
                                                      IOverlayView sender,
                                                      String overlayId,
                                                      OnEventOverlayBinding.Type event,
                                                      boolean forGroup) {
    Runnable runnable = null;

    if (action instanceof OverlayActionGroup) {
      OverlayActionGroup group = (OverlayActionGroup) action;

      if (group.type == OverlayActionGroup.Type.PARALLEL) {
        // A one-element parallel group is unwrapped to its single child with forGroup passed
        // through, so nothing is sent to the executor. Any other size builds a ParallelActionTask.
        if (group.actions != null && group.actions.size() == 1) {
          // no need to run a concurrent thread if there is only one action.
          BaseOverlayAction singleAction = group.actions.get(0);

          runnable = internalCreateTaskForAction(context, singleAction, sender, overlayId, event, forGroup);
        }
        else {
          runnable = new ParallelActionTask(context, group, sender, overlayId, event);
        }
      }
      else if (group.type == OverlayActionGroup.Type.SEQUENCE) {
        runnable = new SequenceActionTask(context, group, sender, overlayId, event);
      }
    }
    else if (action instanceof SleepOverlayAction) {
      SleepOverlayAction sleepAction = (SleepOverlayAction) action;
      // A loopCount of zero or below counts as one pass. For example, timeInMs 200 with loopCount
      // 3 sleeps 600 ms, and with loopCount 0 it sleeps 200 ms.
      int loopCount = sleepAction.loopCount > 0 ? sleepAction.loopCount : 1;
      int sleepTime = sleepAction.timeInMs * loopCount;
      runnable = new SleepActionTask(sleepTime);
    }
    else if (action instanceof OpenLinkAction) {
      runnable = new OpenLinkActionTask(
        (OpenLinkAction) action,
        sender,
        overlayId,
        context.getNavigationController()
      );
    }
    else if (action instanceof OverlayAction) {
      // The binding service comes from the context so the task can look up its target overlay by
      // id when it runs.
      runnable = new SimpleActionTask((OverlayAction) action, sender, event, context.getOverlayBindingActionService(), forGroup);
    }

    if (runnable == null) {
      DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", action != null ? action.getClass().getName() : "null");
    }

    return runnable;
  }

  /**
   * Entry point for a top-level action, so forGroup is false and a SimpleActionTask at this level
   * does not wait for its target to finish.
   */
  public static Runnable createTaskForAction(CollectionContext context, BaseOverlayAction action, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type event) {
    return internalCreateTaskForAction(context, action, sender, overlayId, event, false);
  }

  public static class ParallelActionTask implements Runnable {
    @Inject BackgroundExecutor _backgroundExecutor;

    /**
     * Child runnables are built once in the constructor, and unsupported children are dropped, so
     * this list can be shorter than the group's action list.
     */
    private final List<Runnable>       _tasks = new ArrayList<>();
    private final OverlayActionGroup   _group;

    ParallelActionTask(
      CollectionContext context,
      OverlayActionGroup group,
      IOverlayView sender,
      String overlayId,
      OnEventOverlayBinding.Type event) {

      // Injection comes first because runActions uses _backgroundExecutor.
      MainApplication.getApplication().getApplicationGraph().inject(this);

      _group = group;

      for (BaseOverlayAction action : _group.actions) {
        // Children are built with forGroup true, so each simple action blocks its executor thread
        // until the target reports done.
        Runnable runnable = internalCreateTaskForAction(context, action, sender, overlayId, event, true);

        if (runnable != null) {
          _tasks.add(runnable);
        }
      }
    }

    @Override
    public void run() {
      if (!_tasks.isEmpty()) {
        try {
          // A negative loopCount repeats rounds until a child cancels or this thread is
          // interrupted, and zero runs nothing. For example, 3 runs all children together three
          // times, and each round starts only after the previous one has fully finished.
          if (_group.loopCount < 0) {
            while (true) {
              runActions();
            }
          }
          else {
            int loopCount = _group.loopCount;
            while (loopCount > 0) {
              runActions();
              loopCount--;
            }
          }
        }
        catch (CancellationException ignored) {
          // we can safely exit here because we want to cancel the thread
        }
      }

      // Logged even when the group had no runnable children.
      DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
    }

    /**
     * Returns once every submitted task has finished; a CancellationException from any of them, or
     * an interrupt while waiting, is rethrown here as a CancellationException.
     */
    private void runActions() throws CancellationException {
      // There is one count per child, and each wrapper counts down in finally, so the latch
      // reaches zero even when a child throws.
      final CountDownLatch finished = new CountDownLatch(_tasks.size());
      final AtomicBoolean canceled = new AtomicBoolean(false);
      for (final Runnable task : _tasks) {
        _backgroundExecutor.execute(new Runnable() {
          @Override
          public void run() {
            try {
              task.run();
            }
            catch (CancellationException e) {
              // The exception is recorded instead of rethrown, since it would otherwise end on the
              // executor thread. It is raised on this thread only after every child has finished.
              canceled.set(true);
            }
            finally {
              finished.countDown();
            }
          }
        });
      }
      try {
        finished.await();
      }
      catch (InterruptedException ignored) {
        // An interrupt stops the wait at once, and the children already submitted are not waited
        // for.
        throw new CancellationException();
      }
      if (canceled.get()) {
        throw new CancellationException();
      }
    }
  }

  private static class SequenceActionTask implements Runnable {
    private final List<Runnable>       _tasks = new ArrayList<>();
    private final OverlayActionGroup   _group;

    SequenceActionTask(
      CollectionContext context,
      OverlayActionGroup group,
      IOverlayView sender,
      String overlayId,
      OnEventOverlayBinding.Type event) {

      _group = group;

      // Children are built with forGroup true, so each simple action finishes before the next one
      // starts, which is what makes the order hold.
      for (BaseOverlayAction action : _group.actions) {
        Runnable runnable = internalCreateTaskForAction(context, action, sender, overlayId, event, true);

        if (runnable != null) {
          _tasks.add(runnable);
        }
      }
    }

    @Override
    public void run() {
      if (!_tasks.isEmpty()) {
        try {
          // The loop rules match the parallel group, but each pass runs the children in list order
          // on this thread.
          if (_group.loopCount < 0) {
            while (true) {
              runActions();
            }
          }
          else {
            int loopCount = _group.loopCount;
            while (loopCount > 0) {
              runActions();
              loopCount--;
            }
          }
        }
        catch (CancellationException ignored) {
          // we can safely exit here because we want to cancel the thread
        }
      }

      DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
    }

    /**
     * A CancellationException from any child is not caught here. It skips the rest of this pass
     * and all later passes, and run catches it.
     */
    private void runActions() throws CancellationException {
      for (Runnable task : _tasks) {
        task.run();
      }
    }
  }

  public static class OpenLinkActionTask implements Runnable {
    @Inject FileUtils              _fileUtils;
    @Inject ThreadUtils            _threadUtils;
    @Inject SharedResourceUtils    _sharedResourceUtils;

    private final Uri                  _uri;
    private final boolean              _openInApp;
    private final boolean              _requestConfirmation;
    private final NavigationController _navController;
    private final IOverlayView         _sender;
    private final String               _overlayId;

    OpenLinkActionTask(OpenLinkAction action, IOverlayView sender, String overlayId, NavigationController navController) {
      // Injection has to happen before the relative-link branch, which calls _fileUtils and
      // _sharedResourceUtils.
      MainApplication.getApplication().getApplicationGraph().inject(this);

      if (action.uri != null && action.uri.getScheme() == null) {
        // relative url: resolve it against the HTMLResources folder of the content
        final DynamicContentContext contentContext = sender.getContentContext();

        final File htmlRoot = _fileUtils.appendPathToFile(
          contentContext.getDynamicContent().getRoot().getParentFile(),
          "HTMLResources");
        final String origHtmlResourcePath = action.uri.getPath();
        final String htmlResourcePath = origHtmlResourcePath.replaceFirst("HTMLResources", "file://" + htmlRoot.getAbsolutePath());

        _uri = _sharedResourceUtils.convertSharedResourceUri(
          contentContext.getDynamicContent(),
          contentContext.getSharedResources(), 
          Uri.parse(htmlResourcePath));
      }
      else {
        // URIs that already have a scheme are kept unchanged.
        _uri = action.uri;
      }

      _sender = sender;
      _navController = navController;
      _openInApp = action.openInApp;
      _requestConfirmation = action.requestConfirmation;
      _overlayId = overlayId;
    }

    @Override
    public void run() {
      // Tracking, navigation and the confirmation dialog are all handled inside
      // ThreadUtils.runOnUiThread.
      _threadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The scheme is compared without regard to case: navto and goto use in-app navigation,
          // and every other scheme, including file URIs from relative links, goes through openUri.
          String scheme = _uri.getScheme();
          if (scheme == null) {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
          }
          else if (scheme.equalsIgnoreCase("navto")) {
            ((ButtonOverlayView)_sender).getTracker().trackUrlClick(
              _uri.toString(),
              AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
            _navController.handleNavToUri(_uri);
          }
          else if (scheme.equalsIgnoreCase("goto")) {
            ((ButtonOverlayView)_sender).getTracker().trackUrlClick(
              _uri.toString(),
              AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
            _navController.handleGoToUri(_uri);
          }
          else {
            // Only HTTP links are tracked as in-device-browser clicks; other external schemes open
            // without tracking.
            if (UriUtils.isHttpUri(_uri)) {
              ((ButtonOverlayView)_sender).getTracker().trackUrlClick(
                _uri.toString(),
                AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER);
            }

            // warn user when opening links out of the app.
            if (!_openInApp && _requestConfirmation) {
              // Confirmation is asked only for links that leave the app. If there is no current
              // activity, the link is neither confirmed nor opened.
              Activity activity = MainApplication.getCurrentActivity();

              if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.openExternalLinkDialogTitle);
                builder.setMessage(R.string.openExternalLinkDialogBody);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                    openUri();
                  }
                });

                // No listener is set for "no", so that answer just closes the dialog without
                // opening the link.
                builder.setNegativeButton(R.string.no, null);

                AlertDialog dialog = builder.create();
                dialog.show();
              }
              else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
              }
            }
            else {
              openUri();
            }
          }
        }
      });
    }

    private void openUri() {
      // _openInApp is passed along so NavigationController decides between an in-app and an
      // external viewer.
      _navController.handleUri(_sender.getContentContext(), _uri, _openInApp);
    }
  }

  private static class SleepActionTask implements Runnable {
    private int _timeInMs;

    SleepActionTask(int timeInMs) {
      _timeInMs = timeInMs;
    }

    @Override
    public void run() {
      try {
        // An interrupt becomes a CancellationException, so an enclosing group ends its loop
        // instead of moving on to the next action.
        Thread.sleep(_timeInMs);
      }
      catch (InterruptedException ignored) {
        // the thread was interrupted stop the sleep and leave the task.
        throw new CancellationException();
      }
    }
  }

  private static class SimpleActionTask implements Runnable {
    private final OverlayBindingActionService _bindingService;
    private final OverlayAction               _action;
    private final IOverlayView                _sender;
    private final boolean                     _forGroup;
    private final OnEventOverlayBinding.Type  _event;

    SimpleActionTask(
      OverlayAction action,
      IOverlayView sender,
      OnEventOverlayBinding.Type event,
      OverlayBindingActionService bindingService,
      boolean forGroup) {

      _bindingService = bindingService;
      _action = action;
      _sender = sender;
      _forGroup = forGroup;
      _event = event;
    }

    @Override
    public void run() {
      // When no target resolves, nothing runs and nothing waits, even inside a group.
      IOverlayActionTarget targetView = resolveTarget();

      if (targetView != null) {
        invokeActionOnTarget(targetView);
      }
    }

    private void invokeActionOnTarget(IOverlayActionTarget targetView) {
      // actions inside a group block until the target reports that they are done.
      ActionTaskDelegate delegate;
      // Inside a group, the blocking delegate makes this thread wait for the target's done or
      // cancel callback. At top level, the non-blocking one returns at once.
      if (_forGroup) {
        delegate = new BlockingDelegate();
      }
      else {
        delegate = new NonBlockingDelegate();
      }

      targetView.executeAction(_action, delegate, _event);
      // block the thread, waiting for the action to be done to run the next one.
      delegate.await();

      // exit if the thread has been canceled.
      if (delegate.isCanceled()) {
        // Thrown after the wait so a canceled action stops the enclosing group's current and
        // remaining passes.
        throw new CancellationException();
      }
    }

    /**
     * With a content context and a target id, the target is looked up by id in the sender's
     * article, and a view that is not an IOverlayActionTarget gives null. Only when either is
     * missing does the sender itself serve as the target, and only if it can be one.
     */
    private IOverlayActionTarget resolveTarget() {
      if (_sender.getContentContext() != null && _action.target != null) {
        View view = _bindingService.getOverlayById((Article) _sender.getContentContext().getDynamicContent(), _action.target);
        if (view instanceof IOverlayActionTarget) {
          return (IOverlayActionTarget) view;
        }
      }
      else if (_sender instanceof IOverlayActionTarget) {
        return (IOverlayActionTarget) _sender;
      }

      return null;
    }
  }

  /**
   * Adds await and isCanceled to the target's callbacks so SimpleActionTask can wait on an action
   * it has handed off and then check how it ended.
   */
  private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate {
    void await();
    boolean isCanceled();
  }

  /**
   * Every method is a no-op, so top-level actions return immediately and never report a cancel.
   */
  private final static class NonBlockingDelegate implements ActionTaskDelegate {
    @Override
    public void done() {
    }

    @Override
    public void await() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isCanceled() {
      return false;
    }
  }

  private final static class BlockingDelegate implements ActionTaskDelegate {
    private volatile boolean        _canceled = false;
    /**
     * The latch of one is released by either done or cancel. Extra calls after that have no
     * effect, because a CountDownLatch stays at zero.
     */
    private final CountDownLatch    _flag = new CountDownLatch(1);

    @Override
    public void done() {
      _flag.countDown();
    }

    @Override
    public void await() {
      try {
        // An interrupt while waiting becomes a CancellationException, so the group thread leaves
        // the task.
        _flag.await();
      }
      catch (InterruptedException ignored) {
        // the thread was interrupted stop the waiting and leave the task.
        throw new CancellationException();
      }
    }

    @Override
    public void cancel() {
      synchronized (this) {
        // The flag is set before the latch is released, so a thread woken by cancel sees
        // isCanceled return true.
        _canceled = true;
        _flag.countDown();
      }
    }

    @Override
    public synchronized boolean isCanceled() {
      return _canceled;
    }
  }
}
