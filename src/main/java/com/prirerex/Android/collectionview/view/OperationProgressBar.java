/*
 * A progress bar that mirrors one Operation at a time. setOperation moves the progress and
 * state-change handlers from the old operation's signals to the new one and forces a refresh. Both
 * handlers coalesce updates through an AtomicBoolean so at most one refresh runnable is pending on
 * the UI thread; the runnable clears the flag, then reads the current operation, so bursts of
 * signals collapse into one redraw.
 */
package com.prirerex.Android.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressBar extends ProgressBar {

	@Inject ThreadUtils _threadUtils;

	/**
	 * True while a refresh is queued but not yet run; set by the handlers, cleared by the
	 * runnable.
	 */
	private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);
	private Operation<OperationProgress> _operation;
	
	public OperationProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
	
	public synchronized void setOperation(final Operation<OperationProgress> operation) {
		if (_operation != null) {
			_operation.getProgressSignal().remove(_progressChangeHandler);
			_operation.getStateChangeSignal().remove(_stateChangeHandler);
		}
		
		_operation = operation;
		
		if (_operation != null) {
			_operation.getProgressSignal().add(_progressChangeHandler);
			_operation.getStateChangeSignal().add(_stateChangeHandler);
		}
		
		// Runs even when the new operation is null, so clearing the operation still queues a
		// refresh that hides the bar.
		_progressChangeHandler.onDispatch(_operation);
	}
	
	private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() { @Override public void onDispatch(final Operation<OperationProgress> operationProgress) {
		if (!_needsProgressUpdate.getAndSet(true)) {
			_threadUtils.postOnUiThread(_updateProgressRunnable, 0L, false);
		}
	}};
	
	private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() { @Override public void onDispatch(final Operation<OperationProgress> operaion) {
		// State changes matter here only once the operation is done, so the bar can be hidden.
		if (operaion.isDone() && !_needsProgressUpdate.getAndSet(true)) {
			_threadUtils.postOnUiThread(_updateProgressRunnable, 0L, false);
		}
	}};

	private final Runnable _updateProgressRunnable = new Runnable() { @Override public void run() {
		if (_needsProgressUpdate.getAndSet(false)) {
			final Operation<OperationProgress> currentOperation = _operation;
			
			if (currentOperation == null || currentOperation.isDone()) {
				OperationProgressBar.this.setVisibility(View.INVISIBLE);
			} else {
				final OperationProgress downloadProgress = currentOperation.getProgress();
				// The value is scaled by 100 and rounded, so 0.423 gives 42; missing progress
				// gives 0, which also makes the bar indeterminate.
				final int progress = downloadProgress == null ? 0 : (int)Math.round(downloadProgress.getProgressPercent() * 100.0);
				OperationProgressBar.this.setIndeterminate(progress == 0);
				// Reaching 100 hides the bar even before the operation reports done.
				OperationProgressBar.this.setVisibility(progress < 100 ? View.VISIBLE : View.INVISIBLE);
				OperationProgressBar.this.setProgress(progress);
			}
		}
	}};
}
