/*
 * Runs tasks on up to five named threads and queues the rest without a limit.
 */
package com.prirerex.Android.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkExecutor implements Executor {
	/**
	 * With eight tasks submitted at once, five run and three wait in the queue.
	 */
	private ThreadPoolExecutor _instance = new ThreadPoolExecutor(5, 5, 1, TimeUnit.SECONDS, 
			new LinkedBlockingQueue<Runnable>(), ThreadUtils.getNamedThreadFactory("NetworkExecutor"));
	
	@Inject
	public NetworkExecutor() {
		// Core threads also exit after one idle second, so an idle pool holds none.
		_instance.allowCoreThreadTimeOut(true);
	}
	
	@Override
	public void execute(Runnable command) {
		_instance.execute(command);
	}

}
