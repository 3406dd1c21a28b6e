/*
 * Shows a full-screen translucent paywall dialog for one collection and closes it once the user
 * signs in or gains an entitlement that covers that collection. showDialog passes only the
 * collection id in the arguments. onAttach injects the services from the application graph, and
 * onCreateDialog then reloads the collection from the database, builds the paywall view and
 * subscribes two handlers. onDestroyView unsubscribes them, so the subscriptions last from dialog
 * creation to view teardown.
 */
package com.prirerex.Android.collectionview.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class PaywallDialogFragment extends DialogFragment
{
  @Inject
  ViewFactory _viewFactory;

  @Inject
  AuthenticationModel _authenticationModel;

  @Inject
  EntitlementService _entitlementService;

  @Inject
  DatabaseUtils _databaseUtils;

  /**
   * Loaded in onCreateDialog from the id argument and null before that, which is why the
   * entitlement handler checks it.
   */
  private Collection _collection = null;
  private PaywallView _paywallView = null;

  public static void showDialog(Activity activity, Collection collection)
  {
    FragmentManager fragmentManager = activity == null ? null : activity.getFragmentManager();
    // A fragment already registered under the tag means a paywall is showing, so a second call
    // does nothing.
    if(fragmentManager == null || fragmentManager.findFragmentByTag("PaywallDialog") != null) return;

    PaywallDialogFragment paywallDialog = new PaywallDialogFragment();

    Bundle args = new Bundle();
    args.putString("collectionId", collection.getId());
    paywallDialog.setArguments(args);

    paywallDialog.show(fragmentManager, "PaywallDialog");
    // Runs the show transaction right away, so a call made just after this one finds the tag and
    // returns early.
    fragmentManager.executePendingTransactions();
  }

  public static void dismissDialog(Activity activity)
  {
    FragmentManager fragmentManager = activity == null ? null : activity.getFragmentManager();
    if(fragmentManager == null) return;

    DialogFragment paywallDialog = (DialogFragment) fragmentManager.findFragmentByTag("PaywallDialog");
    if(paywallDialog != null)
      paywallDialog.dismiss();
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    ((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Bundle args = getArguments();
    // Arguments are required because the dialog keeps only the collection id across recreation,
    // not the collection itself.
    if(args == null) throw new IllegalArgumentException("We should have a bundle containing a Collection Id");

    String collectionId = args.getString("collectionId");
    if(collectionId == null) throw new IllegalStateException("Bundle should contain a Collection Id");

    _collection = _databaseUtils.getCollection(collectionId);

    Dialog paywallDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

    _paywallView = _viewFactory.createPaywallView(getActivity(), null, _collection, _collection);

    _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
    _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);

    _paywallView.updateAuthenticationState();

    paywallDialog.setContentView(_paywallView);
    paywallDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    // Tapping outside the paywall cancels it.
    paywallDialog.setCanceledOnTouchOutside(true);

    return paywallDialog;
  }

  // Stop listening for sign-in and entitlement changes
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
    _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
  }

  //region Signal Handler
  private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
  {
    @Override
    public void onDispatch(List<PropertyChange<AuthenticationModel>> data)
    {
      for(PropertyChange<AuthenticationModel> change : data)
      {
        // Only a change named isSignedIn that leaves the user signed in dismisses the dialog; a
        // sign-out change is ignored. dismissAllowingStateLoss does not throw if the activity's
        // state was already saved when the signal arrives.
        if(change.getPropertyName().equals("isSignedIn") && _authenticationModel.isSignedIn())
          dismissAllowingStateLoss();
      }
    }
  };

  private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>()
  {
    @Override
    public void onDispatch(List<String> data)
    {
      // Dismisses when the changed entitlements share any product id with the collection; for
      // example, changed [a, b] against product ids [b, c] overlap on b, so the paywall closes.
      if(_collection != null && !Collections.disjoint(data, _collection.getProductIds()))
        dismissAllowingStateLoss();
    }
  };
  //endregion
}
