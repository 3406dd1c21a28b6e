/*
 * Cordova host interface for the web view. It is built with no activity, so context, permission
 * checks, permission requests and activity launches go through the DpsActivity taken from the web
 * view context. Plugin callbacks are registered with Cordova's own bookkeeping before each
 * request, so results can be routed back to the plugin.
 */
package com.prirerex.Android.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.prirerex.Android.utils.DpsActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

public class DpsCordovaInterfaceImpl extends CordovaInterfaceImpl {
	private final DpsActivity _dpsActivity;
	
	public DpsCordovaInterfaceImpl(DpsWebViewContext dpsWebViewContext) {
		// Without a given pool, plugins run on a cached thread pool that grows as needed.
		this(dpsWebViewContext, Executors.newCachedThreadPool());
	}
	
	public DpsCordovaInterfaceImpl(DpsWebViewContext dpsWebViewContext, ExecutorService threadPool) {
		// Cordova 10 types its activity as androidx's AppCompatActivity, which DpsActivity (support
		// library) is not. Cordova gets no activity (it checks for none where it can go without);
		// context and permissions come from the DpsActivity below.
		super(null, threadPool);
		// Held for every later call, since the base class was given no activity.
		_dpsActivity = dpsWebViewContext.getDpsActivity();
	}

	@Override
	public Context getContext() {
		return _dpsActivity;
	}

	@Override
	public boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(_dpsActivity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		// The callback is registered before launching. If the launch throws, it is cleared so that
		// no later result reaches this plugin, and then the exception is rethrown.
		this.setActivityResultCallback(command);
		try {
			_dpsActivity.startActivityForResult(this, intent, requestCode, null);
		} catch (RuntimeException e) {
			activityResultCallback = null;
			throw e;
		}
	}

	@Override
	public void requestPermission(CordovaPlugin plugin, int requestCode,
			String permission) {
		// A single permission becomes a one-element array, so both request forms share one path.
		String[] permissions = {permission};
		requestPermissions(plugin, requestCode, permissions);
	}

	@Override
	public void requestPermissions(CordovaPlugin plugin, int requestCode,
			String[] permissions) {
		// Registers the plugin under requestCode first, so that the activity's result can be
		// matched back to it.
		permissionResultCallbacks.registerCallback(plugin, requestCode);
		_dpsActivity.requestPermissions(this, permissions, requestCode);
	}


	@Override
	public Object onMessage(String id, Object data) 
	{
		// Every message is ignored and answered with null.
		return null;
	}
}
