/*
 * Shows a dialog listing storage locations and records the one the user taps as the selected
 * location in StorageUtils. The constructor injects the fragment from the application graph.
 * onCreate subscribes to StorageUtils' storage-changed signal and onDestroy unsubscribes, so the
 * list reloads while the fragment lives. refreshUi loads the locations on the background executor
 * and hands the result to the adapter on the UI thread. Until that first load lands, the adapter
 * reports no rows.
 */
package com.prirerex.Android.library.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.StorageLocation;
import com.prirerex.Android.utils.StorageUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Objects;

import java.util.List;

import javax.inject.Inject;

public class StorageSelectorFragment extends DialogFragment implements
    AdapterView.OnItemClickListener
{
  @Inject BackgroundExecutor _executor;
  @Inject StorageUtils _storageUtils;
  @Inject FileUtils _fileUtils;
  @Inject PreferencesService _preferencesService;

  /**
   * Null until the first refreshUi finishes; getCount treats null as zero rows.
   */
  private List<StorageLocation> _locations;

  /**
   * Held in a field so that the same handler instance added in onCreate can be removed in
   * onDestroy.
   */
  private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>()
  {
    @Override public void onDispatch(final Void message)
    {
      refreshUi();
    }
  };

  public StorageSelectorFragment()
  {
    // Injecting in the constructor makes the fields ready before onCreate reads _storageUtils.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
  }

  @Override public void onDestroy()
  {
    super.onDestroy();
    _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
  }

  @Override public void onActivityCreated(final Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // The first load happens here because the posted result needs getActivity() to reach the UI
    // thread.
    refreshUi();
  }

  @Override public Dialog onCreateDialog(final Bundle savedInstanceState)
  {
    // No parent is passed, and the cast requires the layout's root to be a ListView.
    final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.storage_selector, null);
    final ListView listView = (ListView)contentView;
    listView.setAdapter(_storageAdapter);
    listView.setOnItemClickListener(this);

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.storage_location_dialog_title);
    builder.setView(contentView);

    final AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);

    return dialog;
  }

  @Override public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
  {
    final StorageLocation location = (StorageLocation)_storageAdapter.getItem(position);

    // The internal location is recorded as a null volume id and a null capacity, while an external
    // one stores its id and total bytes.
    if (location.isInternal())
    {
      _storageUtils.setSelectedLocationVolumeId(null);
      _storageUtils.setSelectedLocationCapacity(null);
    }
    else
    {
      _storageUtils.setSelectedLocationVolumeId(location.getVolumeId());
      _storageUtils.setSelectedLocationCapacity(location.getTotalBytes());
    }

    // Unlike dismiss(), this does not throw if the activity's state was already saved.
    dismissAllowingStateLoss();
  }

  private void refreshUi()
  {
    _executor.execute(new Runnable()
    {
      @Override public void run()
      {
        // getLocations runs on the executor thread. _locations is assigned on the UI thread,
        // where the adapter reads it.
        final List<StorageLocation> locations = _storageUtils.getLocations();

        // The fragment may have been detached while the load ran, so the result is dropped then
        // instead of touching a missing activity.
        if (isAdded())
        {
          getActivity().runOnUiThread(new Runnable()
          {
            @Override public void run()
            {
              // Assigning and notifying together on the UI thread keeps the adapter from reading a
              // list that changes mid-layout.
              _locations = locations;
              _storageAdapter.notifyDataSetChanged();
            }
          });
        }
      }
    });
  }

  BaseAdapter _storageAdapter = new BaseAdapter()
  {
    @Override public long getItemId(final int position)
    {
      return position;
    }

    @Override public Object getItem(final int position)
    {
      // This is only reached when getCount is nonzero, so _locations is not null here.
      return _locations.get(position);
    }

    @Override public int getCount()
    {
      return _locations == null ? 0 : _locations.size();
    }

    // Locations that can't be written are disabled, so onItemClick only receives writable ones.
    @Override public boolean isEnabled(final int position)
    {
      final StorageLocation location = (StorageLocation)getItem(position);
      return location.canWrite();
    }

    @Override public View getView(final int position, final View convertView, final ViewGroup parent)
    {
      View view = convertView;

      final ViewHolder viewHolder;

      // A new row view is inflated only when there is none to recycle; a recycled view carries its
      // ViewHolder in the tag.
      if (view == null)
      {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.simple_list_item_2_single_choice, parent, false);

        viewHolder = new ViewHolder();
        viewHolder.titleView = (TextView)view.findViewById(R.id.text1);
        viewHolder.sizeView = (TextView)view.findViewById(R.id.text2);
        viewHolder.radioButton = (RadioButton)view.findViewById(R.id.radio);

        view.setTag(viewHolder);
      }
      else
      {
        viewHolder = (ViewHolder)view.getTag();
      }

      final StorageLocation location = (StorageLocation)getItem(position);

      if (location.isInternal())
      {
        viewHolder.titleView.setText(R.string.storage_location_internal);
      }
      else
      {
        // Each half of getReadableFileSize's pair fills one placeholder of the format string.
        viewHolder.titleView.setText(String.format(getResources().getString(R.string.storage_location_external), _fileUtils.getReadableFileSize(location.getTotalBytes()).first, _fileUtils
            .getReadableFileSize(location.getTotalBytes()).second));
      }

      if (location.canWrite())
      {
        viewHolder.sizeView.setText(String.format(getResources().getString(R.string.storage_location_free_space), _fileUtils.getReadableFileSize(location.getFreeBytes()).first, _fileUtils
            .getReadableFileSize(location.getFreeBytes()).second));
        // The alpha is reset to full because a recycled view may still be dimmed from a removed
        // location.
        view.setAlpha(1.0f);
      }
      else
      {
        viewHolder.sizeView.setText(getResources().getString(R.string.storage_location_removed));
        view.setAlpha(0.4f);
      }

      // The radio is set in both branches so that a recycled row never keeps an old checked state.
      if (Objects.equal(location.getVolumeId(), _storageUtils.getSelectedLocationVolumeId()))
      {
        viewHolder.radioButton.setChecked(true);
      }
      else
      {
        viewHolder.radioButton.setChecked(false);
      }

      return view;
    }
  };

  /**
   * Caches the three child views so getView can skip findViewById on recycled rows.
   */
  class ViewHolder
  {
    TextView titleView;
    TextView sizeView;
    RadioButton radioButton;
  }
}
