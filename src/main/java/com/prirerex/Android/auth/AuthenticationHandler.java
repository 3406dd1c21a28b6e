package com.prirerex.Android.auth;

import android.app.FragmentManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.ViewerException;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.SignInOperation;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Connects a NativeAuthenticationFragment to the AuthenticationModel. It starts sign-in, then
 * dismisses the fragment or shows an error when the operation's work-done signal fires.
 */
public class AuthenticationHandler
{

	@Inject
	AuthenticationModel		_authenticationModel;
	@Inject
	ThreadUtils				_threadUtils;

	private final NativeAuthenticationFragment	_authFragment;

	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>>	_changeHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
	{

		public void onDispatch(List<PropertyChange<AuthenticationModel>> data)
		{
			for (PropertyChange<AuthenticationModel> change : data)
			{
				// A sign-in started by any caller while this handler is attached also reports back
				// here.
				if (change.getPropertyName().equals("currentStateChangingOperation"))
				{
					// If there's a sign in operation in progress
					Operation<?> currentOp = _authenticationModel.getCurrentStateChangingOperation();
					if (currentOp instanceof SignInOperation)
					{
						// Subscribe to the work done handler to be notified when the sign-in process for this viewer finishes
						((SignInOperation)currentOp).getWorkDoneSignal().addOnce(_signInDoneHandler);
					}
				}
			}
		}
	};

	private final Signal.Handler<Operation<Void>>				_signInDoneHandler	= new Signal.Handler<Operation<Void>>()
	{

		public void onDispatch(Operation<Void> operation)
		{
			// The throwable is read before switching threads, and the UI runnable uses only that
			// value.
			Throwable throwable = operation.getThrowable();
			// Update UI on the UI thread.
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The progress dialog, shown once the operation started, may still be waiting
					// to be added; it is added first, so that it can be dismissed.
					FragmentManager fragmentManager = _authFragment.getFragmentManager();
					if (fragmentManager != null)
					{
						fragmentManager.executePendingTransactions();
					}
					respondToAuthentication(throwable);
				}
			});
		}
	};

	/**
	 * Fails at once on a null fragment, because every other method dereferences it.
	 */
	protected AuthenticationHandler(NativeAuthenticationFragment authFragment)
	{
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
		if(null == authFragment)
		{
			throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
		}
		_authFragment = authFragment;
	}

	public void handleAuthentication()
	{
		// Clear any previous errors since we will be making a new request.
		_authFragment.clearError();
		// If the fragment is not ready, no operation starts and no progress dialog is shown.
		if (_authFragment.isReadyToStartAuthentication())
		{
			// Attaching before signIn lets _changeHandler see the operation change that signIn
			// causes.
			attach();
			SignInOperation op = _authenticationModel.signIn(_authFragment.getAuthId(), _authFragment.getPassword());
			// Null means another state-changing operation was already in progress.
			if (op != null)
			{
				// Progress dialog will be dismissed when the sign in operation
				// finishes.
				_authFragment.showProgressDialog();
				op.getWorkDoneSignal().add(_signInDoneHandler);
			}
			else
			{
				_authenticationModel.getChangedSignal().remove(_changeHandler);
			}
		}
	}

	public void attach()
	{
		// Watch for changes in the authentication model.
		_authenticationModel.getChangedSignal().add(_changeHandler);
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
	}

	/**
	 * The work-done handler can only be found through the model's current operation.
	 */
	public void detach()
	{
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
		// Remove any subscribed handlers
		_authenticationModel.getChangedSignal().remove(_changeHandler);
		Operation<?> oldOp = _authenticationModel.getCurrentStateChangingOperation();
		if (oldOp instanceof SignInOperation)
		{
			((SignInOperation)oldOp).getWorkDoneSignal().remove(_signInDoneHandler);
		}
	}
	public void respondToAuthentication(Throwable throwable)
	{
		// The progress dialog is dismissed whatever the outcome.
		_authFragment.dismissProgressDialog();
		if (_authenticationModel.isSignedIn())
		{
			// Allows state loss, because this can run after the fragment's state has been saved.
			_authFragment.dismissAllowingStateLoss();
		}
		else
		{
			// Show an error message depending on whether the failure is temporary.
			if (throwable instanceof ViewerException && ((ViewerException)throwable).temporary)
			{
				_authFragment.showTransientError(MainApplication.getResourceString(R.string.authenticationFailedTemporary));
			}
			else
			{
				_authFragment.showTransientError(MainApplication.getResourceString(R.string.authenticationFailedNotTemporary));
			}
		}
		// Runs on both outcomes. A later attempt has to go through handleAuthentication, which
		// attaches again.
		detach();
	}
}
