/*
 * Asks the user to confirm a pin or unpin action on a collection and runs the chosen action
 * through the pin manager. showDialog stores the collection element's id and the collection's id
 * as arguments, and the constructor injects the services. onCreateDialog reloads both objects,
 * then picks the message and what each button does from the collection's pin state or its failed
 * pin operation, and shows an alert. Unpinning runs on the background executor, while re-pinning
 * is called directly from the click handler.
 */
package com.prirerex.Android.collectionview.pinning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.operation.pinning.PinCollectionOperationList;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;

import javax.inject.Inject;

public class PinCollectionDialogFragment extends DialogFragment
{
  @Inject
  PinManager _pinManager;

  @Inject
  BackgroundExecutor _executor;

  @Inject
  DatabaseUtils _databaseUtils;

  private CollectionElement _collectionElement = null;
  private FilteredCollection _collection = null;

  public static void showDialog(Activity activity, CollectionElement collectionElement, FilteredCollection collection)
  {
    FragmentManager iFragmentManager = activity == null ? null : activity.getFragmentManager();
    // Nothing happens without a fragment manager, or when a dialog under this tag already exists,
    // so only one confirmation shows at a time.
    if(iFragmentManager != null && iFragmentManager.findFragmentByTag("PinCollectionDialog") == null)
    {
      PinCollectionDialogFragment iDialog = new PinCollectionDialogFragment();

      Bundle iBundle = new Bundle();
      iBundle.putInt("collectionElementId", collectionElement.getId());
      iBundle.putString("collectionId", collection.getId());
      iDialog.setArguments(iBundle);

      iDialog.show(iFragmentManager, "PinCollectionDialog");
      iFragmentManager.executePendingTransactions();
    }
  }

  public PinCollectionDialogFragment()
  {
    // Injection runs in the constructor, so the services are present before any lifecycle
    // callback, including when the system recreates the fragment through this constructor.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Bundle iBundle = getArguments();
    if(iBundle == null) throw new IllegalArgumentException("We should have a bundle containing a Collection Id");

    Integer iCollectionElementId = iBundle.getInt("collectionElementId", -1);
    // -1 is the default returned when the key is missing, so it serves as the not-set marker.
    if(iCollectionElementId == -1) throw new IllegalStateException("Bundle should contain a CollectionElement Id");

    synchronized(CollectionElement.DATABASE_LOCK)
    {
      try {
        // On SQLException the element stays null and the dialog still opens.
        _collectionElement =  CollectionElement.getDao().queryForId(iCollectionElementId);
      } catch (SQLException ex) {
        //NOP
      }
    }

    String iCollectionId = iBundle.getString("collectionId");
    if(iCollectionId == null) throw new IllegalStateException("Bundle should contain a Collection Id");
    _collection = _databaseUtils.getFilteredCollection(iCollectionId);

    AlertDialog.Builder iAdBuilder = new AlertDialog.Builder(getActivity());

    String iMessage;
    int iPositiveBtnCaption;
    int iNegativeBtnCaption;
    Boolean shouldResume;
    // Cases are tried in order: pinned, pinned with error, failed pin operation, and otherwise a
    // pin still in progress. shouldResume is true only in the two error cases, where Yes pins
    // again and No unpins; in the other cases Yes unpins and No just closes.
    if(_collection.isPinStateSet(FilteredCollection.PinState.PINNED))
    {
      shouldResume = false;
      // The unpin message is a format string filled in with the collection title.
      iMessage = String.format(getResources().getString(R.string.unpin_pinned_collection), _collection.getTitle());
      iPositiveBtnCaption = R.string.yes;
      iNegativeBtnCaption = R.string.no;
    }
    else if(_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
    {
      shouldResume = true;
      iMessage = getResources().getString(R.string.repin_failed_collection_content_not_found);
      iPositiveBtnCaption = R.string.yes;
      iNegativeBtnCaption = R.string.no;
    }
    else
    {
      PinCollectionOperationList iPinOperation = _pinManager.getPinOperation(_collection);
      if((iPinOperation != null) && (OperationState.FAILED == iPinOperation.getState()))
      {
        shouldResume = true;

        Throwable throwable = iPinOperation.getThrowable();
        // Only a DistributionException with NETWORK_UNAVAILABLE gets the no-internet message; any
        // other throwable, including null, gets the content-not-found message.
        if( ( (throwable instanceof DistributionException) && (((DistributionException) throwable).getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE)))
        {
          iMessage = getResources().getString(R.string.repin_failed_collection_no_internet);
        }
        else
        {
          iMessage = getResources().getString(R.string.repin_failed_collection_content_not_found);
        }

        DpsLog.d(DpsLogCategory.PINNING, "Pin dialog showing message %s due to throwable %s and error code %s", iMessage, throwable, (throwable instanceof DistributionException) ? ((DistributionException)throwable).getErrorCode() : null);
        iPositiveBtnCaption = R.string.yes;
        iNegativeBtnCaption = R.string.no;
      }
      else
      {
        shouldResume = false;
        iMessage = getResources().getString(R.string.unpin_inprogress_collection);
        iPositiveBtnCaption = R.string.yes;
        iNegativeBtnCaption = R.string.no;
      }
    }

    // The message text is parsed as HTML, so markup in the string resources is rendered.
    iAdBuilder.setMessage(Html.fromHtml(iMessage));

    // Copied into a final local so the anonymous click listeners can read it.
    final Boolean shouldResume2 = shouldResume;
    iAdBuilder.setPositiveButton(iPositiveBtnCaption, (new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        if( shouldResume2 )
        {
          _pinManager.pinCollection(_collectionElement, _collection, false);
        }
        else
        {
          _executor.execute(new Runnable()
          {
            @Override
            public void run()
            {
              // Unpin passes true from Yes and false from No after a failure. The work runs on the
              // background executor instead of the UI thread that delivers clicks.
              _pinManager.unpinAllCollectionVersions(_collection, true);
            }
          });
        }
        // Both buttons close the dialog right after starting their action, without waiting for it
        // to finish.
        dialog.dismiss();
      }
    }));

    iAdBuilder.setNegativeButton(iNegativeBtnCaption, (new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // No acts only in the error cases; for a pinned or in-progress collection it just closes
        // the dialog.
        if( shouldResume2 )
        {
          _executor.execute(new Runnable()
          {
            @Override
            public void run()
            {
              _pinManager.unpinAllCollectionVersions(_collection, false);
            }
          });
        }
        dialog.dismiss();
      }
    }));

    AlertDialog iAD = iAdBuilder.create();
    iAD.show();

    // The message view exists once show() has built the dialog's content, so centering the text
    // has to come after show().
    TextView messageText = (TextView)iAD.findViewById(android.R.id.message);
    messageText.setGravity(Gravity.CENTER);
    return iAD;
  }
}
