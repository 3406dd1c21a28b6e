/*
 * Keeps the app's sign-in state and runs sign-in and sign-out as background operations, at most
 * one at a time. The current operation is tracked by an OperationOwnerDelegate, whose callback
 * re-dispatches each change as a currentStateChangingOperation event on the model's own signal. It
 * also listens to the AuthenticationProvider: isAuthenticated changes flag stored content for
 * updates, are re-dispatched as isSignedIn and, on sign-out, unpin collections and restart the
 * collection screen, while isAuthenticationEnabled changes become hasAuthentication. Signed-in
 * status is read from the provider on each call.
 */
package com.prirerex.Android.auth;

import android.content.Intent;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.controller.LoadAt;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationOwner;
import com.prirerex.Android.operation.OperationOwnerDelegate;
import com.prirerex.Android.operation.SignInOperation;
import com.prirerex.Android.operation.SignOutOperation;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance means every subscriber sees the same change signal and the same in-progress
 * operation.
 */
@Singleton
public class AuthenticationModel implements OperationOwner
{

	@Inject
	SettingsService	_settingsService;

	@Inject
	BackgroundExecutor		_executor;

	@Inject
	OperationFactory	_operationFactory;

	@Inject
	PinManager _pinManager;

	@Inject
	DatabaseUtils _databaseUtils;

	/**
	 * Overriding onStateChangingOperationChange turns each change of the tracked operation into a
	 * change event on this model, carrying both the old and the new operation.
	 */
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null)
	{
		protected void onStateChangingOperationChange(Operation oldOperation, Operation newOperation)
		{
			// AuthenticationHandler matches on the property name currentStateChangingOperation, so
			// this string and that check must stay the same.
			_changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "currentStateChangingOperation", oldOperation, newOperation));
		}
	};

	/**
	 * Carries both the model's own events and the provider events it re-dispatches under new
	 * names.
	 */
	private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>>	_changedSignal;

	// The AuthenticationProvider allows us to hook authentication to a third-party or other custom system.
	private final AuthenticationProvider _authenticationProvider;

	@Inject
	public AuthenticationModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider)
	{
		_changedSignal = signalFactory.createSignal();
		_authenticationProvider = authenticationProvider;
		// The handler field is already set at this point, because Java runs field initializers
		// before the constructor body even though the field is declared further down; this class
		// never removes the subscription.
		_authenticationProvider.getChangedSignal().add(_authenticationChangedHandler);
	}

	// Operation Owner

	public Operation<?> getCurrentStateChangingOperation()
	{
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	/**
	 * The OperationOwner methods all forward to the delegate, which holds the current operation.
	 */
	public void registerOperation(Operation<?> operation)
	{
		_operationOwnerDelegate.registerOperation(operation);
	}

	public void operationComplete(Operation<?> operation)
	{
		_operationOwnerDelegate.operationComplete(operation);
	}


	public boolean validateKey(ModificationKey key)
	{
		return _operationOwnerDelegate.validateKey(key);
	}

	// Normal.

	public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal()
	{
		return _changedSignal;
	}

	// Authentication.

	// All operations fail if there's an operation in progress
	public SignInOperation signIn(String username, String password)
	{
		// A new operation starts only when none is current; while a sign-in or sign-out is
		// running, the call returns null at once.
		if (getCurrentStateChangingOperation() == null)
		{
			SignInOperation operation = _operationFactory.createSignIn(this, username, password);
			try
			{
				operation.start(_executor);
				return operation;
			}
			catch (Operation.DoubleStartException e)
			{
				// A double start is logged and falls through to return null, so callers see it the
				// same way as a busy model.
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}
		// Callers must check for null; AuthenticationHandler removes its change handler when it
		// gets null here.
		return null;
	}

	public SignOutOperation signOut()
	{
		// Same one-operation-at-a-time rule as signIn.
		if (getCurrentStateChangingOperation() == null)
		{
			SignOutOperation operation = _operationFactory.createSignOut(this);
			try
			{
				operation.start(_executor);
				return operation;
			}
			catch (Operation.DoubleStartException e)
			{
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
			}
		}
		return null;
	}

	public boolean isSignedIn()
	{
		// Asked of the provider every time, so the result follows the provider's state without
		// caching.
		return _authenticationProvider.isAuthenticated();
	}

	public boolean isAuthenticationUsingWebView()
	{
		return _authenticationProvider.isAuthenticationUsingWebView();
	}

	public boolean hasAuthentication()
	{
		return _authenticationProvider.isAuthenticationEnabled();
	}

	public void markRestrictedContentToForceAutoUpdate()
	{
		// Get all UVF and UVC in db
		List<UnversionedReference> allUnversionedReferenceCollectionWithHash = _databaseUtils.getAllUnversionedReferenceCollectionWithHash();
		// Each stored unversioned reference is flagged to force an auto update and saved in the
		// background; an empty list does nothing.
		for (UnversionedReference<FilteredCollection> unversionedReference : allUnversionedReferenceCollectionWithHash)
		{
			unversionedReference.setForceAutoUpdate(true);
			unversionedReference.backgroundPersist();
		}
	}

	public void markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate()
	{
		// Get all UVF and UVC in db
		List<UnversionedReference> allUnversionedReferenceCollectionWithHash = _databaseUtils.getAllUnversionedReferenceCollectionWithHash();
		// After a sign-in, references are only asked to try visibility and content updates, not
		// forced.
		for (UnversionedReference<FilteredCollection> unversionedReference : allUnversionedReferenceCollectionWithHash)
		{
			unversionedReference.setTryAutoVisibilityUpdate(true);
			unversionedReference.setTryAutoUpdate(true);
			unversionedReference.backgroundPersist();
		}
	}

	/**
	 * Subscribed in the constructor and reacts to just two provider property names; any other
	 * change is ignored.
	 */
	private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>()
	{

		@Override
		public void onDispatch(PropertyChange<AuthenticationProvider> change)
		{
			if (change.getPropertyName().equals("isAuthenticated"))
			{
				// Force update if we logout. If we login, try auto update
				if(!_settingsService.isPreview())
				{
					// Reached only outside preview mode. The new value is cast to Boolean, and
					// true means the user just signed in; for example, a sign-out delivers false
					// and every stored reference is forced to auto update.
					if((Boolean) change.getNewValue())
					{
						markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate();
					}
					else
					{
						markRestrictedContentToForceAutoUpdate();
					}
				}
				// Notify that sign-in changed.
				_changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "isSignedIn", change.getOldValue(), change.getNewValue()));
				// Runs after the isSignedIn event has been dispatched, so listeners learn of the
				// sign-out before the collection screen restarts.
				if (!(Boolean) change.getNewValue())
				{
					// After a logout, there might be pins associated with resources who were previously entitled but now should not be
					// visible in the viewer. Unpin those.
					_pinManager.unpinNonEntitledCollections();
					// Restart the collection view at the top level content in a new task
					CollectionElement topLevelElement = MainApplication.getPublication().getCurrent().getTopLevelContent();
					// The restart points at the id of the current publication's top-level content.
					LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, topLevelElement.getId());
					Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
					intent.putExtra("load_at", loadAt);
					// NEW_TASK is needed when starting an activity from the application context,
					// and CLEAR_TASK discards the existing task so that the old screens are
					// dropped.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					(MainApplication.getAppContext()).startActivity(intent);
				}
			}
			else if (change.getPropertyName().equals("isAuthenticationEnabled"))
			{
				// Notify that view has authentication changed.
				_changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "hasAuthentication", change.getOldValue(), change.getNewValue()));
			}
		}
	};

}
