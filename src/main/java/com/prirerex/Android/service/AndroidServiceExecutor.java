/*
 * Runs submitted tasks on a thread pool held by a bound Android Service. Tasks that arrive before
 * the service is bound wait in a queue, and the first of them starts the bind. The connection
 * callback then passes the queued tasks back through execute. The executor's monitor guards each
 * change to the shared fields, including removal of finished tasks from the running set.
 */
package com.prirerex.Android.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public final class AndroidServiceExecutor implements Executor
{
	public static final class AndroidService extends Service
	{
		/**
		 * The cached pool reuses idle threads and starts new ones as needed, so tasks run at the
		 * same time.
		 */
		private Executor _executor = Executors.newCachedThreadPool();
		private Binder _binder = new Binder();

		@Override
		public IBinder onBind(Intent intent)
		{
			return _binder;
		}
		
		public void execute(Runnable command)
		{
			_executor.execute(command);
		}

		public class Binder extends android.os.Binder
		{
			public AndroidService getService()
			{
				return AndroidService.this;
			}
		}
	}
	
	/**
	 * Holds tasks handed to the service that have not yet finished. Each is removed in its
	 * wrapper's finally block, even if it throws.
	 */
	private Set<Runnable> _runningTasks;
	private BlockingQueue<Runnable> _queue;
	/**
	 * True between a successful bindService call and the connection callback. While it is set, new
	 * submissions only queue and do not bind again.
	 */
	private boolean _connecting;
	private AndroidService _service;
	private Context _context;
	private ServiceConnection _serviceConnection;
	
	public AndroidServiceExecutor(Context context)
	{
		_context = context;
		_queue = new LinkedBlockingQueue<Runnable>();
		_runningTasks = new HashSet<Runnable>();
		_serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				synchronized(AndroidServiceExecutor.this)
				{
					// Once connected, the tasks that waited in the queue go to the service.
					_service = ((AndroidService.Binder)binder).getService();
					_connecting = false;
					Runnable runnable;
					// Calls execute again while holding the same monitor, which is reentrant. With
					// _service now set, each queued task goes straight to the pool in queue order.
					while((runnable = _queue.poll()) != null)
						execute(runnable);
				}
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				synchronized(AndroidServiceExecutor.this)
				{
					// After this, submissions queue again. Since _connecting is already false, the
					// next one binds again.
					_service = null;
				}
			}
		};
	}
	
	@Override
	public synchronized void execute(Runnable runnable)
	{
		if(_service != null)
		{
			_runningTasks.add(runnable);
			final Runnable task = runnable;
			_service.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						task.run();
					}
					finally
					{
						synchronized(AndroidServiceExecutor.this)
						{
							_runningTasks.remove(task);
						}
					}
				}
			});
		}
		else
		{
			_queue.add(runnable);
			if(!_connecting)
				connectToAndroidService();
		}
	}
	
	private synchronized void connectToAndroidService()
	{
		if(_service == null)
		{
			final Intent intent = new Intent(_context, AndroidService.class);
			if(_context.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE))
			{
				_connecting = true;
			}
			else
			{
				// The task that started this bind attempt stays in the queue.
				throw new IllegalStateException("Unable to bind to background service!");
			}
		}
	}
}
