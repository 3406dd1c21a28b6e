/*
 * Base for view models that wrap one non-null model object plus its dynamic content, share a
 * read-write lock that subclasses use to guard mutable state, and get their SignalFactory injected
 * from the application graph during construction.
 */
package com.prirerex.Android.collectionview.model;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class AbstractContentViewModel<T> {
	
	@Inject SignalFactory _signalFactory;
	
	public enum DispatchChange {
		YES, //DISPATCH CHANGE SIGNALS
		NO  //DON'T DISPATCH CHANGE SIGNALS
	}
	
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _writeLock = _lock.writeLock();
	protected final Lock _readLock = _lock.readLock();
	
	public final T model;
	public final DynamicContent dynamicContent;
	
	public AbstractContentViewModel(T overlay, DynamicContent dynamicContent) {
		if (overlay == null) {
			throw new IllegalArgumentException("Overlay must not be null");
		}
		model = overlay;
		this.dynamicContent = dynamicContent;
		// Injection runs inside the constructor, so _signalFactory is already set when subclass
		// field initializers use it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
}
