/*
 * Tracks the directories where the app can keep data on external storage, and the storage volume
 * the user has picked. The constructor subscribes to activity resume and pause signals. On resume
 * it registers a receiver for media mount and removal broadcasts and rebuilds the location list;
 * on pause it removes the receiver. refreshLocations rebuilds one shared list from the app's
 * external files directory plus paths named in two environment variables, then dispatches the
 * storage-changed signal. That signal also fires when the stored selected volume ID changes, and
 * the selected ID and capacity are cached in fields and persisted in a private preferences file.
 */
package com.prirerex.Android.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageUtils implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Inject DeviceUtils      _deviceUtils;
	@Inject FileUtils        _fileUtils;
	@Inject StorageLocationFactory _storageLocationFactory;

	/**
	 * Null means the list was never built. After the first refresh the same list object is cleared
	 * and refilled, so a caller holding the list from getLocations sees later refreshes.
	 */
	private List<StorageLocation> _locations = null;
	/**
	 * Null means the value is not yet read from preferences; the getters load it lazily, and the
	 * setters update this cache and the stored value together.
	 */
	private String _selectedId = null;
	private Long _selectedCapacity = null;
	private SharedPreferences _sharedPreferences = null;

	private BroadcastReceiver _storageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			DpsLog.d(DpsLogCategory.UTILS, "Storage intent: %s for %s", intent.getAction(), intent.getData());

			// Runs on each media broadcast while an activity is resumed, rebuilding the list and
			// dispatching the storage-changed signal.
			refreshLocations();
		}
	};
	
	private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
		
		@Override
		public void onDispatch(Activity data) {
			monitorStorage(data);
		}
	};
	
	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
		
		@Override
		public void onDispatch(Activity data) {
			stopMonitoringStorage(data);
		}
	};
	
	private final SignalFactory.SignalImpl<Void> _storageChangedSignal;
	
	@Inject
	public StorageUtils(SharedPreferencesFactory sharedPreferencesFactory,
			                    BackgroundExecutor backgroundExecutor,
			                    SignalFactory signalFactory,
			                    ActivityLifecycleService activityLifecycleService)
	{
		activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
		activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		_sharedPreferences = sharedPreferencesFactory.getSharedPreferences("StoragePrefs", Context.MODE_PRIVATE);
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        _storageChangedSignal = signalFactory.createSignal();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only the selected volume ID triggers the signal; capacity writes do not.
		if (key.equals("selectedStorageId"))
			_storageChangedSignal.dispatch(null);
	}

	public Signal<Void> getStorageChangedSignal()
	{
		return _storageChangedSignal;
	}

	public void setSelectedLocationVolumeId(String value)
	{
		// A null cache always causes a write, even when value is also null; otherwise an equal
		// value skips the write. apply stores the change asynchronously, and a changed value for
		// this key then reaches onSharedPreferenceChanged, which dispatches the storage-changed
		// signal.
		if (_selectedId == null || !_selectedId.equals(value))
		{
			_selectedId = value;

			final SharedPreferences.Editor editor = _sharedPreferences.edit();

			if (value != null)
				editor.putString("selectedStorageId", value);
			else
				editor.remove("selectedStorageId");

			editor.apply();
		}
	}

	public String getSelectedLocationVolumeId()
	{
		if (_selectedId == null)
			_selectedId = _sharedPreferences.getString("selectedStorageId", "internal");

		return _selectedId;
	}

	public void setSelectedLocationCapacity(Long newValue)
	{
		if (_selectedCapacity == null || !_selectedCapacity.equals(newValue))
		{
			_selectedCapacity = newValue;

			final SharedPreferences.Editor editor = _sharedPreferences.edit();

			if (newValue != null)
				editor.putLong("selectedStorageCapacity", newValue);
			else
				editor.remove("selectedStorageCapacity");

			editor.apply();
		}
	}

	public long getSelectedLocationCapacity()
	{
		if (_selectedCapacity == null)
			_selectedCapacity = _sharedPreferences.getLong("selectedStorageCapacity", 0L);

		return _selectedCapacity;
	}

	public synchronized List<StorageLocation> getLocations()
	{
		if (_locations == null)
			refreshLocations();

		return _locations;
	}
	
	public synchronized StorageLocation getLocation(String volumeId)
	{
		for (final StorageLocation location : getLocations())
		{
			// Objects.equal lets a null volumeId match a location whose ID is null; when nothing
			// matches, the method returns null.
			if (Objects.equal(location.getVolumeId(), volumeId))
			{
				return location;
			}
		}
		
		return null;
	}

	public List<File> getExternalStorageDirs(String folderName) {
		if (folderName == null) {
			folderName = "files";
		}
		List<String> storageStrs = new ArrayList<String>();
		List<File> dirs = new ArrayList<File>();
		
		final String secondaryStoragesStr = _deviceUtils.getEnv("SECONDARY_STORAGE");

		if (!Strings.isNullOrEmpty(secondaryStoragesStr))
		{
			// File.pathSeparator splits a list of several roots, so "/a:/b" gives two entries.
			storageStrs.addAll(Arrays.asList(secondaryStoragesStr.split(File.pathSeparator)));
		}
		
		final String externalStorage2Str = _deviceUtils.getEnv("EXTERNAL_STORAGE2");

		if (!Strings.isNullOrEmpty(externalStorage2Str))
			storageStrs.add(externalStorage2Str);

		// The result has one entry per root, in the order found, with null where the directory is
		// not usable, so positions stay aligned with the roots.
		for (final String storageStr : storageStrs)
		{
			File dir = _fileUtils.createFile(storageStr);
			dir = _fileUtils.buildPath(dir, "Android", "data", _deviceUtils.getApplicationId(), folderName);
			dir = _fileUtils.ensureDirExists(dir, FileUtils.DirectoryLocation.DATA);
			
			// A directory counts as usable only for the primary user, and only when it is
			// writable.
			if (_deviceUtils.isPrimaryUser() && _fileUtils.canWriteCompat(dir))
			{
				dirs.add(dir);
			}
			else
			{
				dirs.add(null);
			}
		}
		
		return dirs;
	}
	
	public List<File> getAndroidUniversalImageLoaderCacheDirectories(){
		List<File> dirs = new ArrayList<File>();
		
		// The internal and external cache directories are added whenever the app reports them,
		// without checking the disk; the secondary-storage and fixed-path candidates are added
		// only when their parent exists as a directory.
		File appCacheDir = MainApplication.getAppContext().getCacheDir();
		if(appCacheDir != null){
			DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] internal cache directory: %s", appCacheDir.toString());
			dirs.add(new File(appCacheDir, "uil-images"));
		}
		
		appCacheDir = MainApplication.getAppContext().getExternalCacheDir();
		if(appCacheDir != null){
			DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] internal storage cache directory: %s", appCacheDir.toString());
			dirs.add(new File(appCacheDir, "uil-images"));
		}

		List<File> externalCacheDirectories = getExternalStorageDirs("cache");	
		for(File extCacheDir : externalCacheDirectories){
			if(extCacheDir != null){
				if(extCacheDir.exists() && extCacheDir.isDirectory()){
					DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] external cache directory: %s", extCacheDir.toString());
					dirs.add(new File(extCacheDir, "uil-images"));
				}
			}
		}
		
		File appCacheDir1 = new File("/data/data/" + _deviceUtils.getApplicationId() + "/cache/");
		if(appCacheDir1 != null){
			if(appCacheDir1.exists() && appCacheDir1.isDirectory()){
				DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] worse-case-scenario directory: %s", appCacheDir1.toString());
				dirs.add(new File(appCacheDir1, "uil-images"));
			}
		}
		
		return dirs;
	}

	private void monitorStorage(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED); 
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL); 
		filter.addAction(Intent.ACTION_MEDIA_SHARED); 
		// Media broadcasts carry file: URIs, and a filter without a data scheme does not match
		// intents that have data, so this scheme is needed for any of these actions to arrive.
		filter.addDataScheme("file"); 
		context.registerReceiver(_storageReceiver, filter);

		// Broadcasts sent while paused were missed, so the list is rebuilt as soon as monitoring
		// resumes.
		refreshLocations();
	}
	
	private void stopMonitoringStorage(Context context) {
		try
		{
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered with this context, such as on a pause without a matching resume; that
			// case is ignored.
			context.unregisterReceiver(_storageReceiver);
		}
		catch (IllegalArgumentException e)
		{
			// do nothing
		}
	}
	
	private synchronized void refreshLocations()
	{
		if (_locations == null)
			_locations = new ArrayList<StorageLocation>();

		_locations.clear();

		// The app's own directory on primary external storage comes first; it is null when that
		// storage is unavailable.
		final File internalStorageDir = MainApplication.getAppContext().getExternalFilesDir(null);
		if (internalStorageDir != null)
		{
			final StorageLocation internalLocation = _storageLocationFactory.createStorageLocation(internalStorageDir);
			if (internalLocation != null)
				_locations.add(internalLocation);
		}

		final List<File> externalStorageDirs = getExternalStorageDirs(null);
		for (final File dir : externalStorageDirs)
		{
			if (dir != null)
			{
				final StorageLocation location = _storageLocationFactory.createStorageLocation(dir);
				if (location != null)
					_locations.add(location);
			}
		}

		// getLocation calls getLocations, which does not recurse here because _locations is
		// already non-null. If the selected ID matches no present volume, a placeholder is built
		// from the ID and the stored capacity, so the selection stays in the list.
		final String id = getSelectedLocationVolumeId();
		if (getLocation(id) == null)
		{
			// Keep a location for the selected volume ID even when it is not currently present.
			_locations.add(_storageLocationFactory.createStorageLocation(id, getSelectedLocationCapacity()));
		}

		_storageChangedSignal.dispatch(null);
	}
}
