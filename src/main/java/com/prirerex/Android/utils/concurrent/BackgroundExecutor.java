/*
 * Runs each submitted task on a cached thread pool with threads named BackgroundExecutor-Thread-N.
 */
package com.prirerex.Android.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BackgroundExecutor implements Executor {

	/**
	 * Makes a new thread whenever none is idle, so tasks never wait in a queue.
	 */
	private Executor _instance = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));
	
	@Inject
	public BackgroundExecutor() {
		
	}
	
	@Override
	public void execute(Runnable command) {
		_instance.execute(command);
	}

}
