/*
 * A progress wheel that follows one Operation at a time and can take its colors and opacity from a
 * chrome style. setOperation moves the progress and state-change handlers from the old operation's
 * signals to the new one and asks the OperationProgressHandler for a refresh. The handler reads
 * the operation back through getOperation and posts its work through ThreadUtils on the UI thread.
 * The first value after switching operations is applied immediately, later ones through
 * setProgress.
 */
package com.prirerex.Android.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeView;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.OperationProgressHandler;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressWheel extends ProgressWheel implements ChromeView {

	@Inject ThreadUtils _threadUtils;

	/**
	 * Set when a new operation is attached, so its first value goes through setImmediateProgress
	 * instead of setProgress.
	 */
	private AtomicBoolean _needsImmediateProgressUpdate = new AtomicBoolean(false);
	private Operation<OperationProgress> _operation;
	
	public OperationProgressWheel(Context context, AttributeSet attrs) {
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
			// Set before the update is requested, so the setProgress call it leads to takes the
			// immediate path.
			_needsImmediateProgressUpdate.set(true);
			_progressChangeHandler.setNeedsProgressUpdate();
		}
	}

	private final OperationProgressHandler _progressChangeHandler = new OperationProgressHandler() {
		@Override protected Operation<OperationProgress> getOperation() {
			return _operation;
		}
		@Override protected void setProgress(final float percentComplete) {
			if (_needsImmediateProgressUpdate.getAndSet(false)) {
				OperationProgressWheel.this.setImmediateProgress(percentComplete);
			} else {
				OperationProgressWheel.this.setProgress(percentComplete);
			}
		}
		@Override protected void postRunnable(final Runnable runnable) {
			_threadUtils.postOnUiThread(runnable, 0L, false);
		}
		@Override protected boolean isDeterminate() {
			return OperationProgressWheel.this.isDeterminate();
		}
	};
	
	private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() { @Override public void onDispatch(final Operation<OperationProgress> operaion) {
		// Only completion triggers a refresh here; ordinary progress arrives through the handler
		// added to the progress signal.
		if (operaion.isDone()) {
			_progressChangeHandler.setNeedsProgressUpdate();
		}
	}};

	@Override public void setCustomStyle(final ChromeStyleDescriptor ccsd, final FontUtils applicationFonts) {
		// Only non-null style values are applied; a missing color or opacity leaves the current
		// one in place.
		if (ccsd != null) {
			if (ccsd.primaryColor != null) {
				super.setBarColor(ccsd.primaryColor);
			}
			if (ccsd.secondaryColor != null) {
				super.setRimColor(ccsd.secondaryColor);
			}
			if (ccsd.primaryOpacity != null) {
				super.setAlpha(ccsd.primaryOpacity);
			}
		}
	}

}
